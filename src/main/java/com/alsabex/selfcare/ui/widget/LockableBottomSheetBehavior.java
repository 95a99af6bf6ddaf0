/*
 * BottomSheetBehavior that rejects every touch and nested-scroll callback, so drags and nested
 * scrolling do not move the sheet and changes have to come from code. On its first layout it sets
 * the state value 4 by restoring saved state built from that value.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Ensures the forced state is applied on the first layout of this behavior instance only.
     */
    private boolean stateRestored = false;

    public LockableBottomSheetBehavior() {
        super();
    }

    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Restore the sheet into state 4 once, on the first layout
        if (!stateRestored) {
            stateRestored = true;
            // Restoring before super.onLayoutChild means the layout that follows already uses the
            // new state.
            super.onRestoreInstanceState(parent, child, new SavedState(super.onSaveInstanceState(parent, child), 4));
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * Returning false here and in onTouchEvent keeps the behavior from handling any touch on the
     * sheet.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
    }

    /**
     * Declining nested scroll at the start keeps the behavior out of the nested scroll that
     * follows; the pre-scroll and stop callbacks are also empty.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        return false;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

}
