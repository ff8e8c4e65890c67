/*
 * Draws a fixed 190x115 widget for the 3D-Master result. It paints a background with a darker
 * lower area starting 40 units down, then the interpreted value as a large title. Below the title
 * is a diagram: two bracketed receipt strings with a plus between them. A bar joins the two
 * brackets and feeds a single stem that ends at the interpreted value in smaller text. All lengths
 * pass through dpToPx and then through the division by scale.
 */
package com.branelix.easyshade.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.branelix.easyshade.easyshade.MeasurementExtractor;

public class Detailed3DMasterWidgetRender extends WidgetRender {

    private static final Point DIMENSION = new Point(190,115);

    private final Paint background;
    private final Paint backgroundDark;
    private final Paint pathPaint;


    public Detailed3DMasterWidgetRender(Paint textPaint, MeasurementExtractor meas, int displayDensity, Paint background, Paint backgroundDark) {
        super(textPaint, meas, displayDensity);
        this.background = background;
        this.backgroundDark = backgroundDark;

        pathPaint = new Paint();
        pathPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Point cords, Canvas canvas, float scale) {

        canvas.drawRect(cords.x / scale, cords.y / scale, (dpToPx(DIMENSION.x) + cords.x) / scale, (dpToPx(DIMENSION.y) + cords.y) / scale, background);
        canvas.drawRect(cords.x / scale, (cords.y + dpToPx(40)) / scale, (dpToPx(DIMENSION.x) + cords.x) / scale, (dpToPx(DIMENSION.y) + cords.y) / scale, backgroundDark);

        canvas.save();
        canvas.translate(cords.x / scale, cords.y / scale);
        textPaint.setTextSize(dpToPx(25) / scale);

        canvas.drawText(meas.get3DMasterInterpreted(), dpToPx(8) / scale, dpToPx(30) / scale, textPaint);

        canvas.restore();

        canvas.save();
        // The diagram's origin is 25 units lower than the title's, so every y below is relative to
        // it; for example, the bracket bars at y 35 sit 60 units down in the widget.
        canvas.translate(cords.x / scale, (cords.y + dpToPx(25)) / scale);

        // The shared textPaint also serves as the line paint, so the stroke width and text size
        // set here stay on that paint after draw returns.
        textPaint.setStrokeWidth(dpToPx(2) / scale);


        textPaint.setTextSize(dpToPx(22) / scale);
        canvas.drawLine(dpToPx(11) / scale, dpToPx(32) / scale, dpToPx(11) / scale, dpToPx(35) / scale, textPaint);
        canvas.drawLine(dpToPx(79) / scale, dpToPx(32) / scale, dpToPx(79) / scale, dpToPx(35) / scale, textPaint);

        canvas.drawLine(dpToPx(10) / scale, dpToPx(35) / scale, dpToPx(80) / scale, dpToPx(35) / scale, textPaint);
        canvas.drawText("+", dpToPx(90)/scale, dpToPx(35)/scale,textPaint);

        canvas.drawLine(dpToPx(111) / scale, dpToPx(32) / scale, dpToPx(111) / scale, dpToPx(35) / scale, textPaint);
        canvas.drawLine(dpToPx(179) / scale, dpToPx(32) / scale, dpToPx(179) / scale, dpToPx(35) / scale, textPaint);
        canvas.drawLine(dpToPx(110) / scale, dpToPx(35) / scale, dpToPx(180) / scale, dpToPx(35) / scale, textPaint);

        canvas.drawLine(dpToPx(46) / scale, dpToPx(40) / scale, dpToPx(46) / scale, dpToPx(50) / scale, textPaint);
        canvas.drawLine(dpToPx(144) / scale, dpToPx(40) / scale, dpToPx(144) / scale, dpToPx(50) / scale, textPaint);
        canvas.drawLine(dpToPx(45) / scale, dpToPx(50) / scale, dpToPx(145) / scale, dpToPx(50) / scale, textPaint);

        canvas.drawLine(dpToPx(95) / scale, dpToPx(50) / scale, dpToPx(95) / scale, dpToPx(60) / scale, textPaint);

        textPaint.setTextSize(dpToPx(16) / scale);
        canvas.drawText(meas.get3DMasterInterpreted(), dpToPx(74) / scale, dpToPx(77) / scale, textPaint);


        // The array must hold at least two entries: the first is drawn over the left bracket and
        // the second over the right.
        String[] receipt = meas.get3DMasterReceiptBoth();
        canvas.drawText(receipt[0], dpToPx(20) / scale, dpToPx(32) / scale, textPaint);
        canvas.drawText(receipt[1], dpToPx(120) / scale, dpToPx(32) / scale, textPaint);

        canvas.restore();
    }

    @Override
    public Point getDimension() {
        // Returns the static Point itself rather than a copy, so callers must not modify it.
        return DIMENSION;
    }

    @Override
    public int getBackgroundColor() {
        // Reports the darker paint's colour, which covers the lower 75 of the 115 units.
        return backgroundDark.getColor();
    }
}
