/*
 * Base for writers that save output into a storage directory and build an Android share intent for
 * it. The constructor rejects a null directory and creates the StorageManager that subclasses use
 * for file names. getNewStorageFile checks the directory again each time a file is requested, and
 * subclasses implement save and getSharingIntent.
 */
package com.branelix.easyshade.writer;

import android.content.Intent;

import com.branelix.easyshade.util.StorageManager;

import java.io.File;
import java.io.IOException;

public abstract class DataWriter {
    private File storageDir;
    protected StorageManager storageManager;
    
    public DataWriter(File storageDir){
        if (storageDir == null){
            throw new IllegalArgumentException("storageDir can not be null.");
        }
        this.storageDir = storageDir;
        this.storageManager = new StorageManager();
    }
    
    /**
     * Fails when storageDir is missing or unwritable; the new file's name comes from
     * storageManager, and the file lies in storageDir.
     */
    protected File getNewStorageFile(String extension) throws IOException{
        if (storageDir == null || !storageDir.exists() || !storageDir.canWrite()){
            throw new IOException("Storage directory does not exist or can not be written into.");
        }
        // Only the name from storageManager is kept; the file itself is always placed in
        // storageDir.
        return new File(storageDir, storageManager.getNewStorageFile(extension).getName());
    }
    
    public abstract File save() throws IOException;
    
    public abstract Intent getSharingIntent();
}
