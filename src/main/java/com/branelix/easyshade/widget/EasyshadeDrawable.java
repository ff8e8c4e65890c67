/*
 * Contract for objects drawn onto a Canvas at a scale, optionally at given coordinates.
 */
package com.branelix.easyshade.widget;

import android.graphics.Canvas;
import android.graphics.Point;

public interface EasyshadeDrawable {
    void draw(Canvas canvas, float scale);
    void draw(Canvas canvas, float scale, Point cords);
}
