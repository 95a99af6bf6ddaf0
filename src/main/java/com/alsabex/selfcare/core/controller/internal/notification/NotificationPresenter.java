/*
 * Keeps a list of pending push messages, stored as JSON in NotificationPreferences, and turns
 * messages into system notifications or in-app dialogs. The constructor loads the stored list, and
 * addNotification and presentNotification write changes back through saveNotifications.
 * addNotification can also queue a message as a group-100 tooltip request in the app's dialog
 * view, which clearAll stops and empties. presentNotification checks the muted and paused flags,
 * records the message in lastNotification and shows a dialog chosen by notification type, whose
 * callbacks run the two Runnable fields that read that message.
 */
package com.alsabex.selfcare.core.controller.internal.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alsabex.api.model.account.NotificationType;
import com.alsabex.api.util.FeedbackPlayer;
import com.alsabex.api.util.ModelParser;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.callback.ItemCallback;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.core.controller.internal.presenter.BasketView;
import com.alsabex.selfcare.core.controller.internal.presenter.DialogView;
import com.alsabex.selfcare.data.model.PushMessage;
import com.alsabex.selfcare.data.prefs.NotificationPreferences;
import com.alsabex.selfcare.ui.activity.LaunchActivity;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.dialog.action.actions.DismissAction;
import com.alsabex.selfcare.ui.dialog.boost.BoostPurchaseDialog;
import com.alsabex.selfcare.ui.tooltip.TooltipManager;
import com.alsabex.selfcare.ui.tooltip.TooltipRequest;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NotificationPresenter implements BasketView {

    /**
     * Debug logging
     */
    private static final boolean LOGGING_ENABLED = ServerConfig.loggingEnabled;

    /**
     * Tag of posted notifications
     */
    private final String TAG = "CirclesCareNotification";

    private final ControllerComponent controller;

    private ServiceAccess controllerHub;

    /**
     * This is the settings listener taken from the cache service in the constructor;
     * clearNotifications hands it the pending list.
     */
    private ItemCallback cache;
    /**
     * The constructor always sets this to a mutable list, and every change made in this class is
     * followed by saveNotifications. getNotifications returns this same object.
     */
    private List<PushMessage> notifications;

    private boolean muted;
    private boolean paused;
    /**
     * Holds the message shown by the latest presentNotification; the two Runnable fields below
     * read it when the dialog calls back.
     */
    private PushMessage lastNotification;

    public NotificationPresenter(ControllerComponent controller) {
    this.controller = controller;controllerHub = this.controller.getInternalSender();cache = controllerHub.getCacheService().getSettingsListener();// get all the notifications from preferences and save them locally
new Gson();
Gson gson = new Gson();
NotificationPreferences preferences = new NotificationPreferences(AmApplication.getAppContext());
String json = preferences.getPendingNotifications();
// When nothing usable was stored, fromJson can yield null, and the list then starts empty.
PushMessage[] saved = gson.fromJson(json, PushMessage[].class);
// Arrays.asList is fixed-size, so it is copied into an ArrayList that add, remove and clear can
// change.
notifications = saved != null ? new ArrayList<>(Arrays.asList(saved))
        : new ArrayList<PushMessage>();
    }

    /**
     * Set as the dialog's onFinish. For bonus_data and boost_added messages it passes the message
     * to the add-on listener's handleAction and then clears lastNotification. For other types, or
     * when no message is set, it does nothing.
     */
    private Runnable onNotificationClick = new Runnable() {
        @Override
        public void run() {
            if (lastNotification != null) {
                NotificationType type = ModelParser.parseNotificationType(lastNotification.mimeType);
                if (type == NotificationType.bonus_data
                        || type == NotificationType.boost_added) {
                    // tell the add-on listeners, so the bonus screen reloads its data
                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(lastNotification);
                    lastNotification = null;
                }
            }
        }
    };


    /**
     * Set as the dialog's onDismiss. It passes lastNotification to handleSelect as it stands, then
     * records an analytics event labelled with the message title, or with an empty label when no
     * message is set.
     */
    private Runnable onNotificationAction = new Runnable() {
        @Override
        public void run() {

            // Tell the add-on listeners the notification was tapped, so the tapped message opens
            ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleSelect(lastNotification);

            // track event for notification click
            AmApplication.getInstance()
                    .getControllerService()
                    .getControllers()
                    .getAnalytics()
                    .trackEvent(
                            "notificationDialogTapped",
                            "Notification",
                            "Notification Dialog",
                            (lastNotification != null) ? lastNotification.title : "",
                            0
                    );
        }
    };

    /**
     * Builds an auto-cancelling big-text notification that opens LaunchActivity with the action
     * action_generic_text. It vibrates once and posts the notification under TAG.
     */
    @Override
    public final void showNotification(final String title, final String message, final boolean lowPriority, final Bundle bundle, final int requestId) {
        final Context context = AmApplication.getAppContext();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setContentTitle((CharSequence) title);

        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        builder = builder.setStyle(
                new NotificationCompat.BigTextStyle().bigText((CharSequence) message));
        builder = builder.setContentText(message);
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction("action_generic_text");
        // A caller's bundle is used as given. Only when it is null do title, text and the
        // lowPriority flag go into a new bundle under the keys title, text and special.
        Bundle bundleWithData = bundle;
        if (bundleWithData == null) {
            bundleWithData = new Bundle();
            bundleWithData.putString("title", title);
            bundleWithData.putString("text", message);
            bundleWithData.putBoolean("special", lowPriority);
        }
        intent.putExtras(bundleWithData);
        int requestIdToUse = requestId;
        // A value of -1 asks for a random id: nextInt(8999) returns 0 to 8998, so adding 1000
        // gives 1000 to 9998. Any other value is used as is, and reusing one replaces the earlier
        // notification posted under this TAG.
        if (requestIdToUse == -1) {
            requestIdToUse = new SecureRandom().nextInt(9999 - 1000) + 1000;
        }
        // The notification id is used as the request code, so each notification keeps its own
        // PendingIntent and extras.
        builder.setContentIntent(PendingIntent.getActivity(context,
                requestIdToUse,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setAutoCancel(true);

        FeedbackPlayer.InstanceHolder.getInstance().vibrate2();

        NotificationManager nManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(TAG, requestIdToUse, builder.build());
    }

    /**
     * Cancels every notification of the app, not only those under TAG. A null manager is skipped,
     * and any exception is printed and swallowed.
     */
    @Override
    public final void cancelAll() {

        NotificationManager notificationManager = (NotificationManager) AmApplication
                .getAppContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            try {
                notificationManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Passes the pending list to the settings listener; the list itself is not emptied or saved
     * here.
     */
    @Override
    public final void clearNotifications() {
        cache.onItems(notifications);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers are not written to
     * preferences until the next saveNotifications.
     */
    @Override
    public final List<PushMessage> getNotifications() {
        return notifications;
    }

    /**
     * contains relies on PushMessage's equals, so an equal message is neither added nor saved
     * again, but it is still enqueued when show is true. The request uses type 100, which clearAll
     * removes with removeGroup(100).
     */
    @Override
    public final void addNotification(final PushMessage message, final boolean show) {
        // add notification if it doesn't exist already
        if (!notifications.contains(message)) {
            notifications.add(message);
            saveNotifications();
        }

        // show the notification if required
        if (show) {
            // Enqueue this notification
            AmApplication.getInstance()
                    .getControllerService()
                    .getControllers()
                    .getDialogView()
                    .enqueue(new TooltipRequest(100, message, new TooltipManager.DataHandler(), null));
        }

    }

    /**
     * Serializes the whole list and overwrites the stored value, so the saved copy matches the
     * list as it stood at this call.
     */
    private void saveNotifications() {
        // save all the notifications to preferences
        Gson gson = new Gson();
        String json = gson.toJson(notifications);
        new NotificationPreferences(AmApplication.getAppContext()).setPendingNotifications(json);
    }

    /**
     * The list is emptied and saved first. Then the dialog queue is stopped and every request of
     * group 100, the type addNotification uses, is removed.
     */
    @Override
    public final void clearAll() {
        notifications.clear();
        saveNotifications();

        DialogView queue = AmApplication.getInstance().
                getControllerService()
                .getControllers()
                .getDialogView();

        queue.stopQueue();
        queue.removeGroup(100);

    }

    @Override
    public final void setMuted(final boolean muted) {
        this.muted = muted;
    }

    @Override
    public final void setPaused(final boolean paused) {
        this.paused = paused;
    }

    /**
     * Muted takes precedence: the message is stored and queued through addNotification, and
     * onClose is not used. If paused and not muted, the message is dropped without being stored.
     * Otherwise any pending copy is removed and saved before the dialog is shown.
     */
    @Override
    public final void presentNotification(final PushMessage message, final Runnable onClose) {
        if (muted) {
            addNotification(message, true);
            return;
        } else if (paused) {
            return;
        } else if (notifications.contains(message)) {
            notifications.remove(message);
            saveNotifications();
        }

        // This is set before the dialog is built so that its callbacks see this message.
        lastNotification = message;
        // Notifications can be UI views
        final Context context = AmApplication.getAppContext();

        NotificationType type = ModelParser.parseNotificationType(message.mimeType);

        // data_warning messages use a cancelable BoostPurchaseDialog; every other type uses a
        // CommonActionDialog.
        if (type == NotificationType.data_warning) {

            int iconRes = R.color.yellow;

            BoostPurchaseDialog.BoostDialogLauncher builder = new BoostPurchaseDialog.BoostDialogLauncher();
            builder.title = message.title;
            builder.subtitle = message.subtitle;
            builder.message = message.text;
            builder.onClose = onClose;
            builder.cancelable = true;
            builder.iconRes = iconRes;

            builder.show(context);

        } else {

            // All three stay 0 unless the type is roam_warning or cap_roaming_data, which switch
            // the icon, button text and button background to the yellow resources.
            int iconRes = 0, backRes = 0, buttonTextColor = 0;

            NotificationType notificationType = ModelParser.parseNotificationType(message.mimeType);

            if (notificationType == NotificationType.roam_warning
                    || notificationType == NotificationType.cap_roaming_data) {
                iconRes = R.color.yellow;
                buttonTextColor = R.color.yellow;
                backRes = R.drawable.selector_button_yellow;
            }

            CommonActionDialog.ActionConfig builder = new CommonActionDialog.ActionConfig();
            builder.title = message.title;
            builder.subtitle = message.subtitle;
            builder.message = message.text;
            builder.preText = "";
            builder.primaryAction = new DismissAction();
            builder.nonCancelable = false;
            builder.buttonBackgroundRes = backRes;
            builder.buttonTextColorRes = buttonTextColor;
            builder.buttonText = context.getString(R.string.notification_view).toUpperCase();
            builder.centerLayout = true;
            // onDismiss runs the tap handler, onFinish runs the bonus handler, and onClose runs
            // the caller's callback.
            builder.onDismiss = onNotificationAction;
            builder.onClose = onClose;
            builder.onFinish = onNotificationClick;
            builder.hideTitleBar = true;
            builder.footerImageUrl = message.imagePreview;
            builder.footerImage = message.imageUrl;
            builder.iconRes = iconRes;

            builder.show(context);
        }
    }

}
