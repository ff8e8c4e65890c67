/*
 * An EditText that forwards touches and text changes to EasyshadeTextView delegates. A touch is
 * shifted by the delegate's text position, offered to it, and then shifted back. Whether the
 * EditText handles the touch depends on whether the delegate consumes it. After each edit the
 * text-change delegate is notified.
 */
package com.branelix.easyshade.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.branelix.easyshade.widget.EasyshadeTextView;

public class TouchableEditText extends EditText {

    /**
     * Either delegate may be null, in which case that kind of forwarding is skipped.
     */
    private EasyshadeTextView widgetTouchDelegate;
    private EasyshadeTextView widgetTextChangedDelegate;
    /**
     * This is the reference point for hasMoved's distance check.
     */
    private PointF firstClickPostion = new PointF();

    public TouchableEditText(Context context) {
        super(context);
        init();
    }

    public TouchableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Returning true stops the EditText from handling the touch; with no delegate it always
        // returns false.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean consumed = false;
                if(widgetTouchDelegate != null) {
                    Point p = widgetTouchDelegate.getTextPosition();

                    // offsetLocation changes the event itself, so it is shifted back for the
                    // EditText in case the delegate does not consume it.
                    event.offsetLocation(p.x, p.y);

                    consumed = widgetTouchDelegate.onTouchEvent(event);
                    event.offsetLocation(-p.x, -p.y);
                }

                return consumed;
            }
        });

        // Only afterTextChanged notifies the delegate, so it is called once per completed edit.
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(TouchableEditText.this.widgetTextChangedDelegate != null) {
                    TouchableEditText.this.widgetTextChangedDelegate.onTextChanged();
                }
            }
        });
    }

    /**
     * Uses Euclidean distance from the first click: dx=3, dy=4 gives 5, which does not count as
     * moved; only more than 5 does.
     */
    private boolean hasMoved(float x, float y) {

        float dx = x - firstClickPostion.x;
        float dy = y - firstClickPostion.y;
        double d = Math.sqrt(dx * dx + dy * dy);

        return d > 5;
    }

    /**
     * Passing null turns off touch forwarding.
     */
    public void setWidgetTouchDelegate(EasyshadeTextView delegate) {
        this.widgetTouchDelegate = delegate;
    }

    /**
     * Passing null turns off text-change notification.
     */
    public void setWidgetTextChangedDelegate(EasyshadeTextView delegate) {
        this.widgetTextChangedDelegate = delegate;
    }
}
