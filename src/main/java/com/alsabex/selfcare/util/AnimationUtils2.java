/*
 * Provides two view animations: a staggered pop-in for list items, and a counter that ticks a data
 * amount from one value to another. On each frame the counter reformats the value with
 * DisplayFormatter.toDataSize and writes the label and unit text.
 */
package com.alsabex.selfcare.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.LabelValue;
import com.alsabex.selfcare.logging.AppLogger;

/**
 * Helpers for animating various view and transitions.
 */
public final class AnimationUtils2 {

    /**
     * Resets the view to faded and shrunk, then animates it back to full size with an overshoot.
     * Each index adds 80 ms of start delay, so item 3 starts 240 ms after item 0.
     */
    public static void animateViewEntrance(View view, int index, int duration) {
        view.setAlpha(0.3f);
        view.setScaleX(0.6f);
        view.setScaleY(0.6f);

        view.animate()
            .setDuration(duration)
            .alpha(1)
            .scaleY(1)
            .scaleX(1)
            .setInterpolator(new AnticipateOvershootInterpolator())
                .setStartDelay(index * 80);
    }

    public static void animateDataTextValue(TextView countLabel, TextView countUnit, int currentValue, int toValue, String extraText) {
        ValueAnimator animation = new ValueAnimator();
        AmApplication.getAppContext();
        animation.setObjectValues(currentValue, toValue);
        animation.addUpdateListener(valueAnimator -> {
            double animatedValue = (double) ((int) valueAnimator.getAnimatedValue());
            LabelValue labelValue = DisplayFormatter.toDataSize(animatedValue);
            countLabel.setText(labelValue.label);
            countUnit.setText(labelValue.value + extraText);
            AppLogger.logDebug("AnimationUtils", "animateDataTextValue : onAnimationUpdate");
        });
        // Interpolates between the two ints and rounds, so the update listener always gets the
        // integer it casts to. For example, 100 to 200 at fraction 0.25 yields 125.
        animation.setEvaluator((fraction, startValue, endValue) -> Math.round((int) startValue + ((int) endValue - (int) startValue) * fraction));
        animation.setDuration(1200);
        ValueAnimator.setFrameDelay(60);
        animation.setStartDelay(800);
        animation.start();
    }
}
