/*
 * Draws a 200 by 147 dp lab panel for one measurement: the color_lab drawable stretched over the
 * box, a large headline, and five smaller value texts at fixed dp spots. Every position is
 * computed in pixels from cords plus dpToPx offsets and then divided by scale, so the same layout
 * renders at any zoom. The headline is the title or the interpreted 3D-Master text, chosen by the
 * display system given at construction. The drawTriangle helpers map E, C, H or L onto a
 * horizontal dp span and place a white marker on the matching row.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.MeasurementExtractor;

public class LabWidgetRender extends WidgetRender {

    /**
     * Read only in draw: CLASSICAL picks the title, and every other value picks the interpreted
     * 3D-Master text.
     */
    private EasyshadeMeasurementView.DisplaySystem displaySystem;

    /**
     * Side lengths in dp of the marker triangle drawn by drawTriangle.
     */
    private final static int triangleHeightDp = 13;
    private final static int triangleWidthDp = 13;

    /**
     * Marker span in dp for C, H and L, so a normalized value of 0 lands at 36 dp and 1 lands at
     * 136 dp.
     */
    final int X_INDICATOR_MIN = 36;
    final int X_INDICATOR_MAX = 136;
    final int X_INDICATOR_RANGE = X_INDICATOR_MAX - X_INDICATOR_MIN;
    private static final Point DIMENSION = new Point(200, 147);
    /**
     * Loaded once per instance; draw resets its bounds on every call.
     */
    private final Drawable background;
    /**
     * Static, so all instances share it. drawTriangle resets its color, style and stroke on every
     * call.
     */
    private static final Paint trianglePaint = new Paint();

    static {
        trianglePaint.setStyle(Paint.Style.FILL);
        trianglePaint.setAntiAlias(true);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(Color.WHITE);
    }

    public LabWidgetRender(Context context, Paint textPaint, MeasurementExtractor meas, int displayDensity, EasyshadeMeasurementView.DisplaySystem displaySystem) {
        super(textPaint, meas, displayDensity);
        background = ContextCompat.getDrawable(context, R.drawable.color_lab);
        this.displaySystem = displaySystem;
    }

    @Override
    public void draw(Point cords, Canvas canvas, float scale) {
        // Bounds run from cords to cords plus the panel size in pixels, all divided by scale like
        // every other coordinate here.
        background.setBounds((int) (cords.x / scale), (int) (cords.y / scale),
                (int) ((cords.x + dpToPx(DIMENSION.x)) / scale), (int) ((cords.y + dpToPx(DIMENSION.y)) / scale));
        background.draw(canvas);
        // Translating lets the text offsets below be panel-relative; the restore at the end undoes
        // it, so the caller's canvas matrix is unchanged afterwards.
        canvas.save();
        canvas.translate(cords.x / scale, cords.y / scale);
        // textPaint is shared with the caller, and it is left at the 16 dp size after draw
        // returns.
        textPaint.setTextSize(dpToPx(25) / scale);
        if (displaySystem == EasyshadeMeasurementView.DisplaySystem.CLASSICAL) {
            canvas.drawText(meas.getTitle(), dpToPx(8) / scale, dpToPx(30) / scale, textPaint);
        } else {
            canvas.drawText(meas.get3DMasterInterpreted(), dpToPx(8) / scale, dpToPx(30) / scale, textPaint);
        }

        textPaint.setTextSize(dpToPx(16) / scale);
        // Baselines at 85, 112 and 139 dp line up with the L, C and H marker rows at 84, 111 and
        // 138 dp; A and B sit in a second column at 120 dp.
        canvas.drawText(meas.getMasterLText(), dpToPx(16) / scale, dpToPx(85) / scale, textPaint);
        canvas.drawText(meas.getMasterCText(), dpToPx(16) / scale, dpToPx(112) / scale, textPaint);
        canvas.drawText(meas.getMasterHText(), dpToPx(16) / scale, dpToPx(139) / scale, textPaint);
        canvas.drawText(meas.getMasterAText(), dpToPx(120) / scale, dpToPx(112) / scale, textPaint);
        canvas.drawText(meas.getMasterBText(), dpToPx(120) / scale, dpToPx(139) / scale, textPaint);

        canvas.restore();
    }

    @Override
    public Point getDimension() {
        return DIMENSION;
    }

    private void drawTriangleE(Point cords, Canvas canvas, float scale) {
        // E is scaled by 100/7.5 dp per unit from 35 dp, then clamped to 35..135; E = 3 gives 40 +
        // 35 = 75 dp, and E from 7.5 up pins at 135. Unlike C, H and L, this span starts at 35
        // rather than X_INDICATOR_MIN.
        int curX = (int) ((135.0 - 35.0) / 7.5 * meas.getE() + 35.0);
        if (curX > 135) {
            curX = 135;
        }
        if (curX < 35) {
            curX = 35;
        }
        Point indicatorCords = new Point((int) (cords.x + dpToPx(curX)), (int) (cords.y + dpToPx(56)));

        drawTriangle(canvas, indicatorCords, scale);
    }

    private void drawTriangleC(Point cords, Canvas canvas, float scale) {
        // Maps C from -7.5..7.5 onto 0..1 as C/15 + 0.5, then clamps; C = 0 gives 0.5, curX 50,
        // and a marker at 86 dp.
        float fC = (1f - 0f) / 15f * meas.getC() + (0f - (-7.5f) * (1f - 0f) / 15f);
        if (fC <0f) fC = 0f;
        if (fC >1f) fC = 1f;
        int curX = (int) (X_INDICATOR_RANGE * fC);
        Point indicatorCords = new Point((int) (cords.x + dpToPx(curX + X_INDICATOR_MIN)), (int) (cords.y + dpToPx(111)));

        drawTriangle(canvas, indicatorCords, scale);
    }

    private void drawTriangleH(Point cords, Canvas canvas, float scale) {
        // Same mapping over -14..14: fH = H/28 + 0.5, so H = 7 gives 0.75, curX 75 and x 111 dp.
        float fH = (1f - 0f) / 28f * meas.getH() + (0f - (-14f) * (1f - 0f) / 28f);
        if (fH <0f) fH = 0f;
        if (fH >1f) fH = 1f;

        int curX = (int) (X_INDICATOR_RANGE * fH);
        Point indicatorCords = new Point((int) (cords.x + dpToPx(curX + X_INDICATOR_MIN)), (int) (cords.y + dpToPx(138)));

        drawTriangle(canvas, indicatorCords, scale);
    }

    private void drawTriangleL(Point cords, Canvas canvas, float scale) {
        // Uses the same -7.5..7.5 span as C; the product is truncated to whole dp before
        // X_INDICATOR_MIN is added.
        float fL = (1f - 0f) / 15f * meas.getL() + (0f - (-7.5f) * (1f - 0f) / 15f);
        if (fL <0f) fL = 0f;
        if (fL >1f) fL = 1f;
        int curX = (int) (X_INDICATOR_RANGE * fL);

        Point indicatorCords = new Point((int) (cords.x + dpToPx(curX + X_INDICATOR_MIN)), (int) (cords.y + dpToPx(84)));
        drawTriangle(canvas, indicatorCords, scale);
    }

    private  void drawTriangle(Canvas canvas,  Point center, float scale){
        trianglePaint.setColor(Color.WHITE);
        trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint.setStrokeWidth(3f / scale);
        // The half width is truncated to whole pixels, so an odd pixel width loses half a pixel on
        // each side.
        int triangleHalfWidth = (int) (dpToPx(triangleWidthDp) / 2f);
        int triangleHeight = (int) dpToPx(triangleHeightDp);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // The tip sits at center and the base triangleHeight above it, so the marker points down
        // onto center; the 3/scale stroke with round joins softens its corners.
        path.moveTo(center.x / scale, center.y / scale);
        path.lineTo((center.x - triangleHalfWidth) / scale, (center.y - triangleHeight) / scale);
        path.lineTo((center.x + triangleHalfWidth) / scale, (center.y - triangleHeight) / scale);
        path.lineTo(center.x / scale, center.y / scale);
        path.close();
        canvas.drawPath(path, trianglePaint);
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
