package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.dialog.UserDOBValidateDialog;
import com.alsabex.selfcare.ui.fragment.CountryRatesFragment;
import com.alsabex.selfcare.ui.fragment.RoamingCapFragment;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The roaming settings reached from the subscriber's menu (Settings) and the
 * first-run tour; each change is checked on the server's account.
 */
@RunWith(AppTestRunner.class)
public class RoamingTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    /** Signs the number in and opens the menu's Settings once its roaming rows show. */
    private void openSettings(String number) throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, number);
        Session.openSettings(walker, "Roaming limit");
        walker.runFor(Duration.ofSeconds(1));
    }

    /** Opens Settings' Roaming limit row. */
    private void openCap(String number) throws Exception {
        openSettings(number);
        Taps.touch(walker, "Roaming limit");
        Session.waitFor(walker, () -> walker.fragments().contains(RoamingCapFragment.class.getName()));
    }

    /** Whether the amount's row in the alert or cap list shows its check mark. */
    private boolean marked(String amount) {
        ImageView check = ((View) Taps.find(walker, amount).getParent()).findViewById(R.id.check);
        return check.getVisibility() == View.VISIBLE && check.getDrawable() != null;
    }

    /** Picking $40 as the roaming spend alert stores it as the account's setting and marks its row. */
    @Test
    public void spendAlertIsStoredOnTheAccount() throws Exception {
        openSettings("81234567");
        Taps.touch(walker, "Roaming alerts");
        Session.waitFor(walker, () -> Taps.find(walker, "$40") != null);
        Taps.tap(walker, "$40");
        Session.waitFor(walker, () -> alertAmount("81234567") == 40);
        assertEquals(40, alertAmount("81234567"));
        assertTrue(marked("$40"));
    }

    /** Settings open on the roaming section: spend alert with its amount, cap, rates; the boost card row tells it always shows. */
    @Test
    public void settingsShowTheRoamingSection() throws Exception {
        openSettings("81234567");
        List<String> texts = walker.texts();
        assertEquals(texts.toString(), texts.indexOf("Roaming alerts") + 2, texts.indexOf("$50"));
        assertEquals("Roaming limit", Taps.scrollTo(walker, "Roaming limit").getText().toString());
        assertEquals("Rates", Taps.scrollTo(walker, "Rates").getText().toString());
        assertEquals("The boost card is always shown.", Taps.scrollTo(walker, "The boost card").getText().toString());
    }

    /** The cap list marks the seeded $300; lowering it to $100 is confirmed and sent at once. */
    @Test
    public void loweringTheRoamingCapIsSentAtOnce() throws Exception {
        openCap("81234567");
        assertTrue(marked("$300"));
        Taps.tap(walker, "$100");
        Taps.tap(walker, "Yes");
        Session.waitFor(walker, () -> roamingCap("81234567") == 100);
        assertEquals(100, roamingCap("81234567"));
    }

    /** For a Circles Switch account a tapped cap changes nothing; the screen goes back. */
    @Test
    public void circlesSwitchCapGoesBack() throws Exception {
        openCap("80000094");
        Taps.tap(walker, "$100");
        walker.runFor(Duration.ofSeconds(1));
        assertFalse(walker.fragments().toString(), walker.fragments().contains(RoamingCapFragment.class.getName()));
        assertFalse(Session.account(server, "80000094").has("roaming_cap"));
    }

    /**
     * Settings' Rates row lists the countries; Malaysia, picked from the search, shows its
     * roaming data rate, and Back shows the top list with its title and More countries again.
     */
    @Test
    public void countryRatesFromTheList() throws Exception {
        openSettings("81234567");
        Taps.touch(walker, "Rates");
        Session.waitFor(walker, () -> Taps.find(walker, "Malaysia") != null);
        Taps.action(walker, R.id.search);
        Taps.type(walker, R.id.search_src_text, "malay");
        // The footer goes at the first letter; the list narrows once the search's results arrive.
        Session.waitFor(walker, () -> Taps.find(walker, "Indonesia") == null);
        assertTrue(walker.texts().toString(), Taps.find(walker, "Indonesia") == null && Taps.find(walker, "More countries") == null);
        Taps.shown(walker, Taps.find(walker, "Malaysia"));
        Taps.tap(walker, "Malaysia");
        Session.waitFor(walker, () -> walker.fragments().contains(CountryRatesFragment.class.getName())
                && walker.texts().contains("Data (+60)"));
        assertTrue(walker.texts().toString(), walker.texts().contains("$ 0.05 /MB"));
        walker.current().onBackPressed();
        Session.waitForQuiet(walker, server);
        Taps.scrollTo(walker, "More countries");
        Taps.scrollTo(walker, "Top countries");
        assertNull(walker.texts().toString(), Taps.find(walker, "United Kingdom"));
    }

    private int roamingCap(String number) {
        return Session.account(server, number).get("roaming_cap").getAsInt();
    }

    private int alertAmount(String number) {
        return Session.account(server, number).getAsJsonObject("settings").getAsJsonObject("roaming_cap_notification_amount")
                .get("value").getAsInt();
    }

    /**
     * Raising the cap (none set, to $300) is sent only once the date of birth is validated.
     * The date is set on the picker as a user's spin ends (no tool taps a picker).
     */
    @Test
    public void raisingTheRoamingCapWaitsForValidation() throws Exception {
        openCap("80000092");
        Taps.tap(walker, "$300");
        Taps.tap(walker, "Yes");
        assertTrue(String.valueOf(walker.current()), walker.current() instanceof UserDOBValidateDialog);
        assertFalse(Session.account(server, "80000092").has("roaming_cap"));
        Taps.shown(walker, (DatePicker) walker.current().findViewById(R.id.date_picker)).updateDate(1988, 1, 20);
        Taps.click(walker, R.id.done_button);
        Session.waitFor(walker, () -> Session.account(server, "80000092").has("roaming_cap"));
        assertEquals(300, roamingCap("80000092"));
    }

    /** The top cap ($600) is asked for by support e-mail after the passcode; nothing is sent to the cap API. */
    @Test
    public void topRoamingCapGoesBySupportEmailAfterThePasscode() throws Exception {
        openCap("81234567");
        Taps.tap(walker, "$600");
        Taps.tap(walker, "Send email");
        Taps.passcode(walker, "8123456");
        Session.waitFor(walker, () -> !walker.outside().isEmpty());
        Intent email = walker.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getDataString(), email.getDataString().contains("$600"));
        assertEquals(300, roamingCap("81234567"));
    }

    /**
     * A base-plan subscriber's first-run tour shows the five top roaming countries on its third
     * page and the live chat on its last. The pager moves by smooth scroll, which the draw pass carries on: each page turn draws a frame.
     */
    @Test
    public void firstRunTourShowsTheFiveRoamingCountries() throws Exception {
        server = Session.useTestServer();
        Session.signIn(walker, server, "80000091");
        Session.waitFor(walker, () -> walker.texts().contains("Welcome"));
        for (int page = 0; page < 4; page++) {
            Taps.click(walker, R.id.onboarding_next_button);
            View root = walker.current().getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            walker.runFor(Duration.ofSeconds(1));
            if (page == 1) {
                assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList("Roaming is off", "Malaysia", "Indonesia", "Thailand", "Australia", "United Kingdom")));
            }
        }
        assertTrue(walker.texts().toString(), walker.texts().contains("Chat with us here if you need help."));
    }

    /** Settings' roaming add-on row opens its options; the one picked and confirmed is held on the server. */
    @Test
    public void roamingOptionPickedFromTheSettingsRow() throws Exception {
        openSettings("81234567");
        Session.waitFor(walker, () -> Taps.find(walker, "Data roaming") != null);
        Taps.touch(walker, "Data roaming");
        Session.waitFor(walker, () -> Taps.find(walker, "Data, calls and SMS") != null);
        Taps.touch(walker, "Data, calls and SMS");
        Taps.click(walker, R.id.dialog_button);
        // The account's plan changes are protected: the ID digits first.
        Taps.passcode(walker, "8123456");
        Session.waitFor(walker, () -> Session.account(server, "81234567").toString().contains("roaming_all"));
        assertTrue(Session.account(server, "81234567").toString().contains("roaming_all"));
    }
}
