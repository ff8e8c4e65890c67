/*
 * Small tile that shows the classical shade text, with its traffic bar colored by the E value.
 */
package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Paint;

import com.branelix.easyshade.easyshade.MeasurementExtractor;

public class SimpleClassicWidgetRender extends SimpleWidgetRender {

    public SimpleClassicWidgetRender(Context ctx, Paint textPaint, MeasurementExtractor meas, int displayDensity) {
        super(ctx, textPaint, meas, displayDensity);
    }

    @Override
    protected AmpleColor determineAmpleColor() {
        // E below 2.5 is green, 2.5 through 5 inclusive is yellow, and above 5 is red; NaN fails
        // both tests and also yields red.
        float e = meas.getE();
        if (e < 2.5f) {
            return AmpleColor.GREEN;
        }
        if (e <= 5f) {
            return AmpleColor.YELLOW;
        }
        return AmpleColor.RED;
    }

    @Override
    protected String getText() {
        return meas.getClassical();
    }
}
