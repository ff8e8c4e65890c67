/*
 * Draws a 200x147 widget for the classic reading. It shows a drawable background, the title, and
 * the E, L, C and H texts in a right-hand column, plus one white triangle marker per value on its
 * own horizontal row. Each drawTriangle variant maps its value to a clamped x position in device
 * units from cords. drawTriangle then builds a triangle whose tip is that point and whose base is
 * above it, dividing by scale only when building the path.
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

public class DetailedClassicWidgetRender extends WidgetRender {

    private static final Point DIMENSION = new Point(200,147);
    private static final int triangleWidthDp = 13;
    private static final int triangleHeightDp = 13;

    /**
     * Static paint shared by all instances. drawTriangle resets its color, style and stroke width
     * before each use.
     */
    private static final Paint trianglePaint = new Paint();

    final int X_INDICATOR_MIN = 36;
    final int X_INDICATOR_MAX = 136;
    /**
     * The L, C and H markers span 100 units, from 36 to 136.
     */
    final int X_INDICATOR_RANGE =X_INDICATOR_MAX-X_INDICATOR_MIN;

    private final Drawable background;

    static {
        trianglePaint.setStyle(Paint.Style.FILL);
        trianglePaint.setAntiAlias(true);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(Color.WHITE);
    }

    public DetailedClassicWidgetRender(Context context, Paint textPaint, MeasurementExtractor meas, int displayDensity) {
        super(textPaint,meas,displayDensity);
        this.background = ContextCompat.getDrawable(context, R.drawable.colorsystem_1 );
    }

    @Override
    public void draw(Point cords, Canvas canvas, float scale) {
        // Bounds are set on every draw because the one Drawable must follow the current cords and
        // scale.
        background.setBounds((int)(cords.x/scale),(int)(cords.y/scale),(int)((cords.x+dpToPx(DIMENSION.x))/scale),(int)((cords.y+dpToPx(DIMENSION.y))/scale));
        background.draw(canvas);

        canvas.save();
        canvas.translate(cords.x/scale,cords.y/scale);
        textPaint.setTextSize(dpToPx(25)/scale);
        canvas.drawText(meas.getTitle(), dpToPx(8) / scale, dpToPx(30) / scale, textPaint);

        textPaint.setTextSize(dpToPx(16)/scale);
        canvas.drawText(meas.getEText(),dpToPx(162)/scale, dpToPx(58)/scale,textPaint);
        canvas.drawText(meas.getLText(),dpToPx(162)/scale, dpToPx(85)/scale,textPaint);
        canvas.drawText(meas.getCText(),dpToPx(162)/scale, dpToPx(112)/scale,textPaint);
        canvas.drawText(meas.getHText(),dpToPx(162)/scale, dpToPx(139)/scale,textPaint);
        canvas.restore();

        drawTriangleE(cords,canvas,scale);
        drawTriangleL(cords,canvas,scale);
        drawTriangleC(cords,canvas,scale);
        drawTriangleH(cords,canvas,scale);
    }

    @Override
    public Point getDimension() {
        return DIMENSION;
    }

    private void drawTriangleE(Point offset, Canvas canvas, float scale) {
        // Maps E linearly from 0 to 7.5 onto x 35 to 135, then clamps. E = 3 gives 100 / 7.5 * 3 +
        // 35 = 75, and any negative E lands at 35.
        int x = (int)((135.0 - 35.0) / 7.5 * meas.getE() + 35.0);
        if(x>135) x = 135;
        if(x<35) x = 35;

        Point p = new Point((int)(offset.x + dpToPx(x)), (int)(offset.y + dpToPx(56)));
        drawTriangle(canvas, p, scale);
    }

    private void drawTriangleC(Point offset, Canvas canvas, float scale) {

        // C = 0 sits at the middle of the row: the fraction is C/15 + 0.5, clamped to 0..1, so C
        // from -7.5 to 7.5 spans the row. C = 0 gives curX 50 and a marker at 86.
        float fC = 1f / 15f * meas.getC() + 0.5f;
        if(fC<0) fC = 0;
        if(fC>1) fC = 1;
        int curX = (int)((X_INDICATOR_RANGE * fC));
        Point p = new Point((int)(offset.x+dpToPx(X_INDICATOR_MIN+curX)),(int)(offset.y+dpToPx(111)));


        drawTriangle(canvas, p, scale);
    }

    private void drawTriangleH(Point offset, Canvas canvas, float scale) {
        // Same scheme with divisor 28, so H from -14 to 14 spans the row; H = 20 clamps to the
        // right end at 136.
        float fH = 1f / 28f * meas.getH() + 0.5f;
        if(fH<0) fH = 0;
        if(fH>1) fH = 1;
        int curX = (int)(X_INDICATOR_RANGE * fH);
        Point p = new Point((int)(offset.x + dpToPx(X_INDICATOR_MIN + curX)),(int)(offset.y + dpToPx(138)));

        drawTriangle(canvas, p, scale);
    }

    private void drawTriangleL(Point offset, Canvas canvas,float scale) {
        // Uses the same mapping as C, on the row at y 84.
        float fL = 1f / 15f * meas.getL() + 0.5f;
        if(fL<0) fL = 0;
        if(fL>1) fL = 1;
        int curX = (int)(X_INDICATOR_RANGE * fL);
        Point p = new Point((int)(offset.x + dpToPx(X_INDICATOR_MIN+curX)),(int)(offset.y + dpToPx(84)));
        drawTriangle(canvas, p, scale);
    }

    private void drawTriangle(Canvas canvas, Point center, float scale) {
        trianglePaint.setColor(Color.WHITE);
        trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The stroke width is divided by scale like the coordinates. With FILL_AND_STROKE and the
        // round join from the static block, the stroke rounds and slightly enlarges the triangle's
        // corners.
        trianglePaint.setStrokeWidth(3f/scale);

        // Half-width and height are truncated to whole device units before the division by scale.
        int widthHalf = (int)(dpToPx(triangleWidthDp)/2f);
        int height = (int)dpToPx(triangleHeightDp);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(center.x/scale,center.y/scale);
        path.lineTo((center.x-widthHalf)/scale,(center.y-height)/scale);
        path.lineTo((center.x+widthHalf)/scale,(center.y-height)/scale);
        path.lineTo(center.x/scale,center.y/scale);
        path.close();
        canvas.drawPath(path,trianglePaint);
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
