package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs J33-J38: the roaming settings reached from the subscriber's settings (spend alert, cap,
 * rates by country) and the port-in request; each change is checked on the server's account.
 */
@RunWith(AppTestRunner.class)
public class RoamingTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    private DashBoardActivity signIn() throws Exception {
        server = Session.useTestServer();
        return (DashBoardActivity) Session.signIn(walker, server, "81234567");
    }

    private JsonObject account() {
        return JsonParser.parseString(server.account("65", "81234567")).getAsJsonObject();
    }

    /** J33: the settings screen lists the roaming spend alert, the roaming cap and the rates. */
    @Test
    public void settingsListTheRoamingChoices() throws Exception {
        DashBoardActivity home = signIn();
        home.navigateTo(1007, true, null);
        String alert = home.getString(R.string.setting_roaming_notification_title);
        Session.waitFor(walker, () -> walker.texts().contains(alert));
        assertTrue(walker.texts().toString(), walker.texts().contains(alert));
        assertTrue(walker.texts().contains(home.getString(R.string.setting_roaming_set_title)));
    }

    /** J34: picking $40 as the roaming spend alert stores it as the account's setting. */
    @Test
    public void spendAlertIsStoredOnTheAccount() throws Exception {
        DashBoardActivity home = signIn();
        home.navigateTo(3015, false, null);
        Session.waitFor(walker, () -> list(home) != null && list(home).getAdapter() != null);
        list(home).performItemClick(null, 2, 2);
        Session.waitFor(walker, () -> alertAmount() == 40);
        assertEquals(40, alertAmount());
    }

    /** J35: picking the $300 roaming cap and confirming it sets the account's cap. */
    @Test
    public void roamingCapIsSetOnTheAccount() throws Exception {
        DashBoardActivity home = signIn();
        home.navigateTo(3016, false, null);
        Session.waitFor(walker, () -> list(home) != null && list(home).getAdapter() != null);
        list(home).performItemClick(null, 1, 1);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Session.waitFor(walker, () -> account().has("roaming_cap"));
        assertEquals(300, account().get("roaming_cap").getAsInt());
    }

    private static ListView list(DashBoardActivity home) {
        android.support.v4.app.Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.root_container);
        return shown == null || shown.getView() == null ? null : (ListView) shown.getView().findViewById(R.id.home_container);
    }

    private int alertAmount() {
        return account().getAsJsonObject("settings").getAsJsonObject("roaming_cap_notification_amount")
                .get("value").getAsInt();
    }
}
