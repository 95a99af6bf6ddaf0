package com.alsabex.selfcare.ui.dialog.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ends a dialog's expand animation: once the view has grown to its height, it takes its natural
 * height again and fades in. Nothing is done when the dialog is already finishing.
 */
public final class ExpandAnimatorListener extends AnimatorListenerAdapter {

    final Activity activity;
    final View view;

    public ExpandAnimatorListener(final Activity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        if (activity.isFinishing()) {
            return;
        }
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        view.animate().setDuration(300).alpha(1f);
    }
}
