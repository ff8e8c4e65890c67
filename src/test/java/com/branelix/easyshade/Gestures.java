/*
 * Builds MotionEvents by hand and dispatches them straight to a view, with event times stepping
 * from one shared down time so detectors see a steady gesture.
 */
package com.branelix.easyshade;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Touch gestures as a user's fingers make them. */
public final class Gestures {

    private Gestures() {
    }

    /** Spreads two fingers from 200 to 500 px apart, then drags the image with one. */
    public static void pinchAndPan(View view, float panX) {
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Finger 0 goes down alone 100 px left of centre, where the two-finger events then place
        // it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
        // Pointer index 1 in the action bits marks the second finger going down, 100 px right of
        // centre.
        view.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 100));
        for (int step = 1; step <= 20; step++) {
            // Each 20 ms step widens the half span by 7.5 px, from 107.5 at step 1 to 250 at step
            // 20.
            view.dispatchTouchEvent(twoFingers(t, t + 10 + step * 20, MotionEvent.ACTION_MOVE, cx, cy, 100 + step * 7.5f));
        }
        view.dispatchTouchEvent(twoFingers(t, t + 440, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 250));
        // The first one-finger move repeats finger 0's last spot, cx - 250, so the next move pans
        // by exactly panX.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 460, MotionEvent.ACTION_MOVE, cx - 250, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 480, MotionEvent.ACTION_MOVE, cx - 250 + panX, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, cx - 250 + panX, cy, 0));
    }

    private static MotionEvent twoFingers(long down, long time, int action, float cx, float cy, float halfSpan) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - halfSpan : cx + halfSpan;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers with ids 0 and 1, mirrored around the centre on one row; the remaining
        // arguments give no meta state, buttons or flags.
        return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
