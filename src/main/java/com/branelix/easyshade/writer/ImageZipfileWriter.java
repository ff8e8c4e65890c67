/*
 * Wraps another writer and packs its saved output, plus any extra files, into a new zip archive in
 * the storage directory. save runs the source writer first, then writes each file as a zip entry
 * named by its bare file name. getSharingIntent shares the zip recorded by the last save, so it
 * needs save first.
 */
package com.branelix.easyshade.writer;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ImageZipfileWriter extends DataWriter {
    
    private File[] additionalFiles;
    private File zipFile;
    private DataWriter sourceWriter;
    
    public ImageZipfileWriter(File storageDir, DataWriter source, File... additionalFiles){
        super(storageDir);
        this.sourceWriter = source;
        this.additionalFiles = additionalFiles;
    }

    @Override
    public File save() throws IOException {
        File src = sourceWriter.save();
        // The zip is requested only after the source saves, so a failed source save leaves no zip
        // behind.
        zipFile = getNewStorageFile(".zip");
        try{
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                putNextEntry(src, out);
                // Extra files follow the source file in argument order; a name that matches an
                // earlier entry makes putNextEntry throw a ZipException, which the catch below
                // handles like any write failure.
                for (File file : additionalFiles) {
                    putNextEntry(file, out);
                }
            } finally {
                out.close();
            }
        } catch (IOException ex){
            // On a write failure the saved source file and the partial zip are removed before
            // rethrowing.
            src.delete();
            zipFile.delete();
            throw ex;
        }

        return zipFile;
    }

    @Override
    public Intent getSharingIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));
        shareIntent.setType("application/zip");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }
    
    private void putNextEntry(File fileName, ZipOutputStream zos) throws IOException{
        FileInputStream in = new FileInputStream(fileName);
        try {
            ZipEntry ze= new ZipEntry(fileName.getName());
            zos.putNextEntry(ze);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1; only the file name is stored, so
            // folder structure is lost.
            while ((len = in.read(buffer)) >= 0) {
                zos.write(buffer, 0, len);
            }
            zos.closeEntry();
        } finally {
            in.close();
        }
    }
}
