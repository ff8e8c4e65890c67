/*
 * Wraps another WidgetRender and draws it unchanged. When the measurement's average count is
 * nonzero, it adds a strip below the wrapped drawing with the average symbol and that count. The
 * background colour comes from the wrapped render. Both dimension methods grow by the strip height
 * only in that case, so layout that relies on them leaves room for the strip only when it is
 * drawn.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.branelix.easyshade.easyshade.MeasurementExtractor;

public class AverageWidgetRenderWrapper extends WidgetRender {

    private static final String AVG_SYMBOL = "\u00d8";
    private final WidgetRender wrappedRender;
    private final Paint backgroundPaint = new Paint();

    private static final int extraHeightDp = 20;

    public AverageWidgetRenderWrapper(Context ctx, Paint textPaint, MeasurementExtractor meas, int displayDensity, WidgetRender wrappedRender) {
        super(textPaint, meas, displayDensity);
        this.wrappedRender = wrappedRender;
        this.backgroundPaint.setColor(wrappedRender.getBackgroundColor());
        textPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Point cords, Canvas canvas, float scale) {

        wrappedRender.draw(cords, canvas, scale);

        if(isAverageMeasurement()) {
            textPaint.setTextSize(dpToPx(16)/scale);
            Point p = wrappedRender.getDimension();
            // The text is the average symbol, a space and the count, so a count of 3 ends in " 3".
            String text = String.format("%s %d",AVG_SYMBOL,meas.getAvgCount());

            canvas.save();
            // Moves the origin to just under the wrapped render's area. The wrapped height goes
            // through dpToPx before it is added to cords.y, like the other sizes here.
            canvas.translate(cords.x/scale,(cords.y + dpToPx(p.y))/scale);
            canvas.drawRect(0,0,(dpToPx(p.x))/scale,dpToPx(extraHeightDp)/scale,backgroundPaint);
            float baseline = dpToPx(15)/scale;
            canvas.drawText(text,dpToPx(10)/scale,baseline,textPaint);
            canvas.restore();
        }
    }

    @Override
    public int getBackgroundColor() {
        return wrappedRender.getBackgroundColor();
    }

    private boolean isAverageMeasurement() {
        return meas.getAvgCount() != 0;
    }

    @Override
    public Point getDimension() {
        Point d = wrappedRender.getDimension();
        // The strip only takes room when it is drawn.
        return new Point(d.x,d.y + (isAverageMeasurement() ? extraHeightDp : 0));
    }

    @Override
    public Point getMaxDimension(Point cords) {
        Point d = wrappedRender.getMaxDimension(cords);
        // Here the strip height goes through dpToPx, whereas getDimension adds the raw
        // extraHeightDp.
        if(!isAverageMeasurement()) return new Point(d.x, d.y);
        else return new Point(d.x, d.y + (int)dpToPx(extraHeightDp));
    }
}
