package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.BillPDFViewActivity;
import com.alsabex.selfcare.ui.dialog.PayOutstandingBillsDialog;
import com.alsabex.selfcare.ui.fragment.BillHistoryFragment;
import com.alsabex.selfcare.ui.fragment.BillsTimelineFragment;
import com.alsabex.selfcare.ui.fragment.CreditCardWarningFragment;
import com.alsabex.selfcare.ui.fragment.DashboardFragment;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonObject;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bills timeline, the full bill history, paying a credit-cap bill and the
 * outstanding bills, and the card on file, from the subscriber home.
 */
@RunWith(AppTestRunner.class)
public class BillsTest {

    /** Signs in and opens the menu's Usage timeline row. */
    private static ScreenWalker timeline(OperatorServer server, String number) throws Exception {
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, number);
        DashboardTest.openFromMenu(walker, "Usage timeline");
        return walker;
    }

    /**
     * The Usage timeline row shows the account's bills, the unpaid one not told as charged;
     * a bill's Resend asks first, then mails it to the account's address and says so.
     */
    @Test
    public void timelineShowsTheBillsOfTheAccount() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = timeline(server, "81234567");
        Taps.scrollTo(walker, "Unpaid - $ 30.00");
        assertTrue(walker.fragments().contains(BillsTimelineFragment.class.getName()));
        assertTrue(walker.texts().containsAll(Arrays.asList("Bill of 2026-12", "Unpaid - $ 30.00")));
        assertEquals(Arrays.asList("Usage timeline"), Taps.bars(walker));
        assertFalse(walker.texts().stream().anyMatch(text -> text.contains("was charged")));
        Taps.scrollTo(walker, "Resend bill");
        Taps.tap(walker, "Resend bill");
        assertTrue(walker.texts().containsAll(Arrays.asList("Resend bill", "Send this bill to your email again?", "No", "Yes")));
        Taps.tap(walker, "Yes");
        Session.waitFor(walker, () -> server.log().stream().anyMatch(line -> line.endsWith(" sent to alex.tan@mail.example")));
        assertTrue(server.log().stream().anyMatch(line -> line.startsWith("bill B-100017-2612 of ")
                && line.endsWith(" sent to alex.tan@mail.example")));
        Session.waitFor(walker, () -> Taps.find(walker, "Your bill has been sent to your email.") != null);
        assertNotNull(Taps.find(walker, "Your bill has been sent to your email."));
    }

    /** The timeline's bill notice (charged, next bill or processing, by the date) opens the help article on bills. */
    @Test
    public void billNoticeOpensTheBillArticle() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = timeline(server, "80000094");
        Taps.click(walker, Taps.scrollTo(walker, R.id.bill_page_notice_cardview_button));
        Session.waitFor(walker, () -> Taps.find(walker, "How do I read my bill?") != null);
        assertNotNull(Taps.find(walker, "How do I read my bill?"));
    }

    /** Before the first bill, the timeline tells when it reaches the account's e-mail: the days from the cycle's end. */
    @Test
    public void firstBillNoticeTellsWhenTheBillIsSent() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = timeline(server, "80000092");
        Taps.scrollTo(walker, "Your first bill reaches raj.kumar@mail.example from");
        assertTrue(walker.texts().contains("View first bill"));
    }

    /** The timeline's Show all bills opens the full history; a bill's View bill shows its PDF. */
    @Test
    public void showAllBillsListsEveryBill() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = timeline(server, "81234567");
        Taps.scrollTo(walker, "Show all bills");
        Taps.tap(walker, "Show all bills");
        Session.waitFor(walker, () -> walker.texts().contains("Bill of 2026-10"));
        assertTrue(walker.fragments().contains(BillHistoryFragment.class.getName()));
        assertTrue(walker.texts().containsAll(Arrays.asList("Bill of 2026-12", "Unpaid - $ 30.00", "Bill of 2026-11", "$ 40.00", "Paid")));
        Taps.tap(walker, "View bill");
        Session.waitFor(walker, () -> walker.current() instanceof BillPDFViewActivity);
        assertTrue(walker.current() instanceof BillPDFViewActivity);
        assertEquals(Arrays.asList("View bill"), Taps.bars(walker));
        String pdf = new Scanner(new File(walker.current().getFilesDir(), "bill_file.pdf"), "ISO-8859-1").useDelimiter("\\A").next();
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Bill B-100017-2612)"));
        View root = walker.current().findViewById(android.R.id.content);
        PDFView view = (PDFView) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(1);
        assertEquals(1, view.getPageCount());
        // Back from the bill and the history: the timeline shows its bills again.
        walker.current().onBackPressed();
        Session.waitFor(walker, () -> !(walker.current() instanceof BillPDFViewActivity));
        walker.current().onBackPressed();
        Taps.scrollTo(walker, "Show all bills");
    }

    /** Charges reaching the credit cap show the Pay now card; paying settles them on the card. */
    @Test
    public void payNowPaysTheChargesOverTheCreditCap() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, "80000094");
        Session.waitFor(walker, () -> walker.texts().contains("$ 21.50"));
        Taps.tap(walker, "Pay now");
        assertTrue(walker.texts().contains("Pay $ 21.50 with the card ending in **** ****** *0005?"));
        Taps.click(walker, R.id.dialog_button);
        Session.waitFor(walker, () -> Session.account(server, "80000094").has("payments")
                && Session.account(server, "80000094").getAsJsonArray("payments").size() > 0);
        JsonObject payment = Session.account(server, "80000094").getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("credit_cap", payment.get("kind").getAsString());
        assertEquals(21.5, payment.get("amount").getAsDouble(), 0.001);
    }

    /** The outstanding bills card pays the picked bill with the card on file; closed, the dashboard has no outstanding bills. */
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
        Taps.click(walker, R.id.dialog_paynow_creditcap_listitem_pay_button);
        Session.waitFor(walker, () -> Session.account(server, "81234567").has("payments")
                && Session.account(server, "81234567").getAsJsonArray("payments").size() > 0);
        JsonObject bill = Session.account(server, "81234567").getAsJsonArray("bills").get(3).getAsJsonObject();
        assertEquals("B-100017-2612", bill.get("id").getAsString());
        assertEquals(30.0, bill.get("paid_amount").getAsDouble(), 0.001);
        Taps.tap(walker, "OK");
        Taps.click(walker, R.id.base_dialog_close);
        Session.waitFor(walker, () -> !walker.texts().contains("You have outstanding bills."));
        assertFalse(walker.texts().contains("You have outstanding bills."));
    }

    /**
     * The outstanding card's Later opens the card screen (#2004) holding the card on file; its
     * update loads the card page, whose form puts the new card on the account, and the app shows
     * the result it catches and goes back.
     */
    @Test
    public void cardPageUpdatesTheCardOnFile() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = cardPage(server, "4111111111111111");
        Session.waitFor(walker, () -> Taps.find(walker, "Your card has been updated.") != null);
        assertNotNull(Taps.find(walker, "Your card has been updated."));
        assertTrue(walker.fragments().contains(DashboardFragment.class.getName()));
        assertEquals("1111", Session.account(server, "81234567").getAsJsonObject("profile").getAsJsonObject("credit_card")
                .get("last_four_digits").getAsString());
    }

    /** A card number that fails the check is refused; the app shows the gateway's reason and keeps the card. */
    @Test
    public void cardPageRefusesAnInvalidNumber() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = cardPage(server, "4111111111111112");
        Session.waitFor(walker, () -> Taps.find(walker, "The card number is not valid.") != null);
        assertNotNull(Taps.find(walker, "Update failed"));
        assertEquals("4242", Session.account(server, "81234567").getAsJsonObject("profile").getAsJsonObject("credit_card")
                .get("last_four_digits").getAsString());
    }

    /** From the outstanding card's Later to the card page, whose form is sent with the card number. */
    private static ScreenWalker cardPage(OperatorServer server, String number) throws Exception {
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, "81234567");
        Session.waitFor(walker, () -> walker.texts().contains("Later"));
        Taps.tap(walker, "Later");
        // The card screen fades in once the profile refresh it asks for has answered.
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.validate_button) != null
                && walker.current().findViewById(R.id.validate_button).isShown());
        assertTrue(walker.fragments().contains(CreditCardWarningFragment.class.getName()));
        TextView card = (TextView) walker.current().findViewById(R.id.fragment_update_credit_card_warning_card_number_label);
        assertEquals("**** **** **** 4242", card.getText().toString());
        assertEquals("Update credit card", ((TextView) walker.current().findViewById(R.id.validate_button)).getText().toString());
        Taps.click(walker, R.id.validate_button);
        WebView page = (WebView) walker.current().findViewById(R.id.web_view);
        Session.waitFor(walker, () -> shadowOf(page).getLastLoadedUrl() != null);
        // Robolectric's WebView loads nothing: the test loads the pages and fills the form as it would.
        String form = load(shadowOf(page).getLastLoadedUrl());
        StringBuilder submit = new StringBuilder(match(form, "action=\"([^\"]+)\"")).append("?card_number=").append(number)
                .append("&expiry=12/30");
        for (Matcher hidden = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form); hidden.find(); ) {
            submit.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        WebViewClient browser = shadowOf(page).getWebViewClient();
        assertFalse(browser.shouldOverrideUrlLoading(page, submit.toString()));
        assertTrue(browser.shouldOverrideUrlLoading(page, match(load(submit.toString()), "url=([^\"]+)\"")));
        return walker;
    }

    /** A page of the card form as the WebView would load it (the gateway is served by the replacement server too). */
    private static String load(String url) throws Exception {
        URLConnection page = new URL(url.replace("checkout.wirecard.com", "test.acme.example")).openConnection();
        return new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static String match(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }
}
