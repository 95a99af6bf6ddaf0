/*
 * Drives a view's height from a ValueAnimator: on each frame the animated int is divided by 50 and
 * written as the layout height, so 5000 sets 100 pixels.
 */
package com.alsabex.selfcare.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.selfcare.logging.AppLogger;

public final class ViewExpandListener implements ValueAnimator.AnimatorUpdateListener {
    final View view;

    public ViewExpandListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int finalHeight = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Integer division drops the remainder, so values below 50 give a height of zero.
        layoutParams.height = finalHeight / 50;
        AppLogger.logDebug("AnimationUtils", "animateViewExpand : " + finalHeight);
        view.setLayoutParams(layoutParams);
    }
}
