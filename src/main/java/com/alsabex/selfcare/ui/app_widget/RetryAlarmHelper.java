/*
 * Builds the broadcast PendingIntent for the widget's retry action and cancels any alarm set with
 * it.
 */
package com.alsabex.selfcare.ui.app_widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class RetryAlarmHelper {
    public static PendingIntent createRetryIntent(Context context) {
        Intent retryIntent = new Intent(context, CirclesWidgetIntentReceiver.class);
        retryIntent.setAction("com.alsabex.discover.intent.action.RETRY");
        return PendingIntent.getBroadcast(context, 0, retryIntent, 0);
    }

    public static void cancelRetryAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works because an equal PendingIntent, with the same receiver, action and
        // request code 0, matches the one the alarm was set with.
        alarmManager.cancel(createRetryIntent(context));
    }
}
