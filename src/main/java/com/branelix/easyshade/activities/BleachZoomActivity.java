package com.branelix.easyshade.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ortiz.touch.TouchImageView;
import com.branelix.easyshade.R;

/**
 * This activity displays the ESV bleaching guide at high resolution, so that the user can zoom in and see the results.
 */
public class BleachZoomActivity extends Activity {

    public static final String BLEACH_INDEX_EXTRA = "com.branelix.easyshade.EXTRA_BLEACH_INDEX";

    public static final String TAG = BleachZoomActivity.class.getSimpleName();

    /**
     * This number represents the density of the device resources this app was developped with.
     */
    private static final float DEV_DENSITY = 3.0F;

    private static final float MARKER_BASE_SCALE = 1.0F;

    /**
     * Per-position x nudges in unscaled pixels, indexed by bleachValue - 1.
     */
    private static final int[] BLEACH_OFFSET_CORRECTION = {0,0,0,0,0,0,0,0,-2,-2,-4,-6,-6,-8,-8,-10,-10,-12,-12,-14,-14,-16,-16,-18,-18,-20,-20,-22,-22};

    private TouchImageView guideView;
    private ImageView markerView;

    private final Point markerCords = new Point();

    private float scaleFactor = 1.0F;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bleach_zoom);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d(TAG, displayMetrics.toString());

        // Marker offsets are in pixels for density 3.0, so they are scaled to this screen.
        // Example: density 2.0 / 3.0 gives about 0.667.
        scaleFactor = displayMetrics.density / DEV_DENSITY;

        guideView = (TouchImageView)findViewById(R.id.bleaom_guide);
        markerView = (ImageView)findViewById(R.id.bleaom_marker);

        markerView.setEnabled(false);

        guideView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                // Keeps the marker aligned whenever the guide is panned or zoomed.
                syncMarkerImage();
            }
        });

        // A missing extra falls back to the first position.
        final int bleachValue = getIntent().getIntExtra(BLEACH_INDEX_EXTRA, 1);
        positionMarker(bleachValue);

        guideView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener runs once, after the guide has been laid out and has an
                        // image matrix. removeGlobalOnLayoutListener is the only name available
                        // below API 16.
                        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            guideView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            guideView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        syncMarkerImage();
                    }
                }
        );
    }

    private void positionMarker(int bleachValue) {
        final int y = (int) (-50 * scaleFactor);
        int xCorrection = 0;

        // bleachValue is 1-based, and table and step positions are 0-based.
        int index = bleachValue - 1;
        // Only values up to the table length get a correction. Higher values log an error and use
        // a correction of 0.
        if( bleachValue <= BLEACH_OFFSET_CORRECTION.length) {
            xCorrection = BLEACH_OFFSET_CORRECTION[index];
        } else {
            Log.e(TAG, "Too high bleach index. Unknown correction.");
        }

        // Markers sit 45 unscaled pixels apart, starting at 95. Example: bleachValue 10 gives
        // index 9 and correction -2, so (95 + 405 - 2) = 498. That is 498 px at density 3.0 and
        // 332 px at density 2.0.
        final int x = (int) ((95 + 45 * index + xCorrection) * scaleFactor);
        markerCords.set(x, y);
    }

    /**
     * Moves the marker image over the bleaching guide.
     */
    private void syncMarkerImage() {
        Matrix m = new Matrix();
        m.setScale(MARKER_BASE_SCALE, MARKER_BASE_SCALE);

        // Order matters: the marker is placed in guide-image coordinates first, then the guide's
        // matrix is applied on top.
        m.postTranslate(markerCords.x, markerCords.y);

        Matrix gm = guideView.getImageMatrix();

        // Apply the guide's current zoom and pan to the marker
        m.postConcat(gm);

        markerView.setImageMatrix(m);
    }

}
