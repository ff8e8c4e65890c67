/*
 * Holds one archive entry's text, its folder and its preview image file. All three are set only in
 * the constructor and have no setters.
 */
package com.branelix.easyshade.util.archive;

import java.io.File;

public class ArchiveItem {

    private String text;
    private File previewImage;
    private File folder;

    public ArchiveItem(String text, File folder, File previewImage) {
        this.text= text;
        this.previewImage = previewImage;
        this.folder = folder;
    }

    /**
     * Throws NullPointerException if the constructor was given a null preview image.
     */
    public String getPreviewImageName() {
        return previewImage.getName();
    }

    public String getText() {
        return text;
    }

    public File getPreviewImage() {
        return previewImage;
    }

    public File getFolder() {
        return folder;
    }
}
