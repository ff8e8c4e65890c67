/*
 * Saves through the source writer as its parent does, then moves the saved file into a new archive
 * folder from StorageManager and copies each extra file there. The parent's target and extra files
 * are then pointed at the archive copies, so the share intent lists the archived files, not the
 * originals.
 */
package com.branelix.easyshade.writer;

import com.branelix.easyshade.util.StorageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MultiAttachmentArchiveWriter extends MultiAttachmentWriter {

    private StorageManager storageManager = new StorageManager();
    /**
     * Kept here because the parent's array is private; it holds the original paths that save
     * copies from.
     */
    private File[] additionalFiles;
    
    public MultiAttachmentArchiveWriter(File storageDir, DataWriter source, File... additionalFiles) {
        super(storageDir, source, additionalFiles);
        this.additionalFiles = additionalFiles;
    }

    @Override
    public File save() throws IOException{
        File savedFile = super.save();
        File archive = storageManager.createNewArchive();
        if (archive == null){
            throw new IOException("Can not create archive folder.");
        }
        File archiveFile = new File(archive, savedFile.getName());
        // Moved rather than copied, so the saved file no longer exists at its first location
        // afterwards.
        FileUtils.moveFile(savedFile, archiveFile);
        setTargetFile(archiveFile);
        
        List<File> newAdditionalFiles = new ArrayList<>();
        for(File f : additionalFiles){
            File copiedFile = new File(archive, f.getName());
            // Copied, so the original extra files stay where they were.
            FileUtils.copyFile(f, copiedFile);
            newAdditionalFiles.add(copiedFile);
        }
        setAdditionalFiles(newAdditionalFiles.toArray(new File[newAdditionalFiles.size()]));
        
        // Returns the saved file where it now lies, in the archive folder.
        return archiveFile;
    }

}
