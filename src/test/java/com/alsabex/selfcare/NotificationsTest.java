/*
 * Exercises the notification inbox, push messages, the guide dialogs and the dashboard's rating
 * question, each test on a fresh test operator server and screen walker. Push handling is driven
 * by hand: the test sends the messaging broadcast, takes the service intent the receiver started,
 * runs GcmIntentService's work directly, and replays the tap intent of the posted notification.
 * The guide and rating tests use a number whose account offers both on the dashboard and read the
 * server's stored account and request log to confirm what was kept. The rating helper picks out
 * the rating dialog among whatever dialogs Robolectric has seen.
 */
package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.service.GcmIntentService;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.dialog.guide.UserGuideDialog;
import com.alsabex.selfcare.ui.fragment.NotificationFragment;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The notification inbox (#2002) with its content provider, push
 * messages, the in-app guide and the rating question.
 */
@RunWith(AppTestRunner.class)
public class NotificationsTest {

    /** The inbox lists the server's notifications and reading them marks them read there. */
    @Test
    public void inboxShowsTheServersNotificationsAndMarksThemRead() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, "81234567");
        Taps.openMenu(walker);
        Taps.tap(walker, "Notifications");
        // Waiting on one message is enough; the other two checks assume the whole list arrived in
        // the same response.
        Session.waitFor(walker, () -> walker.texts().contains("You have used 25% of your data."));
        assertTrue(walker.texts().contains("Welcome to Acme!"));
        assertTrue(walker.texts().contains("Your November bill is ready.")); // its colour attachment "#F00" does not parse
        walker.current().onBackPressed();
        // Read marks reach the server only after the inbox closes, so this polls until the
        // account's JSON holds no unread flag.
        Session.waitFor(walker, () -> !server.account("65", "81234567").contains("\"read\":false"));
        assertFalse(server.account("65", "81234567").contains("\"read\":false"));
    }

    /**
     * A push broadcast reaches GcmIntentService, which posts a system notification; tapping
     * it opens the launcher with "action_generic_text" and the home screen shows the inbox.
     */
    @Test
    public void pushMessageBecomesANotificationThatOpensTheInbox() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.signIn(walker, server, "81234567");
        Application app = RuntimeEnvironment.getApplication();
        // An entry for this app's own process at cached importance, set below as the only running
        // process, makes the app read as not in the foreground when the push arrives.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Data").putExtra("text", "You have used 50% of your data.").putExtra("mime_type", "data_warning"));
        // Lets the broadcast receiver run and start its service before the started-service queue
        // is read.
        walker.runFor(Duration.ofSeconds(1));
        Intent work = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service on its own, so the test builds
        // GcmIntentService and handles the same intent itself.
        Robolectric.buildService(GcmIntentService.class, work).create().get().onHandleWork(work);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The saved intent is what tapping the notification would send.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("action_generic_text", tap.getAction());
        walker.start(tap);
        Session.waitFor(walker, () -> walker.fragments().contains(NotificationFragment.class.getName()));
        // The inbox shows the server's list ("25%"), not the pushed text ("50%"), proving the tap
        // reloads from the server.
        Session.waitFor(walker, () -> walker.texts().contains("You have used 25% of your data."));
        assertTrue(walker.fragments().contains(NotificationFragment.class.getName()));
        assertTrue(walker.texts().contains("You have used 25% of your data."));
    }

    /** A promo code the server takes shows the promotion's guide over the promo code screen. */
    @Test
    public void promoCodeShowsThePromotionsGuide() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, "81234567");
        BonusTest.open(walker);
        Session.submitPromo(walker, "NEWYEAR1");
        Session.waitFor(walker, () -> walker.current() instanceof UserGuideDialog);
        assertTrue(walker.texts().contains("1 GB of bonus data has been added for this cycle."));
    }

    /**
     * The dashboard shows the account's guide screen; closing it stores its id, and the next
     * dashboard load asks without it and shows no guide.
     */
    @Test
    public void dashboardGuideShowsOnce() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.signIn(walker, server, "80000099");
        Session.waitFor(walker, () -> walker.current() instanceof UserGuideDialog && walker.texts().contains("See your data, calls and SMS on the dashboard."));
        assertTrue(walker.texts().contains("See your data, calls and SMS on the dashboard."));
        // Closing the guide is what stores its id for later requests.
        Taps.click(walker, R.id.base_dialog_close);
        walker.launch();
        // The first guide request came from the first load; at least two means the relaunched
        // dashboard has asked again.
        Session.waitFor(walker, () -> server.log().stream().filter(l -> l.contains("guide/screens")).count() >= 2);
        // Gives a guide dialog time to appear if the server still sent one, so the last check
        // proves it did not.
        walker.runFor(Duration.ofSeconds(4));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("guide/screens") && l.contains("ignore_ids=welcome")));
        assertTrue(walker.current() instanceof DashBoardActivity);
    }

    /** The dashboard's rating question takes a score and comment, the server keeps them, and the dialog thanks. */
    @Test
    public void ratingAnswerIsStoredAndThanked() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.signIn(walker, server, "80000099");
        Session.waitFor(walker, () -> rating() != null);
        Dialog rating = rating();
        // The submit button stays hidden until a score is picked.
        assertFalse(rating.findViewById(R.id.submit_button).isShown());
        Taps.click(walker, Taps.find(walker, "4")); // a radio button takes its own taps: Taps.tap would look for a listener above it
        Taps.type(walker, R.id.app_analytics_comment_box, "Slow data");
        Taps.click(walker, R.id.submit_button);
        TextView thanks = (TextView) rating.findViewById(R.id.thanks_rating_textview);
        // Both the stored submit action and the thank-you screen must show; either alone can come
        // first.
        Session.waitFor(walker, () -> Session.account(server, "80000099").toString().contains("\"action\":\"submit\"")
                && rating.findViewById(R.id.thank_you_screen).getVisibility() == View.VISIBLE);
        assertEquals("Thank you for your feedback.", Taps.shown(walker, thanks).getText().toString());
        assertFalse(rating.findViewById(R.id.rating_9).isShown());
        String answers = Session.account(server, "80000099").get("analytics_answers").toString();
        assertTrue(answers, answers.contains("\"action\":\"submit\"") && answers.contains("\"rating\":\"4\"") && answers.contains("Slow data"));
    }

    /** A rating prompt closed with its close button does not open again when the dashboard shows again. */
    @Test
    public void closedRatingPromptStaysClosed() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.signIn(walker, server, "80000099");
        Session.waitFor(walker, () -> rating() != null);
        Taps.click(walker, rating().findViewById(R.id.close_button));
        // Once the rating prompt closes, the guide dialog follows and must be closed too before
        // Settings can open.
        Session.waitFor(walker, () -> walker.current() instanceof UserGuideDialog);
        Taps.click(walker, R.id.base_dialog_close);
        Session.openSettings(walker, "Security");
        walker.current().onBackPressed();
        // Waits until server traffic settles, so a rating prompt reopened by the dashboard's
        // return would already be showing.
        Session.waitForQuiet(walker, server);
        assertNull(rating());
        String answers = Session.account(server, "80000099").get("analytics_answers").toString();
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
        // occurrences: one "view" action in the text gives two pieces, hence 1, meaning the prompt
        // was shown once.
        assertEquals(answers, 1, answers.split("\"action\":\"view\"", -1).length - 1);
    }

    /** The rating dialog shown last (the one taps reach). */
    private static Dialog rating() {
        // The latest dialog may already be dismissed, hence the showing check; only the rating
        // dialog has the rating_9 view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rating_9) != null ? dialog : null;
    }
}
