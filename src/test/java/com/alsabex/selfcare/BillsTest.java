package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.dialog.PayOutstandingBillsDialog;
import com.alsabex.selfcare.ui.fragment.BillHistoryFragment;
import com.alsabex.selfcare.ui.fragment.BillsTimelineFragment;
import com.alsabex.selfcare.ui.fragment.CreditCardWarningFragment;
import com.google.gson.JsonObject;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/**
 * Jobs J15-J21: the bills timeline, the full bill history, paying a credit-cap bill and the
 * outstanding bills, and the card on file, from the subscriber home.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class BillsTest {

    /** Signs in and opens the menu's Usage timeline row. */
    private static ScreenWalker timeline(String number) throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, number);
        DashboardTest.openFromMenu(walker, "Usage timeline");
        Session.waitFor(walker, () -> walker.texts().contains("Bill history"));
        return walker;
    }

    /** J15: the Usage timeline row shows the account's bills; the running cycle is no bill owed. */
    @Test
    public void timelineShowsTheBillsOfTheAccount() throws Exception {
        ScreenWalker walker = timeline("81234567");
        assertTrue(walker.fragments().contains(BillsTimelineFragment.class.getName()));
        assertTrue(walker.texts().containsAll(Arrays.asList("Usage timeline", "Bill of 2026-12", "Unpaid - $ 30.00",
                "Bill of 2026-11", "$ 40.00", "$ 30.00")));
        assertFalse(walker.texts().contains("$ 60.00"));
    }

    /** J16: the timeline's Show all bills opens the full history with every bill. */
    @Test
    public void showAllBillsListsEveryBill() throws Exception {
        ScreenWalker walker = timeline("81234567");
        Taps.tap(walker, "Show all bills");
        Session.waitFor(walker, () -> walker.texts().contains("Bill of 2026-09"));
        assertTrue(walker.fragments().contains(BillHistoryFragment.class.getName()));
        assertTrue(walker.texts().containsAll(Arrays.asList("Bill of 2026-12", "Bill of 2026-11", "Bill of 2026-10", "Bill of 2026-09")));
    }

    /** J18: charges reaching the credit cap show the Pay now card; paying settles them on the card. */
    @Test
    public void payNowPaysTheChargesOverTheCreditCap() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, "80000094");
        Session.waitFor(walker, () -> walker.texts().contains("$ 21.50"));
        Taps.tap(walker, "Pay now");
        assertTrue(walker.texts().contains("Pay $ 21.50 with the card ending in **** ****** *0005?"));
        walker.current().findViewById(R.id.dialog_button).performClick();
        Session.waitFor(walker, () -> Session.account(server, "80000094").has("payments")
                && Session.account(server, "80000094").getAsJsonArray("payments").size() > 0);
        JsonObject payment = Session.account(server, "80000094").getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("credit_cap", payment.get("kind").getAsString());
        assertEquals(21.5, payment.get("amount").getAsDouble(), 0.001);
    }

    /** J19: the outstanding bills card pays the picked bill with the card on file. */
    @Test
    public void payOutstandingPaysThePickedBill() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, "81234567");
        Session.waitFor(walker, () -> walker.texts().contains("You have outstanding bills."));
        assertTrue(walker.texts().contains("$ 30.00"));
        Taps.tap(walker, "Pay now");
        assertTrue(walker.current() instanceof PayOutstandingBillsDialog);
        assertTrue(walker.texts().containsAll(Arrays.asList("Bill of 2026-12", "$ 30.00")));
        walker.current().findViewById(R.id.dialog_paynow_creditcap_listitem_pay_button).performClick();
        Session.waitFor(walker, () -> Session.account(server, "81234567").has("payments")
                && Session.account(server, "81234567").getAsJsonArray("payments").size() > 0);
        JsonObject bill = Session.account(server, "81234567").getAsJsonArray("bills").get(3).getAsJsonObject();
        assertEquals("B-100017-2612", bill.get("id").getAsString());
        assertEquals(30.0, bill.get("paid_amount").getAsDouble(), 0.001);
    }

    /** J21: the outstanding card's Later opens the card screen (#2004) holding the card on file. */
    @Test
    public void cardScreenShowsTheCardOnFile() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, "81234567");
        Session.waitFor(walker, () -> walker.texts().contains("Later"));
        Taps.tap(walker, "Later");
        walker.runFor(Duration.ofSeconds(3));
        assertTrue(walker.fragments().contains(CreditCardWarningFragment.class.getName()));
        TextView card = (TextView) walker.current().findViewById(R.id.fragment_update_credit_card_warning_card_number_label);
        assertEquals("**** **** **** 4242", card.getText().toString());
    }
}
