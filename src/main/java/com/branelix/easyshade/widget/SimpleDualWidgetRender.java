/*
 * Lays the 3D-Master tile and the classical tile side by side with a 10 dp gap, both reading the
 * same measurement. draw paints one background rectangle over the combined box, draws the left
 * tile at cords, draws a gray separator, then draws the right tile offset by the classical width
 * plus the gap.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.MeasurementExtractor;

public class SimpleDualWidgetRender extends WidgetRender {

    private SimpleClassicWidgetRender classicWidget;
    private Simple3DMasterWidgetRender master3DWidget;

    private final int bgColor;
    private final int seperatorColor;

    private Paint paint = new Paint();

    public SimpleDualWidgetRender(Context ctx, Paint textPaint, MeasurementExtractor meas, int displayDensity) {
        super(textPaint, meas, displayDensity);
        classicWidget = new SimpleClassicWidgetRender(ctx, textPaint, meas, displayDensity);
        master3DWidget = new Simple3DMasterWidgetRender(ctx, textPaint, meas, displayDensity);
        bgColor = ctx.getResources().getColor(R.color.measurement_back_color1);
        seperatorColor = ctx.getResources().getColor(R.color.gray);
    }

    @Override
    public void draw(Point cords, Canvas canvas, float scale) {
        // Covers the whole 160 by 45 dp box, including the gap that neither tile paints.
        Point p = getMaxDimension(cords);
        paint.setColor(bgColor);
        canvas.drawRect(cords.x / scale, cords.y / scale, p.x / scale, p.y / scale, paint);

        master3DWidget.draw(cords, canvas, scale);

        paint.setStrokeWidth(dpToPx(2) / scale);
        p = getDimension();
        canvas.save();
        canvas.translate(cords.x / scale, cords.y / scale);
        paint.setColor(seperatorColor);
        // With two 75 dp tiles p.x is 160, so the line sits at 80 dp, midway in the gap between 75
        // and 85 dp.
        canvas.drawLine((dpToPx(p.x / 2)) / scale, 0, (dpToPx(p.x / 2)) / scale, dpToPx(p.y) / scale, paint);
        canvas.restore();

        p = classicWidget.getDimension();
        // The tile's getDimension returns a fresh Point, so overwriting it here leaves the tile's
        // own size untouched; the right tile starts 75 + 10 = 85 dp right of cords.
        p.x = cords.x + (int) (dpToPx(p.x + 10));
        p.y = cords.y;
        classicWidget.draw(p, canvas, scale);
    }

    @Override
    public int getBackgroundColor() {
        return bgColor;
    }

    @Override
    public Point getDimension() {
        Point p1 = classicWidget.getDimension();
        Point p2 = master3DWidget.getDimension();
        // Mutating p1 relies on the tile returning a new Point per call; the widths add up with
        // the gap, and the height is the larger of the two.
        p1.set(p1.x + p2.x + 10, Math.max(p1.y, p2.y));
        return p1;
    }

    @Override
    public Point getMaxDimension(Point cords) {
        Point p = getDimension();
        return new Point((int) dpToPx(p.x) + cords.x,
                (int) dpToPx(p.y) + cords.y);
    }
}
