/*
 * Opens the talk app named by the circlestalk_package_name string if it is installed, otherwise
 * opens that package's store page. Each of the two outcomes logs its own analytics event.
 */
package com.alsabex.selfcare.ui.circlestalk;

import android.content.Context;
import android.content.Intent;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.util.GeneralUtils;

public final class CirclesTalkLauncher {
    public static void launch(Context context) {
        String packageName = context.getResources().getString(R.string.circlestalk_package_name);
        // If the package is not installed, the store page opens instead of the app.
        if (GeneralUtils.isPackageInstalled(packageName)) {
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage can return null. In that case nothing opens and no
                // event is logged.
                if (launchIntent != null) {
                    launchIntent.addCategory("android.intent.category.LAUNCHER");
                    // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the app.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                    // Logged only after startActivity returns, so a start that throws records no
                    // event.
                    AmApplication.getControllerService().getControllers().getAnalytics().onItemSelected("talkAppOpened", "CallApp", "CallApp App Opened");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openStoreLink(context);
        }
    }

    /**
     * Opens the store page for the same package name used for the launch check, then logs the
     * store-link event.
     */
    private static void openStoreLink(Context context) {
        GeneralUtils.openPlayStore(context, context.getString(R.string.circlestalk_package_name));
        AmApplication.getControllerService().getControllers().getAnalytics().onItemSelected("talkAppStoreLinkOpened", "CallApp", "CallApp AppStore Link Opened");
    }
}
