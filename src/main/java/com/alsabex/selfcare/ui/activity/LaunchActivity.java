/*
 * Splash screen that fades its logo and background out and waits for the analytics controller to
 * report ready. It then starts a Branch session on the launch URI, opens the next screen and
 * finishes. Registered users go to the non-circles dashboard or the regular dashboard, with Branch
 * deep-link data attached when a Branch link was clicked; other users go to the splash animation
 * screen. The incoming extras and action are copied onto the new intent in every case, but the URI
 * is passed on only for registered users. If the analytics listener reports a pause instead, the
 * activity simply finishes.
 */
package com.alsabex.selfcare.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.data.model.DeeplinkData;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.prefs.SpecialEventDetails;
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity;
import com.alsabex.selfcare.ui.deeplink.DeeplinkNavigator2;
import com.alsabex.selfcare.util.CrashlyticsUserHelper;
import com.crashlytics.android.Crashlytics;
import com.newrelic.agent.android.NewRelic;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

/**
 * Launch screen: animates the splash out, then opens the dashboard (registered users)
 * or the splash animation screen, passing on any Branch deep link data.
 */
public class LaunchActivity extends BaseActivity {

    public static final boolean DEBUG = ServerConfig.loggingEnabled;
    public static final String TAG = LaunchActivity.class.getCanonicalName();

    /**
     * Static, so it outlives this activity and is only true again in a new process; the account
     * reset below therefore runs on the first registered launch of each process.
     */
    private static boolean firstLaunch = true;

    /**
     * Total splash time in milliseconds, which is also the delay before the next screen opens; it
     * is set to zero for notification launches.
     */
    int splashDuration;

    public LaunchActivity() {
        splashDuration = 1200;
        splashStartDelay = 400;
    }

    /**
     * Declared without an initialiser, so the 400 ms set in the constructor stands.
     */
    private int splashStartDelay;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setup our new relic
        if(!BuildFlags.verboseLogging) {
            // Performance monitoring starts only when verbose logging is off.
            NewRelic.withApplicationToken(ServerConfig.serviceKey).start(this.getApplication());
        }

        CredentialsPreferences prefs = new CredentialsPreferences(getApplicationContext());
        // Read once here; the deferred launch code uses these captured values, not fresh reads.
        final boolean isRegistered = prefs.isRegistered();
        final boolean isNonCircles = prefs.isNonCircles();

        // hide the system ui for this activity
        if (!isRegistered){
            // Window features must be requested before content is set, which is why this comes
            // ahead of super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (firstLaunch) {
                // only once per process
                AmApplication.getControllerService().getControllers().getAccountController().onReset();
                firstLaunch = false;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // initialise the special event helper class (updates the activity specials)
        new SpecialEventDetails(getApplicationContext());

        final View logoContainer = findViewById(R.id.splash_logo_container);
        final View background = findViewById(R.id.splash_background);

        final String action = getIntent().getAction();

        int animDelay = splashStartDelay;
        // With the defaults, the fade waits 400 ms and then runs for 1200 - 400 = 800 ms, 1200 ms
        // in all.
        int animDuration = splashDuration - animDelay;

        // Launches from a generic push or a live chat notification skip the splash, with no fade
        // and no delay before the next screen.
        if (action != null && (action.equals("action_generic_text") || "action_live_chat_notification".equals(action))) {
            animDelay = 0;
            animDuration = 0;
            splashDuration = 0;
        }

        // track taps on generic push notifications

        if (action != null && action.equals("action_generic_text")) {

            Bundle extras = getIntent().getExtras();

            // An empty title is tracked when the push carried no extras or no title.
            String title = "";
            if (extras != null) {
                title = extras.getString("title", "");
            }

            AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("pushNotificationTapped",
                    "Notification",
                    "Device Notification",
                    title,
                    0);
        }

        // animate the splash screen out the back
        logoContainer.animate().setStartDelay(animDelay).setDuration(animDuration).alpha(0f);
        // Both views fade to fully transparent, and this activity never fades them back in.
        background.animate().setStartDelay(animDelay).setDuration(animDuration).alpha(0f);

        // initialise crashlytics only when the build flag allows it
        if (BuildFlags.nonProdEnabled) {
            if (BuildFlags.nonProdEnabled) {
                final Crashlytics CRASHLYTICS = new Crashlytics();
                Fabric.with(this, CRASHLYTICS);

                CrashlyticsUserHelper.updateCrashlyticsUser(getApplicationContext());
            }
        }

        // Nothing past this point runs until the analytics controller calls back. The listener is
        // set back to null just before the next screen is started.
        AmApplication.getControllerService().getControllers().getAnalytics().setListener(
                new ControllerCallbacks.Listener() {

                    @Override
                    public void onReady() {

                        // The Branch session is started from a runnable posted to handler rather
                        // than inside the callback itself.
                        handler.post(

                                new Runnable() {

                                    @Override
                                    public void run() {

                                        // get the Branch instance for the session
                                        final Branch branch = Branch.getInstance();

                                        // Branch-tracked listener
                                        final Branch.BranchReferralInitListener listener = new Branch.BranchReferralInitListener() {

                                            @Override
                                            public void onInitFinished(final JSONObject referringParams, BranchError error) {

                                                // Both outcomes go on to launch the next screen; on
                                                // error, the deep-link step still runs with whatever
                                                // params Branch passed.
                                                if (error == null) {
                                                    Log.i(TAG, "Deeplink : onInitFinished : params : " + referringParams.toString());
                                                } else {
                                                    Log.i(TAG, "Deeplink error: " + error.getMessage());
                                                }

                                                handler.post(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {

                                                                // Created on the thread that runs this runnable, so
                                                                // the delayed launch also runs there, splashDuration
                                                                // ms later (1200 by default, 0 for notification
                                                                // launches).
                                                                final Handler mHandler = new Handler();
                                                                mHandler.postDelayed(
                                                                        new Runnable() {

                                                                            @Override
                                                                            public void run() {

                                                                                // Done before the next screen starts, so the
                                                                                // listener set in onCreate is dropped on every
                                                                                // launch path.
                                                                                AmApplication.getControllerService().getControllers().getAnalytics().setListener(null);

                                                                                Intent intent;
                                                                                // The dashboard class depends on the non-circles
                                                                                // flag read in onCreate, before any of the callbacks
                                                                                // ran.
                                                                                if (isRegistered) {

                                                                                    if (isNonCircles) {
                                                                                        intent = new Intent(LaunchActivity.this, NCLDashBoardActivity.class);
                                                                                    } else {
                                                                                        intent = new Intent(LaunchActivity.this, DashBoardActivity.class);
                                                                                    }

                                                                                    if (referringParams != null) {

                                                                                        DeeplinkData data = DeeplinkNavigator2.fromJson(referringParams);
                                                                                        if (data != null) {
                                                                                            // Deep-link data is attached only when parsing
                                                                                            // succeeded and the data marks a clicked Branch
                                                                                            // link.
                                                                                            if (data.clickBranchLink) {
                                                                                                intent.putExtra("deeplink_data_key", data);
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                } else {
                                                                                    intent = new Intent(LaunchActivity.this, SplashAnimationActivity.class);
                                                                                }

                                                                                Bundle extras = getIntent().getExtras();
                                                                                if (extras != null) {

                                                                                    // Copied after the deep-link extra, so an incoming
                                                                                    // extra under the same key replaces it.
                                                                                    intent.putExtras(extras);
                                                                                }

                                                                                // The action is copied even when it is null, so the
                                                                                // next screen sees the same action as this launch,
                                                                                // for example action_live_chat_notification.
                                                                                intent.setAction(getIntent().getAction());

                                                                                Uri uri = getIntent().getData();
                                                                                // Unregistered users go to the splash animation
                                                                                // screen without the launch URI.
                                                                                if (uri != null) {

                                                                                    if (isRegistered) {
                                                                                        intent.setData(uri);
                                                                                    }
                                                                                }

                                                                                startActivity(intent);
                                                                                overridePendingTransition(
                                                                                        android.R.anim.fade_in, // enter
                                                                                        android.R.anim.fade_out // exit
                                                                                );
                                                                                // Finishing here removes the splash, so Back from
                                                                                // the next screen does not return to it.
                                                                                finish();
                                                                            }

                                                                        }, splashDuration
                                                                );
                                                            }
                                                        }
                                                );
                                            }
                                        };

                                        // set up the url referral branch data
                                        Uri data = getIntent().getData();
                                        // The launch intent's URI is handed to Branch so it can
                                        // resolve the referring link; the result arrives in the
                                        // listener above.
                                        branch.initSession(listener, data, LaunchActivity.this);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onPause() {

                        // A pause from the analytics controller ends the splash without opening
                        // any other screen.
                        handler.post(
                                new Runnable() {

                                    @Override
                                    public void run() {

                                        finish();
                                    }
                                }
                        );
                    }
                }
        );
    }
}
