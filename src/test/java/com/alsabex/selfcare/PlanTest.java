package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs J22-J27: data boosts, the plan and its add-ons, bought from the subscriber's dashboard and
 * its screens; each change is checked on the server's account and on screen.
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

    /** J22: the dashboard's boost card sells a boost; the free boost the account holds pays for it. */
    @Test
    public void boostCardBuysABoost() throws Exception {
        DashBoardActivity home = signIn();
        Session.waitFor(walker, () -> {
            android.widget.ListView cards = (android.widget.ListView) home.findViewById(R.id.root_container)
                    .findViewById(R.id.home_container);
            RecyclerView list = (RecyclerView) home.findViewById(R.id.dashboard_boost_card_list);
            if (list == null) {
                cards.setSelection(cards.getLastVisiblePosition() + 1 < cards.getCount() ? cards.getLastVisiblePosition() : 0);
            }
            return list != null && list.getChildCount() > 0;
        });
        RecyclerView boosts = (RecyclerView) home.findViewById(R.id.dashboard_boost_card_list);
        boosts.getChildAt(0).findViewById(R.id.boost_data_btn_container).performClick();
        Session.waitFor(walker, () -> walker.current() instanceof CommonActionDialog);
        walker.current().findViewById(R.id.dialog_button).performClick();
        Session.waitFor(walker, () -> account().getAsJsonObject("addons").getAsJsonArray("topup").size() > 0);

        JsonObject bought = account().getAsJsonObject("addons").getAsJsonArray("topup").get(0).getAsJsonObject();
        assertEquals("boost_1gb", bought.get("id").getAsString());
        assertEquals(0, account().getAsJsonArray("free_boosts").size());
        assertTrue(walker.texts().toString(), walker.texts().size() > 0);
    }
}
