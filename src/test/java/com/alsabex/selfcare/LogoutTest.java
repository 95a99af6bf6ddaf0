/*
 * Drives the whole logout flow against the test operator server: sign in, open Settings, tap Log
 * out and confirm, then check that the app lands on the splash activity, that the server logged a
 * deactivate request and that the local registration flag is cleared. The second test first
 * registers the same number from another device with a raw HTTP POST. It then relaunches the app
 * and checks that the resulting 403 surfaces as invalid-user messages, never as no-connection
 * ones, and that logout still completes from that state.
 */
package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.activity.SplashAnimationActivity;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * From the subscriber home, Settings → Log out → Yes deactivates the registration on the
 * server and takes the app back to the intro.
 */
@RunWith(AppTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromSettingsDeactivatesAndReturnsToTheIntro() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        // The cast holds because the test expects sign-in of this number to end on the dashboard;
        // a different landing screen fails here with a ClassCastException.
        DashBoardActivity home = (DashBoardActivity) Session.signIn(walker, server, "81234567");
        // Opens Settings scrolled to the logout row; the label comes from the resource, so the
        // test keeps working if the wording changes.
        Session.openSettings(walker, home.getString(R.string.setting_logout));
        Taps.tap(walker, home.getString(R.string.setting_logout));
        Taps.tap(walker, "Yes");

        // Logout finishes asynchronously, so the test waits for the splash screen; the assertion
        // after it fails the test if the wait timed out instead.
        Session.waitFor(walker, () -> walker.current() instanceof SplashAnimationActivity);
        assertEquals(SplashAnimationActivity.class, walker.current().getClass());
        assertTrue(server.log().stream().anyMatch(line -> line.contains("registration/deactivate/")));
        assertFalse(CredentialsPreferences.getInstance().isRegistered());
    }

    /** The number registered on another phone (403s): Log out still reaches the intro. */
    @Test
    public void logoutAfterTheNumberIsRegisteredOnAnotherPhoneReturnsToTheIntro() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.signIn(walker, server, "81234567");
        // The other phone registers the number by its SIM.
        HttpURLConnection other = (HttpURLConnection) new URL(
                "https://test.acme.example:6443/api/v3/registration/register/").openConnection();
        // Setting doOutput makes the connection send the body below as a POST.
        other.setDoOutput(true);
        other.getOutputStream().write("version_key=1&device_id=other&sim_id=8965010000000000017".getBytes("UTF-8"));
        // Reading the response code sends the request; 200 means the server accepted the second
        // device, so the app's own registration is now stale.
        assertEquals(200, other.getResponseCode());

        // Opened again from the launcher: the refresh's 403 tells of the invalid user, not of the connection.
        Activity home = walker.launch();
        String noConnection = home.getString(R.string.dialog_error_message_no_connection);
        String invalidUserMessage = home.getString(R.string.dialog_error_message_user_invalid);
        // Waits for either outcome, so a wrong no-connection message ends the wait at once instead
        // of running to the timeout; the two assertions then tell which one appeared.
        Session.waitFor(walker, () -> walker.texts().contains(noConnection) || Taps.find(walker, invalidUserMessage) != null);
        assertFalse(walker.texts().contains(noConnection));
        assertTrue(Taps.find(walker, invalidUserMessage) != null);
        Taps.tap(walker, "OK");
        // A screen loaded next tells of the invalid user too.
        DashboardTest.openFromMenu(walker, "Usage timeline");
        // A loaded screen shows a header string, not the dialog message, for the same condition.
        String invalidUser = home.getString(R.string.dialog_error_message_user_invalid_header);
        Session.waitFor(walker, () -> walker.texts().contains(invalidUser));
        assertTrue(walker.texts().contains(invalidUser));
        assertFalse(walker.texts().contains(home.getString(R.string.data_loading_error_no_internet_message_title)));
        // Returns to the dashboard so that Settings can be opened from it as in the first test.
        walker.current().onBackPressed();
        Session.openSettings(walker, home.getString(R.string.setting_logout));
        Taps.tap(walker, home.getString(R.string.setting_logout));
        Taps.tap(walker, "Yes");
        Session.waitFor(walker, () -> walker.current() instanceof SplashAnimationActivity);
        assertTrue(walker.current() instanceof SplashAnimationActivity && !CredentialsPreferences.getInstance().isRegistered());
    }
}
