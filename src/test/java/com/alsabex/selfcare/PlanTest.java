package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import operatorserver.OperatorServer;

import org.junit.Test;
import java.time.Duration;
import org.junit.runner.RunWith;

/**
 * Jobs J22-J27: buying boosts and add-ons and changing the plan from the subscriber's dashboard;
 * each purchase is checked on the server's account.
 */
@RunWith(AppTestRunner.class)
public class PlanTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    private DashBoardActivity signIn() throws Exception {
        server = Session.useTestServer();
        return (DashBoardActivity) Session.signIn(walker, server, "81234567");
    }

    private JsonObject account() {
        return JsonParser.parseString(server.account("65", "81234567")).getAsJsonObject();
    }

    /** J22: buying the first boost on the dashboard's boost card adds it to the account. */
    @Test
    public void boostBoughtFromTheDashboardCard() throws Exception {
        DashBoardActivity home = signIn();
        int bought = topups();
        Session.waitFor(walker, () -> boostList(home) != null && boostList(home).getChildCount() > 0);
        boostList(home).getChildAt(0).findViewById(R.id.boost_data_btn_container).performClick();
        Activity dialog = walker.runFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.dialog_button).performClick();
        Session.waitFor(walker, dialog::isFinishing);
        assertTrue(dialog.isFinishing());
        assertEquals(bought + 1, topups());
    }

    private int topups() {
        return account().getAsJsonObject("addons").getAsJsonArray("topup").size();
    }

    private static RecyclerView boostList(Activity home) {
        return (RecyclerView) find(home.getWindow().getDecorView(), R.id.dashboard_boost_card_list);
    }

    private static View find(View root, int id) {
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
