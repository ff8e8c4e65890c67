/*
 * A variant of BleachedIndexRender that is one and a half times as wide, with a red background.
 * draw fills the widget rectangle in ampel_red, draws the indicator only when determineAmpleColor
 * is not NO_AMPLE, and then draws the text on top.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.MeasurementExtractor;

public class BleachedIndexBGURender extends BleachedIndexRender {

    private final int colorRed;
    private final Paint paint;

    public BleachedIndexBGURender(Context ctx, Paint textPaint, MeasurementExtractor meas, int displayDensity) {
        super(ctx, textPaint, meas, displayDensity);
        colorRed = ctx.getResources().getColor(R.color.ampel_red);
        this.paint = new Paint();

        paint.setStrokeWidth(dpToPx(2));
    }

    @Override
    public void draw(Point cords, Canvas canvas, float scale) {
        paint.setColor(colorRed);
        Point dimen = getDimension();
        // The paint keeps Paint's default FILL style, so the rectangle is filled solid.
        canvas.drawRect(cords.x/scale,cords.y/scale,(dpToPx(dimen.x)+cords.x)/scale,(dpToPx(dimen.y)+cords.y)/scale,paint);

        if(determineAmpleColor() != AmpleColor.NO_AMPLE) drawAmple(cords,canvas,scale);
        drawText(cords,canvas,scale);
    }

    @Override
    public Point getDimension() {
        Point p = super.getDimension();
        // A parent width of 100 becomes 150; the cast truncates, so 101 becomes 151.
        return new Point((int)(p.x*1.5f),p.y);
    }

    @Override
    public int getBackgroundColor() {
        return colorRed;
    }
}
