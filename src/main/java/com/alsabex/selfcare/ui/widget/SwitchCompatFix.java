package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SwitchCompatFix extends SwitchCompat {

    private Method thumbGetMethod = null;
    private Method thumbSetMethod = null;

    public SwitchCompatFix(Context context) {
        super(context);

        reflectMethods();
    }

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);

        reflectMethods();
    }

    public SwitchCompatFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        reflectMethods();
    }

    // the thumb methods of SwitchCompat are not public, so they are looked up by reflection
    private void reflectMethods() {
        try {
            // If either lookup fails, both fields may stay null and the thumb is simply not moved.
            thumbGetMethod = SwitchCompat.class.getDeclaredMethod("cancelPositionAnimator");
            thumbSetMethod = SwitchCompat.class.getDeclaredMethod("setThumbPosition", float.class);
            thumbGetMethod.setAccessible(true);
            thumbSetMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * When restoringState is true only the checked state is set, with no direct thumb move.
     */
    public final void setCheckedWithThumb(boolean status, boolean restoringState) {
        super.setChecked(status);

        if (!restoringState) {
            // move the thumb straight to its end position
            int thumbPos = isChecked() ? 1 : 0;
            try {
                if (thumbGetMethod != null && thumbSetMethod != null) {
                    // A running thumb animation is cancelled before the thumb is set.
                    thumbGetMethod.invoke(this);
                    // Thumb position runs from 0 (unchecked) to 1 (checked).
                    thumbSetMethod.invoke(this, (float) thumbPos);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // Move events are consumed, so the thumb cannot be dragged; taps still reach SwitchCompat.
        if (action == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
