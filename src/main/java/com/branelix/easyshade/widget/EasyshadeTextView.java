package com.branelix.easyshade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branelix.easyshade.R;
import com.branelix.easyshade.util.TouchableEditText;

/**
 * Hosts one inflated text widget that can be dragged inside displayBounds and tapped to edit. Its
 * position is kept in the child's left and top.
 */
public class EasyshadeTextView extends ViewGroup implements EasyshadeDrawable {

    /**
     * Raw pixels, not dp. A touch that travels at most this far between down and up counts as a
     * tap.
     */
    private static final int MIN_MOVE_DISTANCE = 10;

    private Rect hitBounds = new Rect(); // Bounds of the complete text view
    private Rect textBounds = new Rect(); // Bounds of the text point in pixel

    private boolean isTouched = false; // is touched
    private Point startPosition = new Point(0, 0); // the start position when touch down
    private TouchableEditText text;
    private Rect displayBounds = new Rect(); // how much space is available
    private Point displayTouchOffset = new Point(0, 0); // the distance between touch point and coordinates of the text
    private Point tempPositionCoords = new Point(0, 0); // the current position of touch

    private int displayDensity;

    /** Layout which contains the text widget **/
    private View textLayout;

    public EasyshadeTextView(Context context) {
        super(context);
        init();
    }

    public EasyshadeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyshadeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // inflate layout instance of the text
        textLayout = LayoutInflater.from(getContext()).inflate(R.layout.text_widget, null, false);
        // R.layout.text_widget must contain a TouchableEditText with this id.
        text = (TouchableEditText) textLayout.findViewById(R.id.textet_text);

        this.addView(textLayout);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayBounds = new Rect(0, 0, dm.widthPixels, dm.heightPixels);

        displayDensity = dm.densityDpi;

        // add event handling of changing the text size and
        // while clicking somewhere on the screen
        text.setWidgetTouchDelegate(this);
        text.setWidgetTextChangedDelegate(this);

        // finish editing on IME done/search or the enter key
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions arrive with a null event, hence the null check. Both branches return
                // false, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    clearFocus();
                    calculateWidgetWidth();
                    return false;
                }
                return false;
            }
        });
    }

    private void calculateWidgetWidth() {
        TextPaint txtPaint = text.getPaint();
        String s = text.getText().toString();

        int countTailBlanks = 0;
        // Stops at i > 0, so index 0 is never counted. A string of only blanks counts at most
        // length - 1 of them, which keeps the divisor below nonzero for any non-empty text.
        for (int i = s.length() - 1; i > 0; i--) {
            if (s.charAt(i) == ' ') {
                countTailBlanks++;
            } else {
                break;
            }
        }

         txtPaint.getTextBounds(s, 0, s.length(), textBounds);

        /* HACK
        * To fix the size of the textview's text clipping problem, the width is manual set
        * and depends on certain hacks:
        * 1. The width of a character is calculated via the obtained bounds of the text
        * 2. If there are tailing blanks in the text it might happen that the width of the widget is
        *    too small, because the bounds doesn't contain spaces. So we add for each blank at the end
        *    the width of one character to the calculation.
        * 3. Additionally 3 px to make the text seems fully visible
        */


        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) text.getLayoutParams();
        int spaceWidth = 15;
        // Only an empty string fails this guard. Then there are no blanks, so the default 15 is
        // unused.
        if (s.length() > countTailBlanks) {
            spaceWidth = textBounds.width() / (s.length() - countTailBlanks);
        }
        // Example: "ab  " with bounds 40 px gives spaceWidth 20 and a width of 40 + 40 + 3 = 83.
        // An empty text gives 3, raised to 80.
        lp.width = textBounds.width() + (spaceWidth * countTailBlanks) + 3;
        if (lp.width < 80) {
            lp.width = 80;
        }
        text.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // This view takes whatever size the parent offers; the child is limited to at most that.
        this.setMeasuredDimension(width, height);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                              MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }


    @Override
    public void draw(Canvas canvas, float zoom, Point offset) {
        canvas.save();
        canvas.translate(-(offset.x / zoom), -(offset.y / zoom));

        draw(canvas, zoom);

        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, float zoom) {
        canvas.save();
        canvas.translate(((float) textLayout.getLeft()) / zoom, ((float) textLayout.getTop()) /
                zoom);
        // Translate to the child's position in zoomed units, then scale by 1/zoom so the child
        // draws in its own coordinates. Example: zoom 2 and left 200 translate by 100 and draw at
        // half size.
        canvas.scale(1f / zoom, 1f / zoom);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childWidth = textLayout.getMeasuredWidth();
        int childHeight = textLayout.getMeasuredHeight();
        int childLeft = textLayout.getLeft();
        int childTop = textLayout.getTop();

        // Keeps the child at its current left and top and only applies the measured size, so
        // positions set by setLeft and setTop survive layout passes.
        textLayout.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
    }

    /**
     * Handles touch events for a child text view
     * @param event the touch event info
     * @return true if the event was consumed by this method
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();

        // The hit rectangle is in this view's coordinates, the same space as the event.
        textLayout.getHitRect(hitBounds);

        // Compares the raw action, so secondary-pointer actions match no case.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (hitBounds.contains(x, y)) {
                    isTouched = true;
                    displayTouchOffset.set(x - textLayout.getLeft(), y - textLayout.getTop());
                    startPosition.set(x, y); // needed for move calculation
                    return true;
                }
                // A down outside the text returns false, so the rest of that gesture is not
                // delivered here.
                isTouched = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTouched) {
                    isTouched = false;

                    // A tap focuses the field. A tap on an already focused field returns false so
                    // the edit text can handle it.
                    if (!wasMoved(x, y)) {
                        // click on this widget will set the focus for edit text
                        if (!text.hasFocus()) {
                            setTextfieldFocus();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouched) {
                    int posX = x - displayTouchOffset.x;
                    int posY = y - displayTouchOffset.y;

                    tempPositionCoords.set(posX, posY);
                    // The new position is clamped through tempPositionCoords before it is applied
                    // to the child.
                    checkScreenCollision();

                    textLayout.setLeft(tempPositionCoords.x);
                    textLayout.setTop(tempPositionCoords.y);
                    // Makes onLayout reapply the measured size at the new left and top.
                    requestLayout();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Listener for a change of the text in the edit-text widget.
     *
     * @return always false
     */
    public boolean onTextChanged() {
        calculateWidgetWidth();
        return false;
    }

    /**
     * Euclidean distance in raw pixels between down and the given point.
     */
    private boolean wasMoved(int stopX, int stopY) {
        int dX = startPosition.x - stopX;
        int dY = startPosition.y - stopY;

        return Math.sqrt(dX * dX + dY * dY) > MIN_MOVE_DISTANCE;
    }


    public void setPosition(int x, int y) {
        // The position is clamped into displayBounds, then the child is moved and laid out again.
        tempPositionCoords.set(x, y);
        this.checkScreenCollision();
        textLayout.setLeft(tempPositionCoords.x);
        textLayout.setTop(tempPositionCoords.y);
        this.requestLayout();
    }

    public Point getTextPosition() {
        return new Point(textLayout.getLeft(), textLayout.getTop());
    }

    public String getText() {
        return text.getText().toString();
    }

    public void setBoundary(Rect boundary) {
        if(boundary.width() == 0 || boundary.height() == 0) {
            throw new IllegalArgumentException("Text boundary dimensions has to be at least 1 or more");
        }
        // scaling factor
        float scaleX = (float)boundary.width() / (float)displayBounds.width();
        float scaleY = (float)boundary.height() / (float)displayBounds.height();

        // current boundary
        Rect currentBoundary = this.displayBounds;

        // set new boundary
        this.displayBounds = boundary;

        // restore position of text
        int y = textLayout.getTop();
        int x = textLayout.getLeft();
        x = boundary.left + ((int)((x - currentBoundary.left) * scaleX));
        y = boundary.top + ((int)((y - currentBoundary.top) * scaleY));
        setPosition(x, y);
    }

    /**
     * Clamps tempPositionCoords using the child's measured size. Right and bottom run last, and
     * the result is never negative, even when the text is larger than the bounds.
     */
    public void checkScreenCollision() {
        if (tempPositionCoords.x < displayBounds.left) {
            tempPositionCoords.set(displayBounds.left, tempPositionCoords.y);
        }
        if (tempPositionCoords.y < displayBounds.top) {
            tempPositionCoords.set(tempPositionCoords.x, displayBounds.top);
        }
        if (tempPositionCoords.x + textLayout.getMeasuredWidth() > displayBounds.right) {
            int newLeft = displayBounds.right - textLayout.getMeasuredWidth();
            if (newLeft < 0) {
                newLeft = 0;
            }
            tempPositionCoords.set(newLeft, tempPositionCoords.y);
        }
        if (tempPositionCoords.y + textLayout.getMeasuredHeight() > displayBounds.bottom) {
            int newTop = displayBounds.bottom - textLayout.getMeasuredHeight();
            if (newTop < 0) {
                newTop = 0;
            }
            tempPositionCoords.set(tempPositionCoords.x, newTop);
        }
    }

    public void clearText() {
        text.setText("");
        // An empty text shrinks the widget to the 80 px minimum.
        calculateWidgetWidth();
    }


    @Override
    public void clearFocus() {
        // The keyboard is hidden using the text's window token.
        hideSoftKeyboard();
        text.clearFocus();
    }

    public void setTextfieldFocus() {
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a response to the tap, not as an explicit user
        // request.
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }
}
