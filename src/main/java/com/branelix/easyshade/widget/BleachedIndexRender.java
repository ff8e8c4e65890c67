/*
 * A simple widget render whose text is the measurement's bleached index. determineAmpleColor
 * always returns NO_AMPLE, and drawing and sizing come from SimpleWidgetRender.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Paint;

import com.branelix.easyshade.easyshade.MeasurementExtractor;

public class BleachedIndexRender extends SimpleWidgetRender {


    public BleachedIndexRender(Context ctx, Paint textPaint, MeasurementExtractor meas, int displayDensity) {
        super(ctx, textPaint, meas, displayDensity);
    }

    @Override
    protected AmpleColor determineAmpleColor() {
        return AmpleColor.NO_AMPLE;
    }

    @Override
    protected String getText() {
        return meas.getBleachedIndex();
    }
}
