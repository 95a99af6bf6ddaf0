package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.dialog.UpdateRoamingSettingsDialog;
import com.alsabex.selfcare.ui.dialog.UserPasscodeValidateDialog;
import com.google.gson.JsonObject;

import operatorserver.OperatorServer;

import org.junit.Test;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import org.junit.runner.RunWith;

/**
 * Buying boosts and add-ons and changing the plan from the subscriber's dashboard;
 * each purchase is checked on the server's account.
 */
@RunWith(AppTestRunner.class)
public class PlanTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    /** Signs the number in on the dashboard. */
    private DashBoardActivity home(String number) throws Exception {
        server = Session.useTestServer();
        return (DashBoardActivity) DashboardTest.home(walker, server, number);
    }

    /** Signs 81234567 in and opens the customise screen from the menu. */
    private DashBoardActivity openCustomise() throws Exception {
        return openCustomise("81234567");
    }

    /** Signs the number in and opens the customise screen from the menu. */
    private DashBoardActivity openCustomise(String number) throws Exception {
        DashBoardActivity home = home(number);
        DashboardTest.openFromMenu(walker, "Customise plan");
        Session.waitFor(walker, () -> customizeList(home) != null && customizeList(home).getAdapter() != null);
        walker.runFor(Duration.ofSeconds(1));
        return home;
    }

    /** Buying the first boost on the dashboard's boost card adds it to the account. */
    @Test
    public void boostBoughtFromTheDashboardCard() throws Exception {
        DashBoardActivity home = home("81234567");
        int bought = topups();
        tapFirstBoost(home);
        Activity dialog = walker.current();
        Taps.click(walker, R.id.dialog_button);
        Session.waitFor(walker, dialog::isFinishing);
        assertTrue(dialog.isFinishing());
        assertEquals(bought + 1, topups());
    }

    /** With Security's "Buy boosts" protection switched on, a boost is bought only after the ID digits. */
    @Test
    public void protectedBoostAsksForTheIdDigits() throws Exception {
        DashBoardActivity home = home("81234567");
        int bought = topups();
        Session.protect(walker, server, "Buy boosts", "security_boost_enabled");
        tapFirstBoost(home);
        Taps.click(walker, R.id.dialog_button);
        // The purchase waits for the ID digits.
        assertTrue(String.valueOf(walker.current()), walker.current() instanceof UserPasscodeValidateDialog);
        Taps.passcode(walker, "8123456");
        Session.waitFor(walker, () -> topups() == bought + 1);
        assertEquals(bought + 1, topups());
    }

    /** An account on hold gets the hold's message instead of the boost purchase, and nothing is bought. */
    @Test
    public void boostPurchaseIsHeldForAnAccountOnHold() throws Exception {
        Activity home = home("80000092");
        tapFirstBoost(home);
        assertTrue(walker.texts().toString(), walker.texts().contains("Purchases are on hold until the overdue bill is paid."));
        assertEquals(0, Session.account(server, "80000092").getAsJsonObject("addons").getAsJsonArray("topup").size());
    }

    /** A Circles Zero subscriber without a card adds one from a boost's dialog; the card page is asked for with that boost's id and amount. */
    @Test
    public void boostWithoutACardAddsTheCardForThatBoost() throws Exception {
        tapFirstBoost(home("80000095"));
        Taps.click(walker, R.id.cc_dialog_boost_special_button_nocard_view);
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.validate_button) != null
                && walker.current().findViewById(R.id.validate_button).isShown());
        Taps.click(walker, R.id.validate_button);
        WebView page = (WebView) walker.current().findViewById(R.id.web_view);
        Session.waitFor(walker, () -> shadowOf(page).getLastLoadedUrl() != null);
        // Robolectric's WebView loads nothing: the test loads the card page as it would.
        new URL(shadowOf(page).getLastLoadedUrl()).openStream().close();
        JsonObject update = Session.account(server, "80000095").getAsJsonArray("card_updates").get(0).getAsJsonObject();
        assertEquals(1.0, update.get("amount").getAsDouble(), 0.001);
    }

    /** Moving the base data slider to a larger pack and confirming subscribes that pack on the server. */
    @Test
    public void planCustomisedWithTheDataSlider() throws Exception {
        DashBoardActivity home = openCustomise();
        SeekBar bar = (SeekBar) Taps.scrollTo(walker, R.id.customize_plan_seekbar);
        drag(bar, bar.getProgress() + bar.getMax() / 2);
        walker.runFor(Duration.ofSeconds(1));
        Taps.click(walker, home.findViewById(R.id.plan_confirm_button));
        Taps.click(walker, R.id.dialog_button);
        Taps.passcode(walker, "8123456");
        Session.waitFor(walker, () -> Session.account(server, "81234567").getAsJsonObject("addons").getAsJsonObject("extra").has("data"));
        assertTrue(Session.account(server, "81234567").getAsJsonObject("addons").getAsJsonObject("extra").has("data"));
    }

    /** An account without a bill yet opens customise on its plan's monthly price, each slider's amount on the screen. */
    @Test
    public void customiseShowsThePlanPriceBeforeTheFirstBill() throws Exception {
        ListView list = customizeList(openCustomise("80000090"));
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList("20.0 GB", "$ 28.00", "0 Added")));
        for (int i = 0; i < list.getChildCount(); i++) {
            View label = list.getChildAt(i).findViewById(R.id.seekbar_data_info);
            assertTrue(label == null || label.getX() >= 0);
        }
    }

    /** The switch of a held add-on on the customise screen offers to unsubscribe it; confirming drops it on the server. */
    @Test
    public void heldAddonUnsubscribedWithItsSwitch() throws Exception {
        openCustomise();
        Taps.tap(walker, "Plus");
        View row = Taps.scrollTo(walker, "Caller ID");
        while (row.findViewById(R.id.addon_subscribe_button) == null) {
            row = (View) row.getParent();
        }
        Taps.touch(walker, row.findViewById(R.id.addon_subscribe_button));
        assertTrue(walker.texts().toString(), walker.texts().contains("Unsubscribe"));
        Taps.click(walker, R.id.dialog_button);
        Taps.passcode(walker, "8123456");
        Session.waitFor(walker, () -> Session.account(server, "81234567").getAsJsonObject("addons").getAsJsonArray("general").size() == 0);
        assertEquals(0, Session.account(server, "81234567").getAsJsonObject("addons").getAsJsonArray("general").size());
    }

    /** A sub-add-on picked from its group on the customise screen is held inside that group on the server. */
    @Test
    public void subAddonPickedFromItsGroup() throws Exception {
        openCustomise();
        Taps.tap(walker, "Plus");
        Taps.scrollTo(walker, "Plus packs");
        Taps.touch(walker, "Plus packs");
        walker.runFor(Duration.ofSeconds(1));
        Taps.touch(walker, "Video pack");
        Taps.click(walker, R.id.dialog_button);
        Taps.passcode(walker, "8123456");
        Session.waitFor(walker, () -> Session.account(server, "81234567").toString().contains("plus_video"));
        JsonObject plus = Session.account(server, "81234567").getAsJsonObject("addons").getAsJsonArray("general").get(1).getAsJsonObject();
        assertEquals("plus_video", plus.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
    }

    /** A Circles Switch subscriber upgrades early from the dashboard banner after the passcode check; the server moves the plan from the port-in's activation date and the dashboard drops the banner. */
    @Test
    public void circlesSwitchEarlyUpgradeFromTheBanner() throws Exception {
        Activity home = home("80000097");
        Taps.click(walker, home.findViewById(R.id.dashboard_circles_plan_info_card_layout_positive));
        Session.waitFor(walker, () -> Taps.find(walker, "Your number +65 91230097") != null);
        Taps.click(walker, R.id.cc_earlyupgrade_fragment_positive_button);
        Taps.passcode(walker, "7345680");
        Session.waitFor(walker, () -> Session.account(server, "80000097").has("plan_start_date"));
        assertEquals("base", Session.account(server, "80000097").get("plan").getAsString());
        Session.waitFor(walker, () -> Taps.find(walker, "20.0 GB") != null && Taps.find(walker, "Upgrade to Switch plan") == null);
        assertEquals(null, Taps.find(walker, "Upgrade to Switch plan"));
    }

    /** A Circles Zero subscriber with a card on file upgrades from the dashboard banner; the server moves the account to the base plan and the home starts anew on the new plan's tour. */
    @Test
    public void circlesZeroUpgradeFromTheBanner() throws Exception {
        Activity home = home("81110093");
        Taps.click(walker, home.findViewById(R.id.dashboard_circles_plan_info_card_layout_positive));
        Session.waitFor(walker, () -> walker.texts().contains("Move to the Base plan"));
        Taps.click(walker, R.id.cc_circleszero_upgrade_button);
        Session.waitFor(walker, () -> "base".equals(Session.account(server, "81110093").get("plan").getAsString()));
        assertEquals("base", Session.account(server, "81110093").get("plan").getAsString());
        Session.waitFor(walker, () -> walker.texts().contains("Welcome to your new plan"));
        assertTrue(walker.texts().toString(), walker.current() != home && walker.texts().contains("Welcome to your new plan"));
    }

    /** A Circles Switch subscriber cancels the scheduled port-in from Settings' Circles Switch row (#3020); the server drops the request. */
    @Test
    public void circlesSwitchPortInCancelledFromSettings() throws Exception {
        home("80000097");
        Session.openSettings(walker, "Cancel switch");
        Taps.touch(walker, "Cancel switch");
        Session.waitFor(walker, () -> Taps.find(walker, "Cancel") != null);
        Taps.tap(walker, "Cancel");
        Session.waitFor(walker, () -> !Session.account(server, "80000097").has("port_in"));
        assertFalse(Session.account(server, "80000097").has("port_in"));
    }

    /** The Talk screen from the menu subscribes a talk add-on; the server holds it. */
    @Test
    public void talkAddonSubscribedFromTheTalkScreen() throws Exception {
        openTalk("81234567");
        assertEquals(Arrays.asList("Talk"), Taps.bars(walker));
        Taps.tap(walker, "Subscribe");
        Taps.click(walker, R.id.dialog_button);
        Taps.passcode(walker, "8123456");
        Session.waitFor(walker, () -> Session.account(server, "81234567").toString().contains("gentwo_number"));
        assertTrue(Session.account(server, "81234567").getAsJsonObject("addons").getAsJsonArray("gentwo_general").toString().contains("gentwo_number"));
    }

    /** A talk credit top-up bought on the Talk screen is held on the account. */
    @Test
    public void talkCreditToppedUpFromTheTalkScreen() throws Exception {
        openTalk("81234567");
        Taps.click(walker, Taps.scrollTo(walker, "$ 5.00"));
        Taps.click(walker, R.id.dialog_button);
        Session.waitFor(walker, () -> Session.account(server, "81234567").toString().contains("gentwo_credit_5"));
        assertTrue(Session.account(server, "81234567").getAsJsonObject("addons").getAsJsonArray("gentwo_topup").toString().contains("gentwo_credit_5"));
    }

    /** Without the talk app, Subscribe offers to install it and opens its store page instead of subscribing. */
    @Test
    public void talkAddonAsksToInstallTheAppFirst() throws Exception {
        openTalk("80000094");
        Taps.tap(walker, "Subscribe");
        Taps.tap(walker, "INSTALL");
        assertEquals("market://details?id=com.alsabex.talk", walker.outside().get(walker.outside().size() - 1).getDataString());
        assertFalse(Session.account(server, "80000094").toString().contains("gentwo_number"));
    }

    /** Touches the slider and lifts the finger at the given progress, as a user's drag ends. */
    private static void drag(SeekBar bar, int progress) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** Signs the number in and opens the Talk screen from the menu once its add-ons are shown. */
    private void openTalk(String number) throws Exception {
        home(number);
        DashboardTest.openFromMenu(walker, "Talk");
        Session.waitFor(walker, () -> Taps.find(walker, "Subscribe") != null);
    }

    private static ListView customizeList(DashBoardActivity home) {
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("CustomizePlanFragment");
        return shown == null || shown.getView() == null ? null : (ListView) shown.getView().findViewById(R.id.home_container);
    }

    private int topups() {
        return Session.account(server, "81234567").getAsJsonObject("addons").getAsJsonArray("topup").size();
    }

    /** Scrolls the dashboard to its boost card and taps the first boost. */
    private void tapFirstBoost(Activity home) {
        Taps.scrollTo(walker, "+");
        Taps.click(walker, boostList(home).getChildAt(0).findViewById(R.id.boost_data_btn_container));
    }

    private static RecyclerView boostList(Activity home) {
        return (RecyclerView) home.findViewById(R.id.dashboard_boost_card_list);
    }

    /** A messaging passport, priced once (no discount), bought on the customise screen opens the roaming dialog; the roaming option picked from its list is held beside the dated passport, the dialog closes and the dashboard shows the passport card. */
    @Test
    public void passportBoughtAndRoamingPickedFromItsDialog() throws Exception {
        DashBoardActivity home = openCustomise();
        Taps.tap(walker, "Plus");
        Taps.scrollTo(walker, "Messaging passport");
        Taps.touch(walker, "Messaging passport");
        assertEquals(walker.texts().toString(), 1, Collections.frequency(walker.texts(), "$ 1.00"));
        Taps.tap(walker, "Asia");
        Taps.click(walker, R.id.dialog_button);
        Taps.passcode(walker, "8123456");
        Session.waitFor(walker, () -> walker.current() instanceof UpdateRoamingSettingsDialog);
        Activity dialog = walker.current();
        Taps.click(walker, R.id.cc_dialog_update_roaming_settings_roaming);
        assertEquals(Arrays.asList("Data roaming"), Taps.bars(walker));
        Taps.touch(walker, "Data, calls and SMS");
        Taps.click(walker, R.id.dialog_button);
        Taps.passcode(walker, "8123456");
        Session.waitFor(walker, () -> Session.account(server, "81234567").toString().contains("roaming_all"));
        String held = Session.account(server, "81234567").getAsJsonObject("addons").getAsJsonArray("general").toString();
        assertTrue(held.contains("passport_asia_3d") && held.contains("expiry_date") && held.contains("roaming_all"));
        Session.waitFor(walker, dialog::isFinishing);
        assertTrue(dialog.isFinishing());
        home.onBackPressed();
        Session.waitFor(walker, () -> home.findViewById(R.id.dashboard_roaming_whatsapp_passport_card_layout_days) != null);
        assertTrue(home.findViewById(R.id.dashboard_roaming_whatsapp_passport_card_layout_days) != null);
    }
}
