/*
 * Handles one incoming push message as queued background work. The payload extras are first
 * checked against the selected service instance and the user's registration. They are then turned
 * into a system notification, which also serves as the foreground notification while the rest
 * runs. When the payload carries a mime_type, the content JSON is parsed into a PushMessage, which
 * goes either to the in-app basket or to a posted notification, depending on first registration,
 * app foreground state and notification type. Analytics events are logged, the dashboard is
 * refreshed and the settings listener receives the message before the service leaves the
 * foreground.
 */
package com.alsabex.selfcare.data.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alsabex.api.model.account.NotificationType;
import com.alsabex.api.util.FeedbackPlayer;
import com.alsabex.api.util.ModelParser;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.internal.presenter.BasketView;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.model.PushMessage;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.activity.LaunchActivity;

import java.security.SecureRandom;

import org.json.JSONObject;

public class GcmIntentService extends JobIntentService {

    /**
     * Fixed when the class loads; gates every debug log in this service.
     */
    private static final boolean DEBUG = ServerConfig.loggingEnabled;

    @Override
    public final void onHandleWork(Intent intent) {
        // Process message
        Bundle extras = intent.getExtras();
        // With no extras, or empty extras, the service instance check is skipped entirely.
        if (extras != null && !extras.isEmpty()) {
            if (DEBUG) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    AppLogger.logDebug("GcmIntentService",
                            String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                }
            }

            // Check that the push notification is intended for this app instance only
            // Retrieve the service instance number from the push payload
            final String serviceInstance = extras.getString("serviceInstance", "");

            // Retrieve the user's selected service instance from preferences
            final String selectedServiceInstance = UserPreferences.getInstance().getServiceInstanceNumber();

            // The message is dropped only when both ids are non-empty and differ. For example,
            // payload 123 with selection 456 returns here, while an empty payload id is accepted
            // for any selection.
            if (!serviceInstance.isEmpty() && !selectedServiceInstance.isEmpty()
                    && !serviceInstance.equals(selectedServiceInstance)) {
                // Do not process this push notification as it is intended for another service instance
                return;
            }
        }
        if (DEBUG) {
            AppLogger.logDebug("GcmIntentService", "onHandleIntent: gcm message is received");
        }
        SupportManager.getInstance();
        final CredentialsPreferences credentialsModel =
                new CredentialsPreferences(AmApplication.getAppContext());
        // Unregistered users get nothing: no notification is built and the service never enters
        // the foreground.
        if (!credentialsModel.isRegistered()) {
            if (DEBUG) {
                AppLogger.logDebug("GcmIntentService",
                        "onHandleIntent: User is not registered.. Ignoring push notification");
            }
            return;
        }
        // The message type is only logged.
        String messageType = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this).getMessageType(intent);

        // Fetched up front; only the non-first-register branch below uses this reference.
        BasketView basketView = AmApplication.getInstance().getControllerService().getControllers().getBasketView();

        if (DEBUG) {
            AppLogger.logDebug("GcmIntentService", "onHandleIntent: messageType=" + messageType);
        }

        // A message with no extras is skipped here.
        if (extras != null && !extras.isEmpty()) {
            String title = extras.getString("title");
            String body = extras.getString("text");
            Context context = AmApplication.getAppContext();
            String channelId = "";
            // From Android O a notification needs a channel, so one is created, and re-creating
            // the same id on each message only updates it. On older versions channelId stays empty
            // and is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = "GcmIntentService";
                NotificationManager channelManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (channelManager != null) {
                    channelManager.createNotificationChannel(new NotificationChannel(channelId,
                            context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                }
            }
            // Tapping opens LaunchActivity with this action and every push extra, so the activity
            // can rebuild the message.
            Intent intentNotification = new Intent(context, LaunchActivity.class);
            intentNotification.setAction("action_generic_text");
            if (extras == null) {
                extras = new Bundle();
                extras.putString("title", title);
                extras.putString("text", body);
                extras.putBoolean("special", true);
            }
            intentNotification.putExtras(extras);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, channelId)
                    .setSmallIcon(R.drawable.ic_app_notification)
                    .setContentTitle(title);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            NotificationCompat.Builder builder1 = builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentText(body);
            // Using the current time as the request code makes each PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification still
            // on screen.
            builder1.setContentIntent(PendingIntent.getActivity(context,
                    (int) System.currentTimeMillis(), intentNotification, PendingIntent.FLAG_UPDATE_CURRENT));
            builder1.setAutoCancel(true);

            final Notification notif = builder1.build();
            // The service runs in the foreground with this notification while it processes the
            // payload. stopForeground(true) below removes that notification again, which is why
            // showNotification posts the same object under its own tag and id.
            startForeground(50, notif);
            String mimeType = extras.getString("mime_type");

            if (DEBUG) {
                AppLogger.logDebug("GcmIntentService", "onHandleIntent: mimeType=" + mimeType);
            }

            // Without a mime_type the message appears only as the temporary foreground
            // notification, and nothing else is done.
            if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                String pushTitle = extras.getString("title");
                String pushSubtitle = extras.getString("subtitle");
                String pushText = extras.getString("text");
                String pushContent = extras.getString("content");
                String pushImagePreview = extras.getString("image_preview");
                String pushImage = extras.getString("image");
                String pushLink = extras.getString("link");

                String unitType = "";
                double pushContentValue = 0;
                // Example: content whose data object has value 2.5 and unit GB gives 2.5 and GB. A
                // missing data object makes optJSONObject return null, the next call throws, and
                // the catch leaves the value at 0 and the unit empty. A missing value gives NaN,
                // which PushMessage turns into 0.
                if (!TextUtils.isEmpty(pushContent)) {
                    try {
                        JSONObject contentObj =
                                new JSONObject(
                                        pushContent).optJSONObject("data");
                        pushContentValue = contentObj.optDouble("value");
                        unitType = contentObj.optString("unit");
                    } catch (Exception e) {
                        e.printStackTrace();
                        unitType = "";
                    }
                }
                CredentialsPreferences credentialsPreferences = CredentialsPreferences.getInstance();
                boolean isFirstRegister = credentialsPreferences.isFirstRegister();
                boolean isAppForeground = AmApplication.getInstance().getControllerService().getSessionComponent().isForeground();
                PushMessage pushMessage = new PushMessage(pushTitle, pushSubtitle, pushText, mimeType,
                        pushContentValue, unitType, pushImagePreview, pushImage, pushLink);
                NotificationType notificationType = ModelParser.parseNotificationType(mimeType);
                // On first registration every mime-typed message is routed, whatever its type. It
                // goes into the basket with false when the app is in the foreground, and is
                // otherwise posted as a notification.
                if (isFirstRegister) {
                    if (isAppForeground) {
                        AmApplication.getInstance().getControllerService().getControllers().getBasketView().addNotification(pushMessage, false);
                    } else {
                        showNotification(notif);
                    }
                } else {
                    // Otherwise an unknown type is dropped. A known type is posted when the app is
                    // in the background. In the foreground it is added to the basket with true and
                    // followed by a subscription list refresh, except personal info updates, which
                    // are then not shown at all.
                    if (notificationType != null) {
                        if (isAppForeground) {
                            if (pushMessage.isNotPersonalInfoUpdate()) {
                                basketView.addNotification(pushMessage, true);
                                AmApplication.getInstance().getControllerService().getControllers().getSubscriptionListView().refresh();
                            }
                        } else {
                            showNotification(notif);
                        }
                    }
                }
                // Logged for every mime-typed message; the label only records whether it arrived
                // while the app was in the foreground.
                if (isAppForeground) {
                    AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent("pushNotificationReceived", "Notification", "Notification Dialog", pushTitle, 0);
                } else {
                    AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent("pushNotificationReceived", "Notification", "Device Notification", pushTitle, 0);
                }

                // Port-in results are tracked only when the type parses and the
                // is_circles_switch_user preference is true.
                if (ModelParser.parseNotificationType(mimeType) != null
                        & UserPreferences.getInstance().getBoolean("is_circles_switch_user", false)) {
                    if (notificationType == NotificationType.port_in_success) {
                        AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent("acmeSwitchUpgradeSuccessPushReceived",
                                "Acme Switch", "Upgrade Success Push Received", "", 0);
                    } else if (notificationType == NotificationType.port_in_failure) {
                        AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent("acmeSwitchUpgradeFailedPushReceived",
                                "Acme Switch", "Upgrade Failed Push Received", "", 0);
                    }
                }

                // Runs for every mime-typed message, whichever route it took above.
                AmApplication.getInstance().getControllerService().getControllers().getDashboardView().refresh();
                AmApplication.getInstance().getControllerService().getInternalSender().getCacheService().getSettingsListener().onItem(pushMessage);
            }
            // Reached only when extras were present, which is also the only case in which
            // startForeground was called.
            stopForeground(true);
        }
    }

    /**
     * Vibrates, makes sure the channel exists, then posts the notification under a fixed tag and a
     * random id. nextInt(8999) + 1000 gives 1000 to 9998, so repeated messages usually stack
     * rather than replace each other, though two can share an id.
     */
    private static void showNotification(Notification notif) {
        final Context context = AmApplication.getAppContext();
        String name = context.getString(R.string.app_name);
        FeedbackPlayer.InstanceHolder.getInstance().vibrate2();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int n = new SecureRandom().nextInt(8999) + 1000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("GcmIntentService", name, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        if (notificationManager != null) {
            notificationManager.notify("CirclesCareNotification", n, notif);
        }
    }

}
