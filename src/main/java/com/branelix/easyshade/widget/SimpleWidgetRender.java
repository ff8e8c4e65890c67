/*
 * Base for small 75 by 45 dp tiles: draw fills the background, then draws a three-segment traffic
 * bar near the bottom unless the subclass reports NO_AMPLE, then draws the subclass text centered
 * near the top. Subclasses supply the text through getText and the verdict through
 * determineAmpleColor. draw and drawAmpleColor each call determineAmpleColor, so it must return
 * the same value both times.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.MeasurementExtractor;

public abstract class SimpleWidgetRender extends WidgetRender {
    /**
     * Field initializers run after the super constructor, so displayDensity is already set when
     * dpToPx is called here.
     */
    protected final float textSizePx = dpToPx(25);
    private final float bottomOffsetPx = dpToPx(2);

    private final int backgroundColor;
    private final int textColor;
    private final int decorLineColor;
    private final int colorAmpleGreen;
    private final int colorAmpleRed;
    private final int colorAmpleYellow;
    private final Paint paint;
    /**
     * Hides WidgetRender.textPaint: drawText uses this new dark-gray Paint, not the one passed to
     * the constructor.
     */
    protected final Paint textPaint;
    private final float ampleStrokeSizePx;

    private static final Point DIMENSION = new Point(75, 45);


    public SimpleWidgetRender(Context ctx, Paint tp, MeasurementExtractor meas, int displayDensity) {
        super(tp, meas, displayDensity);
        backgroundColor = ctx.getResources().getColor(R.color.measurement_back_color1);
        textColor = ctx.getResources().getColor(R.color.dark_gray);
        decorLineColor = ctx.getResources().getColor(R.color.gray);
        colorAmpleGreen = ctx.getResources().getColor(R.color.ampel_green);
        colorAmpleRed = ctx.getResources().getColor(R.color.ampel_red);
        colorAmpleYellow = ctx.getResources().getColor(R.color.ampel_yellow);
        paint = new Paint();
        paint.setStrokeWidth(dpToPx(2));
        textPaint = new Paint();
        textPaint.setColor(textColor);
        // Splits the 75 dp width, less 4 dp for the two gaps, into three segments; at density 160
        // each is 71/3, about 23.67 px.
        ampleStrokeSizePx = dpToPx(getDimension().x - 4) / 3f;
    }


    @Override
    public void draw(Point cords, Canvas canvas, float scale) {
        paint.setColor(backgroundColor);
        Point dimen = getDimension();
        canvas.drawRect(cords.x / scale, cords.y / scale, (dpToPx(dimen.x) + cords.x) / scale, (dpToPx(dimen.y) + cords.y) / scale, paint);

        // NO_AMPLE skips the bar entirely, while NONE still draws the three gray segments and
        // leaves all of them uncolored.
        if (determineAmpleColor() != AmpleColor.NO_AMPLE) {
            drawAmple(cords, canvas, scale);
        }
        drawText(cords, canvas, scale);
    }

    @Override
    public Point getDimension() {
        return new Point(DIMENSION.x, DIMENSION.y);
    }

    protected void drawAmple(Point cords, Canvas canvas, float scale) {
        canvas.save();
        // The bar sits 8 dp above the bottom edge, and bottomOffsetPx lowers it another 2 dp, so
        // it lies at 39 dp.
        canvas.translate(cords.x / scale, (cords.y + dpToPx(getDimension().y - 8)) / scale);
        // paint also fills the background, so this stroke width stays set for later draws; the
        // filled rectangle ignores it.
        paint.setStrokeWidth(dpToPx(4) / scale);
        paint.setColor(decorLineColor);
        canvas.drawLine(getAmpleStrokeStart(0) / scale, bottomOffsetPx / scale, getAmpleStrokeEnd(0) / scale, bottomOffsetPx / scale, paint);
        canvas.drawLine(getAmpleStrokeStart(1) / scale, bottomOffsetPx / scale, getAmpleStrokeEnd(1) / scale, bottomOffsetPx / scale, paint);
        canvas.drawLine(getAmpleStrokeStart(2) / scale, bottomOffsetPx / scale, getAmpleStrokeEnd(2) / scale, bottomOffsetPx / scale, paint);

        drawAmpleColor(cords, canvas, scale);

        canvas.restore();
    }

    private float getAmpleStrokeStart(int n) {
        // Segment n starts after n segment widths plus n 2 dp gaps; at density 160 the spans are 0
        // to 23.67, 25.67 to 49.33 and 51.33 to 75 px.
        return (n * ampleStrokeSizePx) + (dpToPx(n * 2));
    }

    private float getAmpleStrokeEnd(int n) {
        return ((n+1) * ampleStrokeSizePx) + (dpToPx(n * 2));
    }

    private void drawAmpleColor(Point cords, Canvas canvas, float scale) {
        AmpleColor ampleColor = determineAmpleColor();

        int n = 0;
        // The index picks the segment to recolor: green is the left one, yellow the middle and red
        // the right; NONE returns before drawing and leaves the gray bar.
        switch (ampleColor) {
            case GREEN: n = 0; paint.setColor(colorAmpleGreen); break;
            case YELLOW: n = 1; paint.setColor(colorAmpleYellow); break;
            case RED: n = 2; paint.setColor(colorAmpleRed); break;
            case NONE: return;
        }
        canvas.drawLine(getAmpleStrokeStart(n) / scale, bottomOffsetPx / scale, getAmpleStrokeEnd(n) / scale, bottomOffsetPx / scale, paint);
    }

    protected abstract AmpleColor determineAmpleColor();

    protected static enum AmpleColor {
        RED, GREEN, YELLOW, NONE, NO_AMPLE
    }

    protected void drawText(Point cords, Canvas canvas, float scale) {
        textPaint.setTextSize(textSizePx / scale);
        String text = getText();
        float len = textPaint.measureText(text);
        float boxWidth = dpToPx(getDimension().x) / scale;
        // Centers the measured text within the box width, so a 45 px text in a 75 px box starts at
        // 15; text wider than the box gets a negative start and overflows both sides equally.
        float startX = (boxWidth - len) / 2f;
        canvas.save();
        canvas.translate(cords.x / scale, cords.y / scale);
        canvas.drawText(text, startX, dpToPx(30) / scale, textPaint);
        canvas.restore();
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    protected abstract String getText();
}
