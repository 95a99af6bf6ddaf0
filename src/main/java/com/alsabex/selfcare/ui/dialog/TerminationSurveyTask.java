/*
 * Implements Runnable so a caller can hand it on as a deferred action. run starts an ACTION_VIEW
 * intent for a URL taken from resources and then logs an analytics event.
 */
package com.alsabex.selfcare.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;

// Opens the termination survey page and tracks the tap.
public final class TerminationSurveyTask implements Runnable {
    final Context context;

    public TerminationSurveyTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // The activity starts before tracking, so if startActivity throws, no event is recorded.
        this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.context.getString(R.string.circles_switch_termination_survey_url))));
        AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("circelsSwitchTerminationFeedbackTapped", "Circles Switch", "Termination Answer Feedback", "", 0);
    }
}
