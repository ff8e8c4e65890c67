/*
 * Keeps one gesture's state in fields. ACTION_DOWN picks the row under the finger if canDismiss
 * allows it and starts a velocity tracker. ACTION_MOVE turns into a swipe once the horizontal drag
 * passes the touch slop, then moves and fades the row. ACTION_UP chooses between slide-out,
 * fling-out and spring-back, and every tracked gesture ends in reset. performDismiss counts
 * running slide-outs and gathers their positions and views, so overlapping dismissals reach
 * onDismiss as one batch.
 */
package com.branelix.easyshade.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the rows of a list view be swiped away sideways. A row dragged past half the list's width,
 * or flung, slides out where the callbacks allow it, and the callbacks then get the positions of
 * all rows that slid out, highest first. A shorter swipe springs back. Swiping pauses while the
 * list scrolls (see makeScrollListener).
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Decides which rows may be swiped away and receives those that were.
     */
    public interface DismissCallbacks {
        /**
         * Asked on each ACTION_DOWN with the adapter position under the finger; false leaves the
         * whole gesture to the list.
         */
        boolean canDismiss(int position);

        /**
         * Called once per batch, after the last slide-out ends. Because positions come highest
         * first, removing them in array order never shifts a position still to be removed, e.g. 7,
         * then 5, then 3.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    /**
     * The platform minimum fling velocity scaled by 16, in pixels per second like the tracker's
     * readings.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Duration in ms shared by the slide-out and spring-back animations.
     */
    private final long animationTime;

    /**
     * Starts below 2 so the first touch reads the list's width; onTouch keeps re-reading it while
     * it is under 2, as before layout.
     */
    private int viewWidth = 1;
    private boolean paused;
    private float downX;
    private boolean swiping;
    /**
     * Non-null only while a dismissable row is tracked, from ACTION_DOWN until reset; MOVE, UP and
     * CANCEL ignore the event when it is null.
     */
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;
    /**
     * Slide-outs started but not yet ended; the batch is delivered when this drops to 0.
     */
    private int runningDismissAnimations;
    /**
     * Filled as slide-outs end and emptied after each onDismiss, so these lists hold only the
     * current batch.
     */
    private final List<Integer> dismissedPositions = new ArrayList<>();
    private final List<View> dismissedViews = new ArrayList<>();

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    /**
     * @return Scroll listener for the list view that pauses swiping while the user scrolls
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only touch scrolling pauses swiping; the fling and idle states re-enable it.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paused) {
                    return false;
                }
                // Only a row that may be dismissed is tracked; the list itself gets the touch too.
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                    // Child views are indexed from the first visible row, so position 12 with
                    // first visible 10 gives child 2.
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false lets the list handle the down as well, so taps and scrolls still
                // work when no swipe follows.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                if (!swiping && Math.abs(deltaX) > slop) {
                    // From here the row follows the finger, and the list no longer sees the touch.
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // A copy is turned into ACTION_CANCEL so the original event stays unchanged
                    // for the caller.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // The row fades linearly with distance: 270 px on a 1080 px list gives alpha
                    // 0.75, clamped at 0 past the full width.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / viewWidth));
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (velocityTracker == null) {
                    break;
                }
                float upDeltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocities come out in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance is checked first, against integer half width: a 1080 px list needs more
                // than 540 px of drag in either direction. Failing that, a fling counts only
                // within the platform's velocity range and only when it is more horizontal than
                // vertical.
                if (swiping && Math.abs(upDeltaX) > viewWidth / 2) {
                    dismiss = true;
                    dismissRight = upDeltaX > 0;
                } else if (swiping && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX) {
                    // A fling only counts in the direction the row was dragged.
                    dismiss = (velocityX < 0) == (upDeltaX < 0);
                    // Only used when dismiss holds, and then the fling and drag signs agree, so
                    // this matches the drag direction.
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    performDismiss(downView, downPosition, dismissRight);
                } else if (swiping) {
                    // A tracked touch that never became a swipe, such as a tap, needs no
                    // animation.
                    springBack(downView);
                }
                reset();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    springBack(downView);
                }
                reset();
                break;

            default:
                break;
        }
        return false;
    }

    private void springBack(View view) {
        // Clearing the listener keeps a listener left on this view's animator by performDismiss
        // from firing when the spring-back ends.
        view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
    }

    private void reset() {
        // After this, MOVE, UP and CANCEL are ignored until the next tracked ACTION_DOWN.
        velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    /**
     * Slides the row out. Once every running slide has ended, the callbacks get all positions
     * at once, highest first, and the recycled row views are put back in place.
     */
    private void performDismiss(final View view, final int position, boolean toRight) {
        // Counted before the animation starts, so when two slides overlap, the one that ends first
        // still waits for the other.
        ++runningDismissAnimations;
        view.animate().translationX(toRight ? viewWidth : -viewWidth).alpha(0).setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismissedPositions.add(position);
                        dismissedViews.add(view);
                        if (--runningDismissAnimations > 0) {
                            return;
                        }
                        // For example, slides ending in the order 3, 7, 5 give [7, 5, 3].
                        Collections.sort(dismissedPositions, Collections.reverseOrder());
                        int[] positions = new int[dismissedPositions.size()];
                        for (int i = 0; i < positions.length; i++) {
                            positions[i] = dismissedPositions.get(i);
                        }
                        callbacks.onDismiss(listView, positions);
                        for (View dismissed : dismissedViews) {
                            // The listener is cleared so later animations of a reused view do not
                            // re-enter this batch logic.
                            dismissed.animate().setListener(null);
                            dismissed.setTranslationX(0);
                            dismissed.setAlpha(1);
                        }
                        dismissedPositions.clear();
                        dismissedViews.clear();
                    }
                });
    }
}
