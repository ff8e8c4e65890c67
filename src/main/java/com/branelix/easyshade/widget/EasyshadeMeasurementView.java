/*
 * Draws a draggable circular measurement indicator and a data widget whose look comes from a
 * renderer picked by display system and detail state, joined by a line from the renderer-supplied
 * point to the circle's edge. setMeasurement stores the values, switches to the default system if
 * the current one is unsupported, and builds the renderer. After a renderer is built or the widget
 * moves, the widget position is clamped to the boundary and the line origin is re-aimed. Touch
 * drags either the circle or the widget, and setBoundary rescales both positions proportionally.
 * All drawn coordinates are pixel positions divided by the zoom.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.MeasurementExtractor;

/**
 * Synchronized methods lock this view, while the Datapoint's synchronized methods lock the
 * Datapoint instance, so the two do not exclude each other.
 */
public class EasyshadeMeasurementView extends View implements EasyshadeDrawable {

    /**
     * Chooses which renderer setRenderer builds; only CLASSICAL and MASTER3D also consult
     * detailState.
     */
    public enum DisplaySystem {
        MASTER3D,
        CLASSICAL,
        BLOCS,
        CLASSICAL_MASTER3D,
        BLEACHED_BGU,
        BLEACHED
    }

    /**
     * Only read for CLASSICAL and MASTER3D: NONE builds a wrapped simple renderer, CL_3D an
     * unwrapped detailed one, LAB an unwrapped LabWidgetRender.
     */
    public enum DetailState {
        NONE,
        CL_3D,
        LAB
    }

    /**
     * Datapoint class that displays the origin of the measurement
     */
    private class Datapoint {

        /**
         * In dp, converted with dpToPx; the hit test adds TOUCH_OFFSET_RADIUS, so a touch counts
         * within 30 dp, e.g. 60 px at 320 dpi.
         */
        private static final int RADIUS = 10;
        private static final int TOUCH_OFFSET_RADIUS = 20;

        /**
         * origin is where the connector line starts, measurePoint is the circle centre in unzoomed
         * pixels, and datalineCords is the point on the circle's edge where the line ends.
         */
        private Point origin = new Point();
        private Point measurePoint = new Point();
        private Point datalineCords = new Point();
        private Paint paint;
        /**
         * Pixels; draw divides it by the same scale as the coordinates.
         */
        private final int BASE_STROKE = 6;

        public Datapoint() {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.measurement_back_color1));
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(BASE_STROKE);
        }

        public synchronized void setColor(int color) {
            paint.setColor(color);
        }

        /**
         * Clamping happens before the edge point is computed, so the line ends on the circle as
         * actually drawn.
         */
        public synchronized void setPosition(int x, int y) {
            measurePoint.x = x;
            measurePoint.y = y;
            checkScreenCollision();
            calculateDataLineCords();
            invalidate();
        }

        public Point getPosition() {
            return new Point(measurePoint);
        }

        public synchronized void setOrigin(int x, int y) {
            origin.x = x;
            origin.y = y;
            calculateDataLineCords();
            invalidate();
        }

        public synchronized void setOrigin(Point p) {
            setOrigin(p.x, p.y);
        }

        /**
         * Moves from the circle centre towards origin by one radius along the unit vector, e.g.
         * centre (100,100), origin (100,200) gives direction (0,1) and, at 160 dpi, an edge point
         * of (100,110).
         */
        private void calculateDataLineCords() {
            int x = origin.x - measurePoint.x;
            int y = origin.y - measurePoint.y;
            double norm = Math.sqrt(x * x + y * y);
            double xN = x / norm;
            double yN = y / norm;

            datalineCords.x = (int) (measurePoint.x + dpToPx(RADIUS) * xN);
            datalineCords.y = (int) (measurePoint.y + dpToPx(RADIUS) * yN);
        }

        /**
         * Euclidean distance from the circle centre, strictly less than the enlarged radius.
         */
        public boolean isTouched(int x, int y) {
            double dist = Math.sqrt(Math.pow(x - (double) measurePoint.x, 2) + Math.pow((double) y - measurePoint.y, 2));
            return dist < dpToPx(RADIUS + TOUCH_OFFSET_RADIUS);
        }

        /**
         * Every position and the radius are divided by scale, so the stored pixel coordinates stay
         * independent of zoom.
         */
        public void draw(Canvas canvas, float scale) {
            paint.setStrokeWidth(BASE_STROKE / scale);
            canvas.drawCircle(measurePoint.x / scale, measurePoint.y / scale, dpToPx(RADIUS) / scale, paint);
            canvas.drawLine(origin.x / scale, origin.y / scale, datalineCords.x / scale, datalineCords.y / scale, paint);
        }

        /**
         * Scales by densityDpi/160 and truncates, e.g. 10 dp at 480 dpi gives 30 px and at 240 dpi
         * gives 15 px.
         */
        private int dpToPx(int dp) {
            return (int) (dp * (displayDensity / 160f));
        }

        /**
         * Keeps the whole circle inside boundary. Left and top place the centre one radius inside
         * the edge; right and bottom shift it back by the overshoot. For example, right 500,
         * radius 15 and x 495 give maxX 510, so x becomes 485. The extents are computed once,
         * before any correction.
         */
        public void checkScreenCollision() {

            int pxRadius = dpToPx(RADIUS);
            int maxX = measurePoint.x + pxRadius;
            int maxY = measurePoint.y + pxRadius;
            int minX = measurePoint.x - pxRadius;
            int minY = measurePoint.y - pxRadius;

            if (minX < boundary.left) {
                measurePoint.x = boundary.left + pxRadius;
            }
            if (minY < boundary.top) {
                measurePoint.y = boundary.top + pxRadius;
            }
            if (maxX > boundary.right) {
                measurePoint.x = measurePoint.x - (maxX - boundary.right);
            }
            if (maxY > boundary.bottom) {
                measurePoint.y = measurePoint.y - (maxY - boundary.bottom);
            }
        }
    }

    /** paint objects **/
    private Paint textPaint,generalPaint,darkPaint;

    /** display relevant **/
    private int displayDensity;
    private Drawable backgroundClassical;

    /** measurement data relevant **/
    private MeasurementExtractor measurementValues;

    /** elements relevant **/
    private Datapoint datapoint;
    /**
     * Stays null until setRenderer runs with a measurement; touch handling and widget clamping do
     * nothing while it is null.
     */
    protected WidgetRender widgetRenderer;

    /** state relevant **/
    private DisplaySystem displaySystem = DisplaySystem.MASTER3D;
    private DetailState detailState = DetailState.NONE;

    /** common coords **/
    protected Point displayPoint;

    /** screen relevant **/
    protected Rect boundary;

    /** touch relevant **/
    private Point widgetRendererTouchOffset = new Point(0, 0);
    /**
     * Set on ACTION_DOWN and cleared together on up or cancel; a down sets at most one of them
     * because it returns right after.
     */
    private boolean isDatapointTouched = false;
    private boolean isWidgetRendererTouched = false;

    /** display state relevant */
    protected boolean hideIndicator = false;



    public EasyshadeMeasurementView(Context context) {
        super(context);
        init();
    }


    public EasyshadeMeasurementView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }


    /**
     * Boundary defaults to the full display in pixels and must exist before datapoint.setPosition,
     * which clamps against it.
     */
    private void init() {

        backgroundClassical = getResources().getDrawable(R.drawable.colorsystem_1);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayDensity = dm.densityDpi;

        // Initial widget position in pixels; it is clamped only once a renderer exists.
        displayPoint = new Point(50, 100);
        datapoint = new Datapoint();

        boundary = new Rect(0, 0, dm.widthPixels, dm.heightPixels);

        int y = dm.heightPixels / 2;
        int x = dm.widthPixels / 2;

        // Centres the indicator on the display; at this point origin is still (0,0).
        datapoint.setPosition(x, y);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.dark_gray));

        generalPaint = new Paint();
        generalPaint.setColor(getResources().getColor(R.color.measurement_back_color1));

        darkPaint = new Paint();
        darkPaint.setColor(getResources().getColor(R.color.dark));

        requestFocus();
    }

    /**
     * Left and top are clamped directly. Right and bottom use the renderer's far corner for the
     * already-corrected position and shift back by the overshoot; e.g. right 1080 and a far x of
     * 1200 move displayPoint.x left by 120.
     */
    public void checkScreenCollision() {
        if (widgetRenderer != null) {
            if (displayPoint.x < boundary.left) {
                displayPoint.x = boundary.left;
            }
            if (displayPoint.y < boundary.top) {
                displayPoint.y = boundary.top;
            }
            Point maxCords = widgetRenderer.getMaxDimension(displayPoint);
            if (maxCords.x > boundary.right) {
                displayPoint.x = displayPoint.x - (maxCords.x - boundary.right);
            }
            if (maxCords.y > boundary.bottom) {
                displayPoint.y = displayPoint.y - (maxCords.y - boundary.bottom);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The on-screen view always draws at zoom 1.
        draw(canvas, 1);
    }

    /**
     *
     *  Sets the datapoint for the measurement point in pixel
     *
     * @param x x coordinate
     * @param y y coordinate
     */
    public synchronized void setDataPoint(int x, int y) {
        datapoint.setPosition(x, y);
        invalidate();
    }

    /**
     * Maps both positions proportionally from the old boundary to the new one, e.g. old width 1000
     * and new width 500 give scaleX 0.5, so x 400 becomes 200. The field is replaced first so the
     * following setters clamp against the new boundary.
     */
    public void setBoundary(Rect boundary) {
        if(boundary.width() == 0 || boundary.height() == 0) {
            throw new IllegalArgumentException("Measurement boundary dimensions has to be at least 1 or more");
        }
        // scaling factor
        float scaleX = (float)boundary.width() / (float)this.boundary.width();
        float scaleY = (float)boundary.height() / (float)this.boundary.height();

        // current boundary
        Rect currentBoundary = this.boundary;

        // set new boundary
        this.boundary = boundary;

        // restore position of datapoint
        Point p = datapoint.getPosition();
        // Offset from the old top-left corner, scaled, then added to the new top-left corner.
        int x = boundary.left + ((int)((p.x - currentBoundary.left)*scaleX));
        int y = boundary.top + ((int)((p.y - currentBoundary.top)*scaleY));

        datapoint.setPosition(x, y);

        // restore position of widget
        p = getDisplayPoint();
        x = boundary.left + ((int)((p.x - currentBoundary.left)*scaleX));
        y = boundary.top + ((int)((p.y - currentBoundary.top)*scaleY));
        // Goes through setDisplayPoint so the widget is clamped and the line origin is recomputed.
        setDisplayPoint(x, y);
    }

    /**
     *
     *  Sets the color indicator
     *
     * @param color the color to draw
     */
    public synchronized void setIndicatorColor(int color) {
        // Only the indicator's paint changes; no redraw is requested here.
        datapoint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();


        if (widgetRenderer != null) {
            // Masking drops the pointer-index bits so multi-touch variants match the plain action
            // codes.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The circle is tested first, so where it overlaps the widget the circle is
                    // dragged.
                    if (datapoint.isTouched(x, y)) {
                        isDatapointTouched = true;
                        datapoint.setPosition(x, y);
                        super.performClick();
                        return true;
                    }
                    if (widgetRenderer.isTouched(x, y, displayPoint)) {
                        isWidgetRendererTouched = true;
                        // Storing the grab offset keeps the touched spot under the finger; the
                        // call below then leaves the position unchanged apart from clamping.
                        widgetRendererTouchOffset.set(x - displayPoint.x, y - displayPoint.y);
                        setDisplayPoint(x - widgetRendererTouchOffset.x, y - widgetRendererTouchOffset.y);
                        super.performClick();
                        return true;
                    }
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    if (isDatapointTouched) {
                        datapoint.setPosition(x, y);
                        return true;
                    }
                    if (isWidgetRendererTouched) {
                        int posX = x - widgetRendererTouchOffset.x;
                        int posY = y - widgetRendererTouchOffset.y;
                        setDisplayPoint(posX, posY);
                        return true;
                    }
                    // fall through
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Returns true only when a drag was active, then resets both flags.
                    if (isDatapointTouched || isWidgetRendererTouched) {
                        isDatapointTouched = false;
                        isWidgetRendererTouched = false;
                        return true;
                    }
                    break;
            }
            return super.onTouchEvent(event);
        }
        // Without a renderer no touch is consumed.
        return false;
    }

    /**
     *
     * Hide / show the measure point
     *
     * @param isHidden true when its hidden
     */
    public void hideDatapoint(boolean isHidden) {
        // Only the indicator is hidden; the widget is still drawn.
        this.hideIndicator = isHidden;
        invalidate();
    }

    /**
     *
     * Sets the data for this Measurement instance
     *
     * will check if the display system will be supported.
     * If the current systems is not supported by the new set data
     * a new system will be chosen and set
     *
     * @param measurementExtractor the measurement values
     */
    public synchronized void setMeasurement(MeasurementExtractor measurementExtractor) {
        // A null extractor makes draw render nothing; the last renderer is kept.
        if (measurementExtractor == null) {
            measurementValues = null;
            invalidate();
        } else {
            measurementValues = measurementExtractor;
            // setDisplaySystem accepts the default only if supportsDisplaySystem allows it, and it
            // also calls setRenderer.
            if (!measurementValues.supportsDisplaySystem(displaySystem)) {
                setDisplaySystem(measurementValues.getDefaultSystem());
            }
            setRenderer();
            invalidate();
        }
    }


    /**
     * Does nothing without measurement values, so the previous renderer remains. Most combinations
     * wrap the base renderer in AverageWidgetRenderWrapper, which receives it as its last
     * argument. Every constant of both enums is handled, so a renderer is always assigned.
     */
    private void setRenderer(){
        if (measurementValues != null) {
            switch (displaySystem) {
                case CLASSICAL_MASTER3D:
                    widgetRenderer = new SimpleDualWidgetRender(getContext(), textPaint, measurementValues,
                            displayDensity);
                    widgetRenderer = new AverageWidgetRenderWrapper(getContext(), textPaint, measurementValues,
                            displayDensity, widgetRenderer);
                    break;
                case BLEACHED:
                    widgetRenderer = new BleachedIndexRender(getContext(), textPaint, measurementValues, displayDensity);
                    widgetRenderer = new AverageWidgetRenderWrapper(getContext(), textPaint, measurementValues,
                            displayDensity, widgetRenderer);
                    break;
                case BLEACHED_BGU:
                    widgetRenderer = new BleachedIndexBGURender(getContext(), textPaint, measurementValues, displayDensity);
                    widgetRenderer = new AverageWidgetRenderWrapper(getContext(), textPaint, measurementValues,
                            displayDensity, widgetRenderer);
                    break;
                case BLOCS:
                    widgetRenderer = new BLOCSWidgetRender(getContext(), textPaint, measurementValues, displayDensity);
                    widgetRenderer = new AverageWidgetRenderWrapper(getContext(), textPaint, measurementValues,
                            displayDensity, widgetRenderer);
                    break;
                case CLASSICAL:
                    switch (detailState) {
                        case NONE:
                            widgetRenderer = new SimpleClassicWidgetRender(getContext(), textPaint, measurementValues,
                                    displayDensity);
                            widgetRenderer = new AverageWidgetRenderWrapper(getContext(), textPaint, measurementValues,
                                    displayDensity, widgetRenderer);
                            break;
                        case CL_3D:
                            widgetRenderer = new DetailedClassicWidgetRender(getContext(), textPaint, measurementValues,
                                    displayDensity);
                            break;
                        case LAB:
                            // LabWidgetRender is the only renderer given the display system.
                            widgetRenderer = new LabWidgetRender(getContext(), textPaint, measurementValues,
                                    displayDensity, displaySystem);
                            break;
                    }
                    break;
                case MASTER3D:
                    switch (detailState) {
                        case NONE:
                            widgetRenderer = new Simple3DMasterWidgetRender(getContext(), textPaint, measurementValues,
                                    displayDensity);
                            widgetRenderer = new AverageWidgetRenderWrapper(getContext(), textPaint, measurementValues,
                                    displayDensity, widgetRenderer);
                            break;
                        case CL_3D:
                            // This renderer takes the general and dark paints and no context.
                            widgetRenderer = new Detailed3DMasterWidgetRender(textPaint, measurementValues,
                                    displayDensity, generalPaint, darkPaint);
                            break;
                        case LAB:
                            widgetRenderer = new LabWidgetRender(getContext(), textPaint, measurementValues,
                                    displayDensity, displaySystem);
                            break;
                    }
                    break;
            }
            // Clamping comes first so the line origin is computed from the final widget position.
            checkScreenCollision();
            updateDatapoint();
        }
    }

    /**
     *
     *  Change the detail state of the current display system
     *
     * @param detail the new detail state
     */
    public void setDetail(DetailState detail) {
        // Stored even without a measurement; the next setRenderer call with values uses it.
        this.detailState = detail;
        setRenderer();
        invalidate();
    }


    /**
     *
     *  Sets the cords of the data display origin
     *
     *  Triggers a bounding area check
     *
     * @param x x coordinate
     * @param y y coordinate
     */
    public synchronized void setDisplayPoint(int x, int y) {
        // Clamp, then re-aim the origin, then recompute the edge point. The last step also covers
        // the case without a renderer, where updateDatapoint skips setOrigin.
        displayPoint.set(x, y);
        checkScreenCollision();
        updateDatapoint();
        datapoint.calculateDataLineCords();
        invalidate();
    }

    /**
     *  Gets a copy of the origin of the data display
     *
     * @return Point the origin of the data display
     */
    public Point getDisplayPoint() {
        // A copy, so callers cannot move the widget without clamping.
        return new Point(displayPoint);
    }

    /**
     * Draws the view content at the given zoom
     */
    @Override
    public void draw(Canvas canvas, float zoom) {
        // setMeasurement builds a renderer whenever it stores non-null values, so widgetRenderer
        // is set here.
        if (measurementValues != null) {
            if (!hideIndicator) {
                // The indicator is drawn first so the widget paints over it.
                datapoint.draw(canvas, zoom);
            }
            widgetRenderer.draw(displayPoint, canvas, zoom);
        }
    }

    @Override
    public void draw(Canvas canvas, float zoom, Point offset) {
        // The offset is divided by zoom like all other coordinates; save and restore keep the
        // translation from leaking to later drawing.
        canvas.save();
        canvas.translate(-(offset.x / zoom), -(offset.y / zoom));

        draw(canvas, zoom);

        canvas.restore();
    }

    /**
     *  Sets the display system to display in the best optimized way
     *
     * @param system the new display system
     */
    public synchronized void setDisplaySystem(DisplaySystem system) {
        // Without values any system is stored and used later; an unsupported one is ignored with
        // no error.
        if (measurementValues == null || measurementValues.supportsDisplaySystem(system)) {
            this.displaySystem = system;
            setRenderer();
            invalidate();
        }
    }

    /**
     *
     *  Updates the data display origin to the new calculated cords
     *  from the current renderer
     *
     */
    private void updateDatapoint() {
        if (widgetRenderer != null) {
            // The line starts at the point the renderer computes for the current widget position.
            datapoint.setOrigin(widgetRenderer.calculateRectCenterCords(displayPoint));
        }
    }
}
