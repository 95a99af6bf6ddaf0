/*
 * Refresh layout that stops intercepting a gesture once it moves sideways past the touch slop,
 * leaving horizontal drags to its children, and checks whether the first child can still scroll
 * up, so a pull refreshes only at the top.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

public class SwipeToRefresh extends SwipeRefreshLayout {

    private float downX;
    private int touchSlop;
    private boolean intercepting;

    public SwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * downX is reset on each ACTION_DOWN; once the horizontal distance exceeds touchSlop,
     * intercepting stays true for the rest of the gesture, so later moves are not claimed even if
     * the finger returns near downX.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                intercepting = false;
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                float xDistance = Math.abs(ev.getX() - downX);
                if (intercepting || xDistance > touchSlop) {
                    intercepting = true;
                    return false;
                }
                return super.onInterceptTouchEvent(ev);
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        View firstChild = getChildAt(0);
        if (firstChild instanceof AbsListView) {
            AbsListView absListView = (AbsListView) firstChild;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 ||
                        absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        } else {
            return firstChild.getScrollY() > 0;
        }
    }

}
