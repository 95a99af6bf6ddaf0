/*
 * Routes the broadcasts fired by the widget's buttons. Retry and expand taps re-run the widget
 * refresh by sending the standard app-widget update action, with every placed widget id, to
 * CirclesWidgetProvider. The open-app tap and the three boost taps start LaunchActivity in a new
 * task, and the boost taps carry their own action string into the launch intent so the activity
 * can tell which slot was pressed.
 */
package com.alsabex.selfcare.ui.app_widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.activity.LaunchActivity;

public class CirclesWidgetIntentReceiver extends BroadcastReceiver {

    /**
     * Uses the provider's simple name, so receiver and provider log lines share one tag.
     */
    private static final String TAG = CirclesWidgetProvider.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.alsabex.discover.intent.action.RETRY")) {
            AppLogger.logDebug(TAG, "CirclesWidgetIntentReceiver: received RETRY_ACTION");
            // Nothing is redrawn here; the provider's onUpdate rebuilds the views and starts a
            // fresh usage request.
            sendUpdateBroadcast(context);
        } else if (intent.getAction().equals("com.alsabex.discover.intent.action.UPDATE_WIDGET")) {
            AppLogger.logDebug(TAG, "CirclesWidgetIntentReceiver: received UPDATE_ACTION / Launch activity");
            // The widget tap is tracked before the launcher activity
            // starts.
            AmApplication.getInstance().getControllerService().getControllers().getAnalytics().onRetry();

            Intent launchIntent = new Intent(context, LaunchActivity.class);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is required because a receiver's context is not an activity, and starting
            // an activity from it without this flag throws.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else if (intent.getAction().equals("com.alsabex.discover.intent.action.BOOST_1")) {
            AppLogger.logDebug(TAG, "CirclesWidgetIntentReceiver: received BOOST_1_ACTION");

            Intent launchIntent = new Intent(context, LaunchActivity.class);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The action is copied onto the launch intent so LaunchActivity learns which of the
            // three boost slots was tapped.
            launchIntent.setAction("com.alsabex.discover.intent.action.BOOST_1");
            context.startActivity(launchIntent);
        } else if (intent.getAction().equals("com.alsabex.discover.intent.action.BOOST_2")) {
            AppLogger.logDebug(TAG, "CirclesWidgetIntentReceiver: received BOOST_2_ACTION");

            Intent launchIntent = new Intent(context, LaunchActivity.class);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setAction("com.alsabex.discover.intent.action.BOOST_2");
            context.startActivity(launchIntent);
        } else if (intent.getAction().equals("com.alsabex.discover.intent.action.BOOST_3")) {
            AppLogger.logDebug(TAG, "CirclesWidgetIntentReceiver: received BOOST_3_ACTION");

            Intent launchIntent = new Intent(context, LaunchActivity.class);
            launchIntent.setAction("com.alsabex.discover.intent.action.BOOST_3");
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else if (intent.getAction().equals("com.alsabex.discover.intent.action.EXPAND")) {
            AppLogger.logDebug(TAG, "CirclesWidgetIntentReceiver: received WIDGET_EXPAND_ACTION");
            // Expand is handled exactly like retry: a full widget refresh.
            sendUpdateBroadcast(context);
        }
    }

    private static void sendUpdateBroadcast(Context context) {
        Intent updateIntent = new Intent(context, CirclesWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Ids are looked up fresh so every instance now on the home screen is covered;
        // AppWidgetProvider dispatches onUpdate only when this extra holds at least one id, so
        // with none placed nothing refreshes.
        int[] ids = AppWidgetManager.getInstance(context.getApplicationContext())
                .getAppWidgetIds(new ComponentName(context.getApplicationContext(), CirclesWidgetProvider.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);
    }
}
