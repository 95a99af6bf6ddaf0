package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.CustomChatActivity;
import com.alsabex.selfcare.ui.activity.CustomRequestActivity;
import com.alsabex.selfcare.ui.dialog.CustomDialog;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The help hub, opened from the menu's Support row, and what it opens: FAQ, tickets,
 * messaging, the data-issue report and the speed test.
 */
@RunWith(AppTestRunner.class)
public class HelpTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    /** Signs in and opens the help hub from the menu's Support row. */
    private void openHelp() throws Exception {
        server = Session.useTestServer();
        Session.signIn(walker, server, "81234567");
        DashboardTest.openFromMenu(walker, "Support");
        Session.waitFor(walker, () -> Taps.find(walker, "Show all questions") != null);
    }

    @Test
    public void helpHubShowsTheChannelsTheServerTurnsOn() throws Exception {
        openHelp();
        Taps.scrollTo(walker, "Network");
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList("Email", "Network")));
        // The hub's own request on opening, a second after its rows show: the settings its channel rows read.
        Session.waitFor(walker, () -> server.log().stream().anyMatch(l -> l.contains("settings/option/list/get") && l.contains("help_show_email")));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("settings/option/list/get") && l.contains("help_show_email")));
        // The search's results take the hub's place, each shown.
        Taps.action(walker, R.id.search);
        EditText query = field("Search");
        Taps.type(walker, query, "roam");
        Taps.keyboardAction(walker, query, EditorInfo.IME_ACTION_SEARCH);
        Session.waitFor(walker, () -> Taps.find(walker, "Can I set a roaming cap?") != null);
        Taps.shown(walker, Taps.find(walker, "How do I roam?"));
        Taps.shown(walker, Taps.find(walker, "Can I set a roaming cap?"));
        assertTrue(walker.texts().toString(), Taps.find(walker, "Network") == null);
        // A search that finds nothing says so.
        Taps.type(walker, query, "karaoke");
        Taps.keyboardAction(walker, query, EditorInfo.IME_ACTION_SEARCH);
        Session.waitFor(walker, () -> Taps.find(walker, "No articles match your search.") != null);
        Taps.shown(walker, Taps.find(walker, "No articles match your search."));
        assertTrue(walker.texts().toString(), Taps.find(walker, "How do I roam?") == null);
    }

    @Test
    public void faqArticleOpensFromItsSection() throws Exception {
        openHelp();
        Taps.tapWhenShown(walker, "Show all questions");
        Taps.tapWhenShown(walker, "Your account");
        Taps.tapWhenShown(walker, "How do I change my e-mail address?");
        Session.waitFor(walker, () -> walker.current().getClass().getSimpleName().equals("ArticleDetailsActivity"));
        assertEquals("ArticleDetailsActivity", walker.current().getClass().getSimpleName());
        // The article's body reaches the screen's web view once the server has answered (Robolectric's draws nothing).
        WebView article = walker.current().findViewById(R.id.activity_article_details_webview);
        Session.waitFor(walker, () -> shadowOf(article).getLastLoadDataWithBaseURL() != null);
        assertTrue(server.log().toString(), server.log().toString().contains("/articles/900004"));
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("Go to Profile, E-mail, and enter the new address."));
    }

    /** The visitor's message reaches the chat server with the account's name and e-mail; the log shows it. */
    @Test
    public void liveChatSendsTheVisitorsMessageIntoTheLog() throws Exception {
        openHelp();
        Taps.tapWhenShown(walker, "Live chat");
        Session.waitFor(walker, () -> walker.current() instanceof CustomChatActivity);
        Taps.type(walker, field("Type a message"), "Is roaming on for Malaysia?");
        Taps.tap(walker, "Send");
        Session.waitFor(walker, () -> server.log().stream().anyMatch(l -> l.startsWith("chat message received")));
        assertTrue(server.log().toString(), server.log().stream().anyMatch(l -> l.startsWith("chat message received")
                && l.contains("Is roaming on for Malaysia?") && l.contains("Alex Tan") && l.contains("alex.tan@mail.example")));
        assertTrue(walker.current() instanceof CustomChatActivity);
    }

    /**
     * A request sent from the Email row's request screen (the e-mail is the account's, from the
     * identity the app gives) reaches the help desk as a ticket of the account.
     */
    @Test
    public void supportRequestBecomesATicketOfTheAccount() throws Exception {
        openHelp();
        Taps.tapWhenShown(walker, "Email");
        Session.waitFor(walker, () -> walker.current() instanceof CustomRequestActivity);
        Taps.type(walker, field("How can we help"), "My data stopped after the top-up");
        Taps.tap(walker, "Send");
        Session.waitFor(walker, () -> Session.account(server, "81234567").get("tickets").toString().contains("My data stopped after the top-up"));
        assertTrue(Session.account(server, "81234567").get("tickets").toString().contains("My data stopped after the top-up"));
        // The new ticket's row in the tickets list reads the time it was sent.
        walker.current().onBackPressed();
        Taps.tapWhenShown(walker, "Support tickets");
        Session.waitFor(walker, () -> walker.texts().contains("My data stopped after the top-up"));
        assertTrue(walker.texts().toString(), walker.texts().contains("Last update: 0 minutes ago"));
    }

    /** The shown field with this hint. */
    private EditText field(String hint) {
        return (EditText) Taps.scrollTo(walker, v -> v instanceof EditText && String.valueOf(((EditText) v).getHint()).startsWith(hint));
    }

    @Test
    public void ticketsListTheAccountsTicketsNewestFirst() throws Exception {
        openHelp();
        Taps.tapWhenShown(walker, "Support tickets");
        Session.waitFor(walker, () -> walker.texts().contains("Bill question"));
        assertTrue(walker.texts().indexOf("Bill question") < walker.texts().indexOf("Roaming in Malaysia"));
        // Each row reads its ticket's status, the help desk's "on-hold" too.
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList("Open", "On-hold", "Resolved")));
        // A ticket's row opens the request screen, which asks the help desk for the account's tickets.
        Taps.tap(walker, "Bill question");
        Session.waitFor(walker, () -> server.log().stream().anyMatch(l -> l.contains("requests.json?email=alex.tan%40mail.example")));
        assertTrue(walker.current() instanceof CustomRequestActivity);
        assertTrue(server.log().toString(), server.log().stream().anyMatch(l -> l.contains("requests.json?email=alex.tan%40mail.example")));
    }

    /** Tickets asked for just before the user leaves with Home show once the user comes back. */
    @Test
    public void ticketsAskedForBeforeHomeShowOnReturn() throws Exception {
        openHelp();
        Taps.shown(walker, Taps.scrollTo(walker, R.id.support_fragment_list_header_view_see_support_tickets)).performClick();
        walker.pressHome();
        Session.waitForQuiet(walker, server);
        walker.returnFromRecents();
        Session.waitFor(walker, () -> walker.texts().contains("Bill question"));
        assertTrue(walker.texts().toString(), walker.texts().contains("Bill question"));
    }

    /** The speed test measures latency, download and upload against the speed-test host. */
    @Test
    public void speedTestMeasuresAgainstTheTestHost() throws Exception {
        openHelp();
        Taps.tapWhenShown(walker, "Network");
        Taps.click(walker, R.id.start_button);
        Session.waitFor(walker, () -> server.log().stream().anyMatch(l -> l.contains("upload of")));
        // Each phase runs 8 s of transfer; on a loaded machine the upload takes longer than one wait.
        for (int i = 0; i < 3 && !walker.texts().contains("Done"); i++) {
            Session.waitFor(walker, () -> walker.texts().contains("Done"));
        }
        for (String text : Arrays.asList("Latency", "Download", "Upload", "Send results")) {
            assertTrue(text + " in " + walker.texts(), Taps.find(walker, text) != null);
        }
        assertEquals(0f, walker.current().findViewById(R.id.test_progress_info_text).getAlpha(), 0f);
        // Send results asks first; its Confirm mails the results to the support address.
        Taps.tap(walker, "Send results");
        assertTrue(walker.current() instanceof CustomDialog && walker.texts().contains("Network test"));
        assertFalse(walker.texts().contains(walker.current().getString(R.string.app_name)));
        Taps.tap(walker, "Confirm");
        Session.waitFor(walker, () -> !walker.outside().isEmpty());
        Intent mail = walker.outside().get(walker.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * The data-problem report, answered step by step with a place indoors, a time range and a
     * speed test attached, is mailed to the support address with every answer given before the
     * speed test.
     */
    @Test
    public void dataReportIsMailedToTheSupportAddress() throws Exception {
        openHelp();
        Taps.tapWhenShown(walker, "Report a data issue");
        Taps.tapWhenShown(walker, "Yes");
        Taps.tapWhenShown(walker, "Next");
        Taps.tapWhenShown(walker, "Connection drops now and then");
        // Indoors asks for the place on a screen of its own, whose OK brings back the form showing it.
        Taps.tapWhenShown(walker, "Indoors");
        Taps.type(walker, field("Where indoors"), "Orchard mall");
        Taps.tap(walker, "OK");
        Taps.scrollTo(walker, "Orchard mall");
        for (String answer : Arrays.asList("In a vehicle", "Upper floor", "At certain times")) {
            Taps.tapWhenShown(walker, answer);
        }
        // Each time field opens a time picker, at 7:00 for the start and 22:00 for the end.
        View times = (View) Taps.scrollTo(walker, "When does it happen?").getParent();
        Taps.click(walker, times.findViewById(R.id.cc_report_data_base_view_time_from));
        Taps.tap(walker, "OK");
        Taps.click(walker, times.findViewById(R.id.cc_report_data_base_view_time_to));
        Taps.tap(walker, "OK");
        Taps.tapWhenShown(walker, "For a few days");
        Taps.tapWhenShown(walker, "Some sites and apps");
        Taps.type(walker, field("For example a messaging"), "Video calls");
        Taps.tapWhenShown(walker, "Attach speed test");
        Taps.click(walker, R.id.start_button);
        Session.waitFor(walker, () -> server.log().stream().anyMatch(l -> l.contains("upload of")));
        Session.waitFor(walker, () -> walker.texts().contains("Done"));
        Taps.tap(walker, "Attach speed test");
        // Back on the report, the answers given before the speed test still show.
        Taps.scrollTo(walker, "Submit");
        assertEquals("Video calls", field("For example a messaging").getText().toString());
        Taps.tapWhenShown(walker, "Submit");
        Intent mail = walker.outside().get(walker.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Issue: Drops\nIndoor/Outdoor: In a vehicle\nFloor: Upper floor\nTime: 7:00 AM to 10:00 PM\n"
                + "Problem since: For a few days\nApps/Websites: Video calls\nSpeedtest: Yes\n"));
        assertTrue(text, text.contains("*** Location ***\nLocation: Orchard mall\n"));
        assertTrue(text, text.contains("*** Network ***"));
        // The data left that the home showed.
        assertTrue(text, text.contains("Remaining data: 14.5 GB"));
    }

    /** "No" to "Does the problem still happen?" ends on the done screen, which says so. */
    @Test
    public void dataReportAnsweredNoEndsOnTheDoneScreen() throws Exception {
        openHelp();
        Taps.tapWhenShown(walker, "Report a data issue");
        Taps.scrollTo(walker, "Does the problem still happen?");
        Taps.click(walker, Taps.scrollTo(walker, v -> v instanceof TextView && "No".equals(((TextView) v).getText().toString())));
        Taps.tapWhenShown(walker, "Next");
        Session.waitFor(walker, () -> Taps.find(walker, walker.current().getString(R.string.report_data_fragment_done_title)) != null);
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList(
                walker.current().getString(R.string.report_data_fragment_done_title), walker.current().getString(R.string.ok))));
    }

    /** WhatsApp support puts the server's support number in the contacts, then opens WhatsApp. */
    @Test
    public void whatsAppAddsTheSupportContactThenOpensWhatsApp() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        openHelp();
        Taps.tapWhenShown(walker, "Messaging");
        List<ContentProviderOperation> added = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        assertEquals("+6580001234", added.get(2).resolveValueBackReferences(new ContentProviderResult[] {
                new ContentProviderResult(ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendPath("1").build())}, 1)
                .getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        Taps.tap(walker, "OK");
        Intent open = walker.outside().get(walker.outside().size() - 1);
        assertEquals("com.whatsapp", open.getPackage());
        assertEquals(Intent.ACTION_SEND, open.getAction());
    }
}
