/*
 * Shows one archived measurement read-only, reusing the layout of the data transfer screen. The
 * capture buttons are hidden, the share button shown, and the zoom button removed. The folder and
 * preview image paths come from BrowseArchiveActivity extras, and the activity finishes if either
 * is missing. The preview is decoded, scaled down to the display size, and set as the image.
 * Sharing sends every .jpg in the folder through ACTION_SEND_MULTIPLE. The remaining public View
 * handlers do nothing.
 */
package com.branelix.easyshade.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branelix.easyshade.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * The archive view for the data.
 */
public class DatatransferArchiveActivity extends Activity {

    private View background;
    private ImageView backgroundImage;
    private String imageFilePath;
    private String imageArchivePath;

    private int displayHeight;
    private int displayWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datatransfer);

        // INVISIBLE keeps the hidden buttons' layout space, while GONE removes the zoom button
        // from layout altogether.
        findViewById(R.id.dataer_btn_use_cam).setVisibility(View.INVISIBLE);
        findViewById(R.id.dataer_btn_use_file).setVisibility(View.INVISIBLE);
        findViewById(R.id.dataer_btn_share).setVisibility(View.VISIBLE);
        findViewById(R.id.dataer_btn_zoom_pan).setVisibility(View.GONE);

        backgroundImage = (ImageView) findViewById(R.id.dataer_image);
        background = findViewById(R.id.dataer_fullscreen);

        imageFilePath = getIntent().getStringExtra(BrowseArchiveActivity.EXTRA_ARCHIVE_IMAGE);
        imageArchivePath = getIntent().getStringExtra(BrowseArchiveActivity.EXTRA_ARCHIVE_FOLDER);

        // The return is needed because finish() does not stop onCreate; without it, the image
        // would be loaded from a null path.
        if(imageArchivePath == null || imageArchivePath.isEmpty()) {
            finish();
            return;
        }

        if(imageFilePath == null || imageFilePath.isEmpty()) {
            finish();
            return;
        }

        // Screen size in pixels, used by loadImage as the decode target.
        displayHeight = getResources().getDisplayMetrics().heightPixels;
        displayWidth = getResources().getDisplayMetrics().widthPixels;

        loadImage();
    }


    /**
     * Loads the image from the archive and peforms the best possible scale given the display size.
     */
    private void loadImage() {
        // Get the dimensions of the display
        int targetW = displayWidth;
        int targetH = displayHeight;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // First pass reads only the dimensions; no pixels are decoded, and only outWidth/outHeight
        // are filled in.
        bmOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = (int)Math.min(photoW / (float)targetW, photoH / (float)targetH);
        // A photo smaller than the screen gives a ratio below 1, which truncates to 0; this raises
        // it back to 1 (no scaling).
        scaleFactor = Math.max(1, scaleFactor);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // BitmapFactory rounds this down to a power of two, so a factor of 3 decodes at half size.
        bmOptions.inSampleSize = scaleFactor;

        bitmap = BitmapFactory.decodeFile(imageFilePath, bmOptions);
        backgroundImage.setImageBitmap(bitmap);

        // The background resource is cleared before the gray color is set.
        background.setBackgroundResource(0);
        background.setBackgroundColor(getResources().getColor(R.color.datatransfer_back_gray));
    }


    public void takeImage(View v) {
        // Nothing happens here
    }

    /**
     * Shares the image archive.
     */
    public void shareData(View v) {
        File srcFile = new File(imageArchivePath);
        if( srcFile.exists()) {
            File photos[] = srcFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Case is ignored, and the preview image itself matches, so it is shared along
                    // with the rest.
                    return filename.toLowerCase().endsWith(".jpg");
                }
            });

            // Sharing multiple images
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/jpeg");

            ArrayList<Uri> imageUris =  new ArrayList<Uri>();
            for(File photo: photos) {
                imageUris.add(Uri.fromFile(photo));
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);


            // Starting the intent only when something resolves it avoids an
            // ActivityNotFoundException when no app can receive it.
            if (canHandleIntent(intent)) {
                startActivity(intent);
            }
        }
    }

    /**
     * Checks whether any activity can handle the given intent.
     */
    private boolean canHandleIntent(Intent intent) {
        final PackageManager packageManager = getPackageManager();
        // MATCH_DEFAULT_ONLY limits the result to activities that accept CATEGORY_DEFAULT, which
        // startActivity requires for implicit intents.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return activities.size() > 0;
    }


    public void requestImage(View v) {
        // Nothing happens here
    }


    public void loadFromMemory(View v) {
        // Nothing happens here
    }


    public void toggleDetail(View v) {
        // Nothing happens here
    }


    public void toggleClassic(View v) {
        // Nothing happens here
    }


    public void toggleBleached(View v) {
        // Nothing happens here
    }


    public void toggle3DMaster(View v) {
        // Nothing happens here
    }


    public void toggleClassic3DMaster(View v) {
        // Nothing happens here
    }


    public void toggleBlocs(View v) {
        // Nothing happens here
    }


    public void clearMeasurements(View v) {
        // Nothing happens here
    }

}
