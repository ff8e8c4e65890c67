/*
 * Base for measurement tiles drawn at a pixel offset, whose sizes getDimension gives in dp and
 * which are turned into pixels through the display density. Hit testing, the center helper and the
 * far-corner helper all derive from getDimension, and every instance requires a non-null
 * measurement.
 */
package com.branelix.easyshade.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.branelix.easyshade.easyshade.MeasurementExtractor;

public abstract class WidgetRender {
    protected final Paint textPaint;
    protected final MeasurementExtractor meas;
    private final int displayDensity;

    public WidgetRender(Paint textPaint, MeasurementExtractor meas, int displayDensity) {
        if (meas == null) {
            throw new IllegalArgumentException("Measurement can not be null.");
        }
        this.textPaint = textPaint;
        this.meas = meas;
        this.displayDensity = displayDensity;
    }

    public void draw(Point cords, Canvas canvas) {
        draw(cords, canvas, 1f);
    }

    public abstract void draw(Point cords, Canvas canvas, float scale);

    protected float dpToPx(int dp) {
        // 160 is the baseline density; the result is truncated, so density 240 turns 13 dp into 19
        // px, not 19.5.
        return (int) (dp * (displayDensity / 160f));
    }

    public abstract Point getDimension();

    public Point calculateRectCenterCords(Point offset) {
        Point dimension = getDimension();

        int sizeX = (int) dpToPx(dimension.x);
        int sizeY = (int) dpToPx(dimension.y);

        // Integer division drops an odd half pixel.
        int x = offset.x + (sizeX / 2);
        int y = offset.y + (sizeY / 2);

        return new Point(x, y);
    }

    public boolean isTouched(int touchX, int touchY, Point rectOffset) {
        Point dimension = getDimension();

        int dimenX = (int) dpToPx(dimension.x);
        int dimenY = (int) dpToPx(dimension.y);

        // Bounds are inclusive on all four edges, so a touch exactly on the right or bottom border
        // counts as a hit.
        if(touchX >= rectOffset.x && touchX <= rectOffset.x + dimenX
                && touchY >= rectOffset.y && touchY <= rectOffset.y+dimenY) {
            return true;
        }
        return false;
    }

    public Point getMaxDimension(Point cords) {
        Point d = getDimension();
        return new Point(cords.x + (int) dpToPx(d.x), cords.y + (int) dpToPx(d.y));
    }

    public abstract int getBackgroundColor();
}
