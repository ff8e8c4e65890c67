package com.branelix.easyshade.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ortiz.touch.TouchImageView;
import com.branelix.easyshade.R;
import com.branelix.easyshade.util.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user zoom and pan an image and crops it to the visible part.
 */
public class ZoomPanActivity extends Activity
{
    /** Storage manager that gives me directories and files to write to */
    private StorageManager storageManager = new StorageManager();
    /** Universal Logging tag */
    public static final String TAG = ZoomPanActivity.class.getSimpleName();
    /** Intent extra carrying string representation of an image URI, input and output */
    public static final String ZOOM_PAN_IMAGE_URI_EXTRA = "com.branelix.easyshade.EXTRA_ZOOM_PAN_IMAGE_URI";
    /** Scaling the provided image to fit the window */
    private float srcImageScale = 1.0f;
    /** Image width before scaling */
    private int srcImageWidth;
    /** Image height before scaling */
    private int srcImageHeight;
    /** URI supplied in the call and to be returned back with possible modifications */
    private Uri srcUri;
    /** Current display size */
    private Point displaySize = new Point(0,0);
    /** Touch image view that we'll use */
    private TouchImageView guideView;
    /** Add background to dim the image surroundings */
    private View background;
    /** Rotation compensation for images from the camera */
    private Matrix rotationMatrix;
    //-------------------------------------------------------------------------------------------------------------
    //                                     Life cycle methods
    //-------------------------------------------------------------------------------------------------------------

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_pan);

        background = findViewById(R.id.zoompan_content_view);
        // Get display size
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);

        // This matrix is used to rotate the original image when cropping
        rotationMatrix = new Matrix();
        // Get the imageView
        guideView = (TouchImageView) findViewById(R.id.zoompan_guide);
        // sets a listener that receives a notification when a TouchImageView is moved.
        guideView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

            @Override
            public void onMove() {
                getZoomMetrics();
            }
        });

        // Store the file name passed as an extra and start loading it
        Intent intent = getIntent();
        String srcUriStr = intent.getStringExtra(ZOOM_PAN_IMAGE_URI_EXTRA);
        // Without a URI the activity returns RESULT_CANCELED. The else branch is skipped, so no
        // image is loaded and no layout listener is added.
        if (srcUriStr == null || srcUriStr.isEmpty())
        {
            // Terminate immediately
            setResult(RESULT_CANCELED);
            finish();
        } else {
            srcUri = Uri.parse(srcUriStr);
            // Load the image the first time
            loadImage(srcUri);

            // Remove the layout listener once the view has been laid out
            guideView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        // Removes itself on the first layout pass. The version check picks the
                        // method name available on the running API level.
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                guideView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                guideView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Get display size
        Display display = getWindowManager().getDefaultDisplay();
        // Only displaySize is refreshed here; srcImageScale keeps the value computed in loadImage.
        display.getSize(displaySize);
      }


    //-------------------------------------------------------------------------------------------------------------
    //                                     Get pan and zoom metrics
    //-------------------------------------------------------------------------------------------------------------
    /**
     * Called whenever the image is moved; currently does nothing
     */
    private void getZoomMetrics()
    {
    }
    /**
     * Button clicked to proceed with the current crop state
     * @param v Clicked view - not used
     */
    public void modalResultOK(View v)
    {
        Log.d(TAG, "OnClick Event");
        boolean err = true;

        // This is the rectangular subsection of my image in pixels
        Rect srcCropRect = new Rect();
        // This is information about the scroll position
        float[] matVals = new float[9];
        // The image matrix maps the displayed, already scaled bitmap onto the view. Translation is
        // in screen pixels, and MSCALE_X is the user's zoom on top of srcImageScale.
        guideView.getImageMatrix().getValues(matVals);

        // The x scale is used for both axes, so zoom is assumed to be uniform.
        float newScale =  matVals[Matrix.MSCALE_X];
        // A positive translation means the image is smaller than the screen on this axis and
        // offset into it, so the whole width is kept.
        if (matVals[Matrix.MTRANS_X] > 0)
        {
            srcCropRect.left = 0;
            srcCropRect.right = srcImageWidth;
        } else {
            // Converts screen pixels back to source pixels by dividing by both scales. Example: a
            // 4000x3000 source on a 1080x1920 display gives srcImageScale 0.27. At zoom 2 with
            // translation -540, left is 540/2/0.27 = 1000 and right is 1000 + 1080/2/0.27 = 3000.
            srcCropRect.left = Math.round(Math.abs(matVals[Matrix.MTRANS_X]) / newScale / srcImageScale);
            srcCropRect.right = srcCropRect.left + Math.round((float) displaySize.x / newScale / srcImageScale);
        }
        if (matVals[Matrix.MTRANS_Y] > 0)
        {
            srcCropRect.top = 0;
            srcCropRect.bottom = srcImageHeight;
        } else {
            srcCropRect.top = Math.round(Math.abs(matVals[Matrix.MTRANS_Y]) / newScale / srcImageScale);
            srcCropRect.bottom = srcCropRect.top + Math.round((float) displaySize.y / newScale / srcImageScale);
        }

        // Create a return intent and return it along with other results
        Intent intent = new Intent();

        // Crop the source image before sending the file location back
        if (srcUri != null) {
            try {
                // Get the bitmap from the original location, rotate and crop it
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), srcUri);
                // The full-size bitmap is turned by rotationMatrix, which holds rotation only. Its
                // size therefore matches srcImageWidth and srcImageHeight, and the crop rectangle
                // applies to it directly.
                Bitmap rotatedBitmap = Bitmap.createBitmap(
                        bitmap,
                        0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        rotationMatrix, true);
                // Create destination rectangle
                Rect dest = new Rect(0, 0, srcCropRect.width(), srcCropRect.height());
                // Create destination space
                Bitmap dstBitmap = Bitmap.createBitmap(dest.width(), dest.height(), rotatedBitmap.getConfig());
                // Draw bitmap
                Canvas canvas = new Canvas(dstBitmap);
                // Copies the crop rectangle of the rotated image into a new bitmap of exactly that
                // size.
                canvas.drawBitmap(rotatedBitmap, srcCropRect, dest, null);

                // Create a new destination image file and resave
                File storageDir = storageManager.getStorageDir();
                Uri storageUri = Uri.fromFile(storageDir);
                File newFile = storageManager.createImageCaptureFile();
                if ((newFile != null) && (storageUri != null))
                {
                    // Replace start URI with newly cropped image for possible later launches
                    // of this activity
                    srcUri = Uri.fromFile(newFile);
                    FileOutputStream fos = new FileOutputStream(newFile);
                    // JPEG quality 100 is the highest setting.
                    dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    intent.putExtra(ZOOM_PAN_IMAGE_URI_EXTRA, srcUri.toString());
                    err = false;
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Could not open bitmap file: " + srcUri.toString());
            } catch (IOException e) {
                Log.e(TAG, "Error in setting image: " + srcUri.toString());
            } catch(OutOfMemoryError oom) {
                Log.e(TAG, "OOM Error in setting image: " + srcUri.toString());
            }
        }

        // err stays true unless the file was written. A missing file, an IO error or running out
        // of memory all return RESULT_CANCELED with no URI.
        if (err)
        {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Return the URI of the cropped image
            setResult(RESULT_OK, intent);
            finish();
        }

    }
    //-------------------------------------------------------------------------------------------------------------
    //                                     Load and scale image
    //-------------------------------------------------------------------------------------------------------------
    /**
     * Load selected image.
     * @param srcUri URI of the image to load
     */
    public void loadImage(Uri srcUri)
    {
        // Load the image from the source URI
        if (srcUri == null)
        {
            // There is no source file defined, no messing around with bitmaps
            setResult(RESULT_CANCELED);
            finish();
        } else {
            try {
                // Load the full bitmap
                Bitmap inputBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), srcUri);

                // Rotation taken from the EXIF orientation
                int rotAngle = 0;

                // A missing orientation tag reads as ORIENTATION_NORMAL. Mirrored and any other
                // values fall to the default branch and get no rotation.
                ExifInterface ei = new ExifInterface(srcUri.getPath());
                int orientation = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotAngle = 90;
                        // For 90 and 270 degrees, width and height swap, so srcImageWidth and
                        // srcImageHeight describe the image as it will be shown.
                        srcImageWidth = inputBitmap.getHeight();
                        srcImageHeight = inputBitmap.getWidth();
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotAngle = 180;
                        srcImageWidth = inputBitmap.getWidth();
                        srcImageHeight = inputBitmap.getHeight();
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotAngle = 270;
                        srcImageWidth = inputBitmap.getHeight();
                        srcImageHeight = inputBitmap.getWidth();
                        break;
                    default:
                        // Just take the default 0 rotation, but store
                        srcImageWidth = inputBitmap.getWidth();
                        srcImageHeight = inputBitmap.getHeight();
                        break;
                }

                // Rotation only on request
                Matrix matrix = new Matrix();
                // rotationMatrix is copied before postScale, so it holds only the rotation used on
                // the full-size bitmap when cropping.
                matrix.postRotate(rotAngle);

                // The rotation matrix used when cropping to flip the image the correct way
                rotationMatrix.set(matrix);

                // Get view object dimensions
                int imgTargetWidth = displaySize.x;
                int imgTargetHeight = displaySize.y;

                // Determine how much to scale down the image
                float scaleFactorX = (float) imgTargetWidth / srcImageWidth;
                float scaleFactorY = (float) imgTargetHeight / srcImageHeight;

                // Scale to the smaller axis
                srcImageScale = Math.min(scaleFactorX, scaleFactorY);
                // The smaller factor fits the whole image on screen. For 4000x3000 on 1080x1920,
                // the factors are 0.27 and 0.64, so 0.27 is used, giving a 1080x810 bitmap.
                matrix.postScale(srcImageScale, srcImageScale);

                // Rotate and scale in one step
                inputBitmap = Bitmap.createBitmap(
                        inputBitmap,
                        0, 0,
                        inputBitmap.getWidth(), inputBitmap.getHeight(),
                        matrix, true);

                // Set image as background with scaling
                guideView.setImageBitmap(inputBitmap);

                int bgColor = ContextCompat.getColor(this, R.color.datatransfer_back_gray);
                background.setBackgroundColor(bgColor);

            } catch (FileNotFoundException e) {
                // Load failures are logged and end the activity with RESULT_CANCELED, as without
                // a source URI.
                Log.e(TAG, "Could not open bitmap file: " + srcUri.toString());
                setResult(RESULT_CANCELED);
                finish();
            } catch (IOException e) {
                Log.e(TAG, "Error in setting image: " + srcUri.toString());
                setResult(RESULT_CANCELED);
                finish();
            } catch(OutOfMemoryError oom) {
                Log.e(TAG, "OOM Error in setting image: " + srcUri.toString());
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
