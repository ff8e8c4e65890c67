/*
 * Small tile that shows the raw 3D-Master shade text, with green on the traffic bar when it equals
 * the interpreted shade and yellow otherwise.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Paint;

import com.branelix.easyshade.easyshade.MeasurementExtractor;

public class Simple3DMasterWidgetRender extends SimpleWidgetRender {

    public Simple3DMasterWidgetRender(Context ctx, Paint textPaint, MeasurementExtractor meas, int displayDensity) {
        super(ctx, textPaint, meas, displayDensity);
    }

    @Override
    protected AmpleColor determineAmpleColor() {
        // Never yields RED, NONE or NO_AMPLE, so the bar is always drawn.
        return meas.get3DMasterInterpreted().equals(meas.get3DMasterNotInterpreted()) ? AmpleColor.GREEN : AmpleColor.YELLOW;
    }

    @Override
    protected String getText() {
        return meas.get3DMasterNotInterpreted();
    }
}
