/*
 * ListView that plays a one-time staggered fade and slide-up on its rows after a layout, and
 * ignores all touch for 1.5 seconds while it starts. It declines to intercept a downward drag
 * while already scrolled to the top. It can also measure at the full height of its rows for use
 * inside a scrolling parent.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ListView;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class HomeListView extends ListView {

    /**
     * -1 means no pointer is tracked, for example before the first down or after an up or cancel.
     */
    private int activePointerId = -1;

    private float downY;

    /**
     * Set through requestEntryAnimation and never cleared; the animation waits for a layout with
     * more than 2 rows.
     */
    public boolean entryAnimationPending;

    /**
     * Cleared once the animation has run, so each instance plays it at most once.
     */
    private boolean animateOnLayout = true;

    /**
     * 36 dp in pixels, computed once from the application context.
     */
    private int translationDp = ViewUtils.dpToPx(AmApplication.getAppContext(), 36.0f);

    /** When set, the list measures at the full height of its rows (inside a scrolling parent). */
    public boolean expandToContent;

    public final void requestEntryAnimation() {
        entryAnimationPending = true;
    }

    /**
     * While true, dispatchTouchEvent consumes every event without passing it on.
     */
    AtomicBoolean touchBlocked = new AtomicBoolean(false);


    public HomeListView(Context context) {
        super(context);
    }

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchBlocked.get()) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    /**
     * Returns false without consulting ListView when the finger has not moved up since the down
     * and the list is empty or its first row sits at the top padding. For a down at y=200 and a
     * move to y=260, the difference is 60, not below 0, so at the top the move is not intercepted.
     * Any exception also returns false.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        try {
            final int action = ev.getAction();
            if (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)
                    || ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)) {
                // Clearing the pointer on up or cancel skips the drag check until the next down.
                activePointerId = -1;
            }
            switch ((action & MotionEvent.ACTION_MASK)) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    activePointerId = ev.getPointerId(0);
                    break;
                default:
                    if (activePointerId != -1 || Build.VERSION.SDK_INT <= 4) {
                        final int pointerIndex = ev.findPointerIndex(activePointerId);
                        final boolean bottomDistance = (ev.getY(pointerIndex) - downY) < 0;
                        if (!bottomDistance && (getChildCount() == 0
                                || getFirstVisiblePosition() == 0
                                && getChildAt(0).getTop() - getPaddingTop() == 0)) {
                            return false;
                        }
                    }
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception localException) {
            return false;
        }
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size the MeasureSpec size bits can hold, so with
     * AT_MOST the list reports the full height of its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expandToContent) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (animateOnLayout && entryAnimationPending) {
            int count = getChildCount();
            // The unblock timer is 1500 ms, while row i starts at 100*i ms and runs 400 ms; with 5
            // rows the last one finishes at 800 ms.
            if (count > 2) {
                touchBlocked.set(true);
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        touchBlocked.set(false);
                    }
                    }, 1500l
                );
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    int startY = translationDp;
                    // Cancelling first and resetting offset and alpha makes each row start 36 dp
                    // lower and invisible, even if an earlier animation was still running.
                    view.animate().cancel();
                    view.setTranslationY(startY);
                    view.setAlpha(0.0f);
                    // yBy moves the row back up by the same offset, ending at its laid-out
                    // position.
                    view.animate().alpha(1f).setInterpolator(new OvershootInterpolator()).yBy(-startY).setDuration(400).setStartDelay(100 * i);
                }
                animateOnLayout = false;
            }
        }
    }

}
