/*
 * Manages folders under the public Pictures directory: a base folder, an IMG subfolder for
 * captures, and an Archive subfolder holding timestamped archive folders. Most public methods
 * first call setupStorageSpace, which recomputes both directory fields from the current media
 * state. The methods report failure by returning null or false, not by throwing.
 */
package com.branelix.easyshade.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public final class StorageManager {
    private static final String TAG = "StorageManager";

    private static final String PICTURE_FOLDER_NAME = "mobileAssist";
    private static final String IMAGE_FOLDER_NAME = "IMG";
    private static final String ARCHIVE_FOLDER_NAME = "Archive";

    private File storageDir;
    private File imageDir;

    /**
     * Creates the directories if they are missing. Both fields end up null if storage is not
     * mounted or the base folder cannot be made; imageDir alone is null if only IMG fails.
     */
    private void setupStorageSpace() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PICTURE_FOLDER_NAME);
            imageDir = new File(storageDir, IMAGE_FOLDER_NAME);

            if (!storageDir.exists() && !storageDir.mkdirs()) {
                storageDir = null;
                imageDir = null;
            } else {
                if (!imageDir.exists() && !imageDir.mkdir()) {
                    imageDir = null;
                }
            }
        } else {

            storageDir = null;
            imageDir = null;
        }
    }

    public void clearImageCache() {

        // Setup runs only when imageDir is null, so a cached directory is reused without checking
        // the media state again.
        if (imageDir == null) {
            setupStorageSpace();
        }

        if (imageDir != null) {
            try {
                // cleanDirectory deletes the contents but keeps the IMG folder itself.
                FileUtils.cleanDirectory(imageDir);
            } catch (IOException ex) {
                Log.e(TAG, "Could not clean cache dir.", ex);
            }
        }
    }

    public boolean deleteArchive(String archiveName) {

        setupStorageSpace();

        // Without storage there is no archive to delete.
        File archiveRoot = getArchiveRoot();
        if (archiveRoot == null) {
            return false;
        }
        File archiveDir = new File(archiveRoot, archiveName);

        boolean success = false;
        try {
            // deleteDirectory removes the folder recursively; any IOException is logged and
            // reported as false.
            FileUtils.deleteDirectory(archiveDir);
            success = true;
        } catch (IOException ex) {
            Log.e(TAG, "Could not delete archive.", ex);
            success = false;
        }

        return success;
    }

    public File getArchiveRoot() {
        setupStorageSpace();

        File archiveRoot;
        if (storageDir == null) {
            archiveRoot = null;
        } else {
            archiveRoot = new File(storageDir, ARCHIVE_FOLDER_NAME);
            // The Archive folder is created on demand; a failed mkdirs gives null.
            if (!archiveRoot.exists() && !archiveRoot.mkdirs()) {
                archiveRoot = null;
            }
        }
        return archiveRoot;
    }

    public File createNewArchive() {
        // The trailing slash is dropped when the File is built, giving a folder name in
        // dd-MM-yyyy-HHmmss form.
        String folderName = new SimpleDateFormat("dd-MM-yyyy-HHmmss/", Locale.ENGLISH).format(new Date());

        File archiveDir = getArchiveRoot();

        File newArchiveDir;

        if (archiveDir == null) {
            newArchiveDir = null;
        } else {
            newArchiveDir = new File(archiveDir, folderName);
            // mkdirs returns false if the folder already exists, so a second call within the same
            // second gets null.
            if (!newArchiveDir.mkdirs()) {
                newArchiveDir = null;
            }
        }

        return newArchiveDir;
    }

    public File getStorageDir() {
        setupStorageSpace();
        return this.storageDir;
    }

    public File createImageCaptureFile() {
        setupStorageSpace();

        if (imageDir == null) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = timeStamp + "-" + IMAGE_FOLDER_NAME + ".jpg";
        File image = null;
        try {
            image = new File(imageDir, imageFileName);

            // createNewFile returns false if the name already exists, so two captures in the same
            // second give null for the second; an IOException also gives null.
            if (image.createNewFile()) {
                return image;
            }
        } catch (IOException e1) {
        }

        return null;
    }

    /**
     * Builds only the path, such as "yyyyMMdd_HHmmss-ESV" plus the postfix, inside storageDir; no
     * file is created.
     */
    public File getNewStorageFile(String postfix) {
        setupStorageSpace();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = timeStamp + "-ESV" + postfix;

        return new File(storageDir, imageFileName);
    }

    public File getNewStorageFile(String prefix, String postfix) {

        File newFile = getNewStorageFile(postfix);
        // The prefix and a space are put before the timestamped name, in the same directory.
        String fileName = String.format("%s %s", prefix, newFile.getName());

        return new File(newFile.getParentFile(), fileName);
    }
}
