/*
 * Drives the app's registration flow end to end against a test operator server, with each test
 * starting its own server through Session.useTestServer and its own ScreenWalker to launch, tap
 * and wait on screens. The number typed decides where the server's answer leads: the PIN screen,
 * the SIM-inactive screen, the invalid-number dialog or the port-in dialog. Results are checked on
 * screen and on the server, through lastPin and the server's log. Session.waitFor follows each
 * action, so the looper runs until the expected screen or server state appears.
 */
package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.dialog.CustomDialog;
import com.alsabex.selfcare.ui.dialog.NonCirclesUserDialog;
import com.alsabex.selfcare.ui.fragment.intro.SimInactiveFragment;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A subscriber registers the number, types the PIN the server sent, and
 * reaches the dashboard; the number rule and the server's registration errors as the registration
 * screen handles them; a resent PIN; the country search.
 */
@RunWith(AppTestRunner.class)
public class RegistrationTest {

    @Test
    public void subscriberRegistersWithThePinAndReachesTheDashboard() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        // Session.signIn returns the activity it ends on, so registration counts as done only if
        // that activity is the dashboard.
        assertEquals(DashBoardActivity.class, Session.signIn(walker, server, "81234567").getClass());
    }

    @Test
    public void nextAndTheBarsOkAreEnabledOnlyForEightToThirteenDigits() throws Exception {
        Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        walker.launch();
        walker.runFor(Duration.ofSeconds(5));
        Taps.click(walker, R.id.get_started_layout_button);
        // The button is looked up once and its enabled state is read after each typing, since the
        // same view stays on screen.
        View next = walker.current().findViewById(R.id.fragment_intro_registration_next_button);

        // "9123 456" has seven digits, one below the minimum, so Next stays disabled.
        Taps.type(walker, R.id.fragment_intro_registration_number_edit, "9123 456");
        assertFalse(next.isEnabled());
        // The bar's OK follows the same rule: a user can't tap it.
        assertThrows(AssertionError.class, () -> Taps.action(walker, R.id.logo_text));
        // Eight digits, with the space not counted, is the lowest length that enables Next.
        Taps.type(walker, R.id.fragment_intro_registration_number_edit, "9123 4567");
        assertTrue(next.isEnabled());
        // Fourteen digits is one above the top of the range, so Next is disabled again.
        Taps.type(walker, R.id.fragment_intro_registration_number_edit, "91234567890123");
        assertFalse(next.isEnabled());
    }

    @Test
    public void okInTheBarSendsTheNumber() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        walker.launch();
        walker.runFor(Duration.ofSeconds(5));
        Taps.click(walker, R.id.get_started_layout_button);
        Taps.type(walker, R.id.fragment_intro_registration_number_edit, "8111 0093");
        // The bar's OK sends the number without Next; the test passes once the PIN field shows and
        // the server holds a PIN for the number.
        Taps.action(walker, R.id.logo_text);
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.fragment_intro_registration_auth_number_edit) != null);
        assertTrue(server.lastPin("65", "81110093") != null);
    }

    @Test
    public void inactiveSimShowsTheSimInactiveScreen() throws Exception {
        Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.enterNumber(walker, "80000067");
        Session.waitFor(walker, () -> walker.fragments().contains(SimInactiveFragment.class.getName()));
        assertTrue(walker.texts().contains(walker.current().getString(R.string.sim_inactive_message)));
        Taps.click(walker, R.id.email_us);
        // The email-us link leaves the app, so exactly one outside intent is recorded.
        assertEquals(1, walker.outside().size());
    }

    @Test
    public void unknownNumberOpensTheInvalidNumberDialog() throws Exception {
        Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.enterNumber(walker, "80000069");
        Session.waitFor(walker, () -> walker.current() instanceof NonCirclesUserDialog);
        assertTrue(walker.texts().contains(walker.current().getString(R.string.non_circle_user_tips)));
        Taps.tap(walker, "Visit our website");
        // No browser here: the link says so.
        assertEquals(walker.current().getString(R.string.circles_webpage_no_browser_installed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portInNumberOffersTheTemporaryNumberAndRegistersIt() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.enterNumber(walker, "80000093");
        Session.waitFor(walker, () -> walker.current() instanceof CustomDialog);
        assertTrue(walker.texts().contains("Port-in in progress"));

        // The secondary button takes the offered temporary number, so the PIN is expected for
        // 81110093, not for the 80000093 that was typed.
        Taps.click(walker, R.id.dialog_button_secondary);
        Session.waitFor(walker, () -> server.lastPin("65", "81110093") != null);
        assertTrue(server.lastPin("65", "81110093") != null);
    }

    /** The PIN screen's 60-second window is read from the clock the looper advances. */
    @Test
    @Config(instrumentedPackages = "com.alsabex.selfcare.ui.fragment.intro")
    public void resentPinSignsIn() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Activity registration = Session.enterNumber(walker, "81234567");
        // The resend view exists only once the PIN screen is up, so both conditions are awaited
        // before the clock is moved.
        Session.waitFor(walker, () -> server.lastPin("65", "81234567") != null
                && registration.findViewById(R.id.fragment_intro_registration_auth_resend) != null);
        // Sixty-one seconds puts the clock just past the 60-second window, so the resend link
        // takes the tap.
        walker.runFor(Duration.ofSeconds(61));

        // The count is taken before the tap so the wait below sees exactly one new PIN line, e.g.
        // 1 before and 2 after.
        long sent = pinsSent(server);
        Taps.click(walker, R.id.fragment_intro_registration_auth_resend);
        Session.waitFor(walker, () -> pinsSent(server) == sent + 1);
        assertEquals(sent + 1, pinsSent(server));
        // lastPin now returns the resent PIN, and typing it submits it.
        Taps.type(walker, R.id.fragment_intro_registration_auth_number_edit, server.lastPin("65", "81234567"));
        Session.waitFor(walker, () -> walker.current() != registration);
        // After the activity changes, two more seconds let the flow settle on the dashboard that
        // runFor returns.
        assertEquals(DashBoardActivity.class, walker.runFor(Duration.ofSeconds(2)).getClass());
    }

    /** The rates link lists all countries (#5001); the search narrows them to the one looked for. */
    @Test
    public void ratesLinkListsTheCountriesAndTheSearchNarrowsThem() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.signIn(walker, server, "81234567");
        // The rates link, tapped outside the app, opens it through the launcher activity's link filter.
        Session.openLink(walker, "https://deeplinks-release.example/settings-rates");
        Session.waitFor(walker, () -> walker.texts().contains("Malaysia"));
        // Opens the search action in the rates list's bar.
        Taps.action(walker, R.id.search);
        Taps.type(walker, R.id.search_src_text, "aus");
        // Malaysia disappearing shows the "aus" filter has applied, and Australia must remain.
        Session.waitFor(walker, () -> !walker.texts().contains("Malaysia"));
        assertTrue(walker.texts().contains("Australia"));
        Taps.type(walker, R.id.search_src_text, "united");
        Session.waitFor(walker, () -> walker.texts().contains("United Kingdom"));
        assertTrue(walker.texts().contains("United Kingdom"));
    }

    private static long pinsSent(OperatorServer server) {
        // Counts the server log's lines that begin with "PIN "; resentPinSignsIn reads this before
        // and after the resend.
        return server.log().stream().filter(line -> line.startsWith("PIN ")).count();
    }
}
