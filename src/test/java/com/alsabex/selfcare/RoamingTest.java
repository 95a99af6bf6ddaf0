package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.dialog.UserDOBValidateDialog;
import com.alsabex.selfcare.ui.widget.PasscodeInputView;
import com.alsabex.selfcare.ui.fragment.CountryRatesFragment;
import com.alsabex.selfcare.ui.fragment.RoamingAlertFragment;
import com.alsabex.selfcare.ui.fragment.RoamingCapFragment;
import com.google.gson.JsonObject;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs J33-J38: the roaming settings reached from the subscriber's dashboard by screen id; each
 * change is checked on the server's account.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class RoamingTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    private DashBoardActivity signIn() throws Exception {
        server = Session.useTestServer();
        return (DashBoardActivity) Session.signIn(walker, server, "81234567");
    }

    /** J34: picking $40 as the roaming spend alert stores it as the account's setting. */
    @Test
    public void spendAlertIsStoredOnTheAccount() throws Exception {
        DashBoardActivity home = signIn();
        home.navigateTo(3015, false, null);
        Session.waitFor(walker, () -> walker.fragments().contains(RoamingAlertFragment.class.getName())
                && list(home).getAdapter() != null);
        list(home).performItemClick(null, 2, 2);
        Session.waitFor(walker, () -> alertAmount() == 40);
        assertEquals(40, alertAmount());
    }

    /** J33: Settings (#1007) opens on the roaming section: spend alert with its amount, cap, rates. */
    @Test
    public void settingsShowTheRoamingSection() throws Exception {
        DashBoardActivity home = signIn();
        home.navigateTo(1007, false, null);
        Session.waitFor(walker, () -> walker.texts().contains("Roaming alerts"));
        List<String> texts = walker.texts();
        assertEquals(texts.indexOf("Roaming alerts") + 2, texts.indexOf("$50"));
        assertTrue(texts.containsAll(Arrays.asList("Roaming limit", "Rates")));
    }

    /** J35: lowering the roaming cap from the seeded $300 to $100 is confirmed and sent at once. */
    @Test
    public void loweringTheRoamingCapIsSentAtOnce() throws Exception {
        DashBoardActivity home = signIn();
        Session.waitFor(walker, () -> new UserPreferences(home).roamingCapSetSetting.getValueId() == 300);
        home.navigateTo(1007, false, null);
        Session.waitFor(walker, () -> walker.texts().contains("Roaming limit"));
        Taps.tap(walker, "Roaming limit");
        Session.waitFor(walker, () -> walker.fragments().contains(RoamingCapFragment.class.getName()));
        list(home).performItemClick(null, 0, 0);
        walker.runFor(Duration.ofSeconds(1));
        Taps.tap(walker, "Yes");
        Session.waitFor(walker, () -> roamingCap() == 100);
        assertEquals(100, roamingCap());
    }

    private int roamingCap() {
        return Session.account(server, "81234567").get("roaming_cap").getAsInt();
    }

    /** J36: the rates deep link lists the countries; picking Malaysia shows its roaming data rate. */
    @Test
    public void countryRatesFromTheDeepLink() throws Exception {
        DashBoardActivity home = signIn();
        home.onResult("https://deeplinks-release.example/settings-rates");
        Session.waitFor(walker, () -> walker.texts().contains("Malaysia"));
        ListView countries = list(home);
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i) != null && "Malaysia".equals(((CountryInfo) countries.getItemAtPosition(i)).countryName)) {
                countries.performItemClick(null, i, i);
            }
        }
        Session.waitFor(walker, () -> walker.fragments().contains(CountryRatesFragment.class.getName())
                && walker.texts().contains("Data (+60)"));
        assertTrue(walker.texts().toString(), walker.texts().contains("$ 0.05 /MB"));
    }

    private static ListView list(DashBoardActivity home) {
        android.support.v4.app.Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.root_container);
        return shown == null || shown.getView() == null ? null : (ListView) shown.getView().findViewById(R.id.home_container);
    }

    private int alertAmount() {
        return Session.account(server, "81234567").getAsJsonObject("settings").getAsJsonObject("roaming_cap_notification_amount")
                .get("value").getAsInt();
    }

    /** J35: raising the cap (none set, to $300) is sent only once the date of birth is validated. */
    @Test
    public void raisingTheRoamingCapWaitsForValidation() throws Exception {
        server = Session.useTestServer();
        DashBoardActivity home = (DashBoardActivity) Session.signIn(walker, server, "81110093");
        home.navigateTo(3016, false, null);
        Session.waitFor(walker, () -> walker.fragments().contains(RoamingCapFragment.class.getName()));
        list(home).performItemClick(null, 1, 1);
        walker.runFor(Duration.ofSeconds(1));
        Taps.tap(walker, "Yes");
        walker.runFor(Duration.ofSeconds(1));
        assertTrue(String.valueOf(walker.current()), walker.current() instanceof UserDOBValidateDialog);
        assertFalse(Session.account(server, "81110093").has("roaming_cap"));
        ((DatePicker) walker.current().findViewById(R.id.date_picker)).updateDate(1992, 7, 30);
        walker.current().findViewById(R.id.done_button).performClick();
        Session.waitFor(walker, () -> Session.account(server, "81110093").has("roaming_cap"));
        assertEquals(300, Session.account(server, "81110093").get("roaming_cap").getAsInt());
    }

    /** J35: the top cap ($600) is asked for by support e-mail after the passcode; nothing is sent to the cap API. */
    @Test
    public void topRoamingCapGoesBySupportEmailAfterThePasscode() throws Exception {
        DashBoardActivity home = signIn();
        home.navigateTo(3016, false, null);
        Session.waitFor(walker, () -> walker.fragments().contains(RoamingCapFragment.class.getName()));
        list(home).performItemClick(null, 2, 2);
        walker.runFor(Duration.ofSeconds(1));
        Taps.tap(walker, "Send email");
        walker.runFor(Duration.ofSeconds(1));
        PasscodeInputView input = walker.current().findViewById(R.id.passcode_input_view);
        for (int i = 0; i < 7; i++) {
            input.getEditTextItems().get(i).setText("8123456".substring(i, i + 1));
        }
        Session.waitFor(walker, () -> !walker.outside().isEmpty());
        Intent email = walker.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getDataString(), email.getDataString().contains("$600"));
        assertEquals(300, roamingCap());
    }

    /**
     * J37: a base-plan subscriber's first-run tour shows the five top roaming countries on its third
     * page. The pager moves by smooth scroll, which the draw pass carries on: each page turn draws a frame.
     */
    @Test
    public void firstRunTourShowsTheFiveRoamingCountries() throws Exception {
        server = Session.useTestServer();
        Session.signIn(walker, server, "80000091");
        Session.waitFor(walker, () -> walker.texts().contains("Welcome"));
        for (int page = 0; page < 2; page++) {
            walker.current().findViewById(R.id.onboarding_next_button).performClick();
            View root = walker.runFor(Duration.ofSeconds(1)).getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList("Roaming is off", "Malaysia", "Indonesia", "Thailand", "Australia", "United Kingdom")));
    }

    /** J24: Settings' roaming add-on row opens its options; the one picked and confirmed is held on the server. */
    @Test
    public void roamingOptionPickedFromTheSettingsRow() throws Exception {
        DashBoardActivity home = signIn();
        home.navigateTo(1007, false, null);
        Session.waitFor(walker, () -> Taps.find(walker, "Data roaming") != null);
        walker.runFor(Duration.ofSeconds(1));
        Taps.tap(walker, "Data roaming");
        Session.waitFor(walker, () -> Taps.find(walker, "Data, calls and SMS") != null);
        Taps.tap(walker, "Data, calls and SMS");
        walker.current().findViewById(R.id.dialog_button).performClick();
        Session.waitFor(walker, () -> Session.account(server, "81234567").toString().contains("roaming_all"));
        assertTrue(Session.account(server, "81234567").toString().contains("roaming_all"));
    }
}
