/*
 * Opens BleachZoomActivity with a bleach index extra and checks where its marker image lands, by
 * mapping the marker's origin to the screen and then back into the guide image's own pixels.
 */
package com.branelix.easyshade.activities;

import android.content.Intent;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.branelix.easyshade.Gestures;
import com.branelix.easyshade.R;
import com.ortiz.touch.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleachZoomActivityTest {

    /**
     * setup brings the activity to resumed, and idling the main looper finishes posted work before
     * the matrices are read.
     */
    private BleachZoomActivity open(int bleachIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BleachZoomActivity.class)
                .putExtra(BleachZoomActivity.BLEACH_INDEX_EXTRA, bleachIndex);
        BleachZoomActivity activity = Robolectric.buildActivity(BleachZoomActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Where the marker sits, on the screen and in the guide image's own pixels. */
    private static float[] marker(BleachZoomActivity activity) {
        float[] point = {0, 0};
        ((ImageView) activity.findViewById(R.id.bleaom_marker)).getImageMatrix().mapPoints(point);
        Matrix toGuide = new Matrix();
        ((TouchImageView) activity.findViewById(R.id.bleaom_guide)).getImageMatrix().invert(toGuide);
        // A copy, so the screen point survives the mapping into guide pixels.
        float[] onGuide = point.clone();
        toGuide.mapPoints(onGuide);
        return new float[]{point[0], point[1], onGuide[0], onGuide[1]};
    }

    @Test
    public void markerSitsAtTheBleachIndexAndFollowsTheZoomedGuide() {
        // Marker positions are pixels at density 3; this screen has density 1.
        BleachZoomActivity activity = open(10);
        float[] before = marker(activity);
        // For index 10: (95 + 45 * 9 - 2) / 3 = 498 / 3 = 166 guide pixels across. The y
        // expectation truncates -16.67 to -16.
        assertEquals((int) ((95 + 45 * 9 - 2) / 3f), before[2], 0.5f);
        assertEquals((int) (-50 / 3f), before[3], 0.5f);

        Gestures.pinchAndPan(activity.findViewById(R.id.bleaom_guide), -40);
        float[] after = marker(activity);
        // Screen x must move by more than 1 px while guide x stays within 0.5 px, meaning the
        // marker moved with the guide.
        assertNotEquals(before[0], after[0], 1f);
        assertEquals(before[2], after[2], 0.5f);
    }

    @Test
    public void anIndexPastTheCorrectionTableGetsNoCorrection() {
        BleachZoomActivity activity = open(30);

        // Index 30 expects (95 + 45 * 29) / 3 = 1400 / 3, truncated to 466, with no extra term
        // subtracted.
        assertEquals((int) ((95 + 45 * 29) / 3f), marker(activity)[2], 0.5f);
    }
}
