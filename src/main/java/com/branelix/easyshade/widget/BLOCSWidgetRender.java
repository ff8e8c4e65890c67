/*
 * Renders a fixed 160x45 widget that shows two block values side by side: get3DBlock on the left
 * and get3DClassicalBlock right-aligned. After the parent's drawing, draw adds a gray vertical
 * separator at mid-width. determineAmpleColor always returns NO_AMPLE.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.MeasurementExtractor;

public class BLOCSWidgetRender extends SimpleWidgetRender {

    private static final Point DIMENSION = new Point(160,45);

    private final Paint seperatorPaint = new Paint();

    public BLOCSWidgetRender(Context ctx, Paint textPaint, MeasurementExtractor meas, int displayDensity) {
        super(ctx, textPaint, meas,displayDensity);
        seperatorPaint.setColor(ctx.getResources().getColor(R.color.gray));
    }

    @Override
    public Point getDimension() {
        // Returns a copy, so callers cannot alter the shared DIMENSION constant.
        return new Point(DIMENSION.x,DIMENSION.y);
    }

    @Override
    protected AmpleColor determineAmpleColor() {
        return AmpleColor.NO_AMPLE;
    }

    @Override
    public void draw(Point cords, Canvas canvas, float scale) {
        super.draw(cords, canvas, scale);

        seperatorPaint.setStrokeWidth(dpToPx(2)/scale);

        Point p = getDimension();
        canvas.save();
        canvas.translate(cords.x / scale, cords.y / scale);
        // With width 160, the line sits at 80 and runs from the top to the full height of 45, both
        // passed through dpToPx.
        canvas.drawLine(dpToPx(p.x/2)/scale,0,dpToPx(p.x/2)/scale,dpToPx(p.y)/scale, seperatorPaint);
        canvas.restore();
    }

    @Override
    protected void drawText(Point cords, Canvas canvas, float scale) {
        textPaint.setTextSize(textSizePx/scale);
        String txt3DBlock = meas.get3DBlock();
        String txtClBlock = meas.get3DClassicalBlock();

        float widgetWidth = dpToPx(getDimension().x)/scale;
        float txtClWidth = textPaint.measureText(txtClBlock);
        // Right-aligns the classical block: its left edge is the widget width minus the text width
        // minus an 8-unit margin, mirroring the 8-unit left margin of the first text.
        float offset = widgetWidth - txtClWidth - dpToPx(8)/scale;

        canvas.save();
        canvas.translate(cords.x / scale, cords.y / scale);
        canvas.drawText(txt3DBlock, dpToPx(8) / scale, dpToPx(30) / scale, textPaint);
        canvas.drawText(txtClBlock, offset, dpToPx(30) / scale, textPaint);
        canvas.restore();
    }

    @Override
    protected String getText() {
        return meas.getBlockBoth();
    }
}
