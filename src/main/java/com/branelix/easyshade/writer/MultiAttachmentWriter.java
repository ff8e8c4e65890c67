/*
 * Delegates saving to a source writer and shares its result together with extra files in one
 * multi-item send intent. save records the source's file as the target. Subclasses may replace the
 * target and extra files through the protected setters before getSharingIntent reads them.
 */
package com.branelix.easyshade.writer;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MultiAttachmentWriter extends DataWriter {

    private File targetFile;
    /**
     * The constructor overwrites this empty default with its varargs array.
     */
    private File[] additionalFiles = new File[0];
    private final DataWriter sourceWriter;
    
    public MultiAttachmentWriter(File storageDir, DataWriter source, File... additionalFiles) {
        super(storageDir);
        this.sourceWriter = source;
        this.additionalFiles = additionalFiles;
    }

    protected void setAdditionalFiles(File... additionalFiles){
        if (additionalFiles == null){
            throw new IllegalArgumentException("Additional files can not be null.");
        }
        this.additionalFiles = additionalFiles;
    }

    protected void setTargetFile(File file){
        if (file == null){
            throw new IllegalArgumentException("File can not be null.");
        }
        this.targetFile = file;
    }
    
    @Override
    public File save() throws IOException {
        this.targetFile = sourceWriter.save();
        return targetFile;
    }

    @Override
    public Intent getSharingIntent() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/jpeg");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Extra files come first and the saved target last; every item is labeled image/jpeg,
        // whatever its real type.
        for (File file : additionalFiles){
            uris.add(Uri.fromFile(file));
        }
        // targetFile is set only by save or setTargetFile, so sharing must follow one of them.
        uris.add(Uri.fromFile(targetFile));
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return shareIntent;
    }

}
