/*
 * Renders a JPEG from a source image with measurement drawables and an optional text label painted
 * over it, then offers the JPEG for sharing. The nested builder collects settings, and create()
 * hands them to the private constructor, which checks the required ones. save() picks a file name,
 * calls createBitmap to decode, rotate and paint, compresses the result and records it as
 * targetImage. getSharingIntent reads that field, so save must succeed before sharing.
 */
package com.branelix.easyshade.writer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;

import com.branelix.easyshade.widget.EasyshadeDrawable;
import com.branelix.easyshade.widget.EasyshadeTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImageDataWriter extends DataWriter {
    
    private List<? extends EasyshadeDrawable> measurements;
    /**
     * Optional; when its text is non-empty, save uses that text to name the output file, and
     * createBitmap draws it last.
     */
    private final EasyshadeTextView textDrawable;

    /**
     * Kept separately from the private field in DataWriter; save uses this copy to place the
     * output file.
     */
    private File storageDir;
    private float scaleFactor;
    private File sourceImage;
    /**
     * Never null after construction, because a missing builder offset is replaced by (0,0).
     */
    private final Point offset;
    private File targetImage;
    private int bgColor;
    private Matrix rotationMatrix;
    private boolean isPortrait;
    
    private ImageDataWriter(ImageDataWriterBuilder builder){
        super(builder.storageDir);
        
        if (builder.measurements == null){
            throw new IllegalArgumentException("Measurements can not be null.");
        }
        
        if (builder.storageDir == null){
            throw new IllegalArgumentException("StorageDir can not be null.");
        }
        
        if (builder.sourceImage == null){
            throw new IllegalArgumentException("SourceImage can not be null.");
        }
        
        if(builder.offset == null){
            this.offset = new Point(0,0);
        }else{
            this.offset = builder.offset;
        }
        
        this.measurements = builder.measurements;
        this.storageDir = builder.storageDir;
        // scaleFactor and bgColor are 0, and isPortrait is false, when never set on the builder.
        this.scaleFactor = builder.scaleFactor;
        this.sourceImage = builder.sourceImage;
        this.bgColor = builder.bgColor;
        this.textDrawable = builder.textDrawable;
        this.rotationMatrix = builder.rotationMatrix;
        this.isPortrait = builder.isPortrait;
    }
    
    /**
     * Returns null when the source file cannot be opened or decoded.
     */
    private Bitmap createBitmap(){
        try {
            InputStream is = new FileInputStream(sourceImage);
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            // The first pass reads only the dimensions into dbo without allocating pixels; the
            // stream is consumed, so it is reopened for the real decode.
            dbo.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, dbo);
            try {
                is.close();
            } catch (IOException e) {}
            // A file that is no image has no size.
            if (dbo.outWidth <= 0 || dbo.outHeight <= 0) {
                return null;
            }
            
            // Swap dimensions when a landscape source is rendered in portrait orientation
            int targetW = (this.isPortrait && dbo.outWidth > dbo.outHeight) ? dbo.outHeight : dbo.outWidth;
            int targetH = (this.isPortrait && dbo.outWidth > dbo.outHeight) ? dbo.outWidth : dbo.outHeight;
            // For example, a 4000x3000 source with isPortrait set gives a 3000x4000 canvas, while
            // a 3000x4000 source keeps its size.
            Bitmap bm = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
            
            Canvas canvas = new Canvas(bm);
            // Filled first, so any area the rotated source does not cover shows the background
            // color.
            canvas.drawColor(bgColor);
            is = new FileInputStream(sourceImage);
            dbo.inJustDecodeBounds = false;
            dbo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap background = BitmapFactory.decodeStream(is, null, dbo);
            try {
                is.close();
            } catch (IOException e) {}
            if (background == null) {
                return null;
            }
            
            // Rotates the decoded source by rotationMatrix; the rotated copy is drawn at the
            // canvas origin and then recycled, since only bm is returned.
            background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), rotationMatrix, true);
            canvas.drawBitmap(background, 0, 0, null);
            background.recycle();
            
            // Measurements are drawn in list order, each over the earlier ones, and the text label
            // last so it lies on top; all use the same scale and offset.
            for (EasyshadeDrawable drawable : measurements){
                drawable.draw(canvas, scaleFactor, offset);
            }
            if (textDrawable != null){
                textDrawable.draw(canvas, scaleFactor, offset);
            }
            return bm;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public File save() throws IOException {
        File tempFile;
        // This branch names the file through storageManager directly, so it skips the directory
        // checks that getNewStorageFile makes.
        if (textDrawable != null && !textDrawable.getText().isEmpty()){
            tempFile = storageManager.getNewStorageFile(textDrawable.getText(),".jpg");
        }else{
            tempFile = getNewStorageFile(".jpg");
        }
        
        // Only the name is taken from tempFile; the output always goes into storageDir.
        File storageFile = new File(storageDir.getAbsolutePath(), tempFile.getName());
        Bitmap bitmap = createBitmap();
        if (bitmap == null){
            throw new IOException("Source image can not be read.");
        }
        
        FileOutputStream outStream = new FileOutputStream(storageFile);
        try {
            // Quality 95 of 100; the finally block closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
            bitmap.recycle();
        } finally {
            outStream.close();
        }

        // Set only after a successful write, so a failed save leaves the previous target in place.
        this.targetImage = storageFile;
        return storageFile;
    }

    @Override
    public Intent getSharingIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Points at the file from the last successful save, so this must follow save.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(targetImage));
        shareIntent.setType("image/jpeg");
        // Lets the receiving app read the shared file's URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }
    
    /**
     * Setters return the builder so calls can be chained; create() throws IllegalArgumentException
     * when measurements, storageDir or sourceImage was never set.
     */
    public static class ImageDataWriterBuilder{
        
        private List<? extends EasyshadeDrawable> measurements;
        private EasyshadeTextView textDrawable;
        
        private File storageDir;
        private float scaleFactor;
        private File sourceImage;
        private Point offset;
        private int bgColor;
        private Matrix rotationMatrix;
        private boolean isPortrait;
        
        public ImageDataWriterBuilder setMeasurements(List<? extends EasyshadeDrawable> measurements){
            this.measurements = measurements;
            return this;
        }
        
        public ImageDataWriterBuilder setTextDrawable(EasyshadeTextView textDrawable){
            this.textDrawable = textDrawable;
            return this;
        }
        
        public ImageDataWriterBuilder setStorageDir(File storageDir){
            this.storageDir = storageDir;
            return this;
        }
        
        public ImageDataWriterBuilder setScaleFactor(float scale){
            this.scaleFactor = scale;
            return this;
        }
        
        public ImageDataWriterBuilder setSourceImage(File sourceImage){
            this.sourceImage = sourceImage;
            return this;
        }
        
        public ImageDataWriterBuilder setOffset(Point offset){
            this.offset = offset;
            return this;
        }
        
        public ImageDataWriterBuilder setBackgroundColor(int bgColor){
            this.bgColor = bgColor;
            return this;
        }
        
        public ImageDataWriterBuilder setRotationMatrix(Matrix rotationMatrix){
            this.rotationMatrix = rotationMatrix;
            return this;
        }
        
        public ImageDataWriterBuilder setPortraitOrientation(boolean isPortrait){
            this.isPortrait = isPortrait;
            return this;
        }
        
        public ImageDataWriter create(){
            return new ImageDataWriter(this);
        }

    }
}
