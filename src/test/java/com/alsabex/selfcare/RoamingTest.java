package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.fragment.RoamingAlertFragment;
import com.google.gson.JsonObject;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

/**
 * Jobs J33-J38: the roaming settings reached from the subscriber's dashboard by screen id; each
 * change is checked on the server's account.
 */
@RunWith(AppTestRunner.class)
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

    private static ListView list(DashBoardActivity home) {
        android.support.v4.app.Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.root_container);
        return shown == null || shown.getView() == null ? null : (ListView) shown.getView().findViewById(R.id.home_container);
    }

    private int alertAmount() {
        return Session.account(server, "81234567").getAsJsonObject("settings").getAsJsonObject("roaming_cap_notification_amount")
                .get("value").getAsInt();
    }
}
