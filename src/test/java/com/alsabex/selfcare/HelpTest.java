package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.ContactsContract;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Jobs J61-J68: the help hub, opened from the menu's Support row, and what it opens: FAQ, tickets,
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

    /** Waits for the text, scrolling the screen's list to it as a user would, then taps it. */
    private void tapWhenShown(String text) {
        Session.waitFor(walker, () -> Taps.find(walker, text) != null || scrolledTo(text));
        Taps.tap(walker, text);
    }

    private boolean scrolledTo(String text) {
        android.view.View screen = ((android.support.v4.app.FragmentActivity) walker.current()).getSupportFragmentManager().findFragmentById(R.id.root_container) == null
                ? walker.current().getWindow().getDecorView()
                : ((android.support.v4.app.FragmentActivity) walker.current()).getSupportFragmentManager().findFragmentById(R.id.root_container).getView();
        android.widget.ListView list = first(screen, android.widget.ListView.class);
        for (int i = 0; list != null && i < list.getCount() && Taps.find(walker, text) == null; i++) {
            list.setSelection(i);
            walker.runFor(java.time.Duration.ofMillis(100));
        }
        return Taps.find(walker, text) != null;
    }

    /** The first shown view of the type under the view, or null. */
    private static <T extends android.view.View> T first(android.view.View view, Class<T> type) {
        return first(view, type, "");
    }

    /** The first shown view of the type under the view whose hint starts with the text, or null. */
    private static <T extends android.view.View> T first(android.view.View view, Class<T> type, String hint) {
        if (type.isInstance(view) && view.isShown()
                && (hint.isEmpty() || String.valueOf(((android.widget.TextView) view).getHint()).startsWith(hint))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = first(((android.view.ViewGroup) view).getChildAt(i), type, hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void helpHubShowsTheChannelsTheServerTurnsOn() throws Exception {
        openHelp();
        scrolledTo("Network");
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList("Email", "Network")));
        // The hub's own request on opening: the settings its channel rows read.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("settings/option/list/get") && l.contains("help_show_email")));
        // The search's results take the hub's place, each shown.
        Taps.action(walker, R.id.search);
        android.widget.EditText query = first(walker.current().getWindow().getDecorView(), android.widget.EditText.class, "Search");
        Taps.type(walker, query, "roam");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Session.waitFor(walker, () -> Taps.find(walker, "Can I set a roaming cap?") != null);
        Taps.shown(walker, Taps.find(walker, "How do I roam?"));
        Taps.shown(walker, Taps.find(walker, "Can I set a roaming cap?"));
        assertTrue(walker.texts().toString(), Taps.find(walker, "Network") == null);
        // A search that finds nothing says so.
        Taps.type(walker, query, "karaoke");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Session.waitFor(walker, () -> Taps.find(walker, "No articles match your search.") != null);
        Taps.shown(walker, Taps.find(walker, "No articles match your search."));
        assertTrue(walker.texts().toString(), Taps.find(walker, "How do I roam?") == null);
    }

    @Test
    public void faqArticleOpensFromItsSection() throws Exception {
        openHelp();
        tapWhenShown("Show all questions");
        tapWhenShown("Your account");
        tapWhenShown("How do I change my e-mail address?");
        Session.waitFor(walker, () -> walker.current().getClass().getSimpleName().equals("ArticleDetailsActivity"));
        assertEquals("ArticleDetailsActivity", walker.current().getClass().getSimpleName());
        assertTrue(server.log().toString(), server.log().toString().contains("/articles/900004"));
    }

    /** Opens the hub's row, waits for the screen it starts and returns the screen's first field. */
    private android.widget.EditText fieldOf(String row, String screen) throws Exception {
        openHelp();
        tapWhenShown(row);
        Session.waitFor(walker, () -> walker.current().getClass().getSimpleName().equals(screen));
        return first(walker.current().getWindow().getDecorView(), android.widget.EditText.class);
    }

    /** J63: the visitor's message reaches the chat server with the account's name and e-mail; the log shows it. */
    @Test
    public void liveChatSendsTheVisitorsMessageIntoTheLog() throws Exception {
        Taps.type(walker, fieldOf("Live chat", "CustomChatActivity"), "Is roaming on for Malaysia?");
        Taps.tap(walker, "Send");
        Session.waitFor(walker, () -> Taps.find(walker, "You: Is roaming on for Malaysia?") != null);
        assertTrue(server.log().toString(), server.log().stream().anyMatch(l -> l.startsWith("chat message received")
                && l.contains("Is roaming on for Malaysia?") && l.contains("Alex Tan") && l.contains("alex.tan@mail.example")));
        assertTrue(walker.texts().toString(), Taps.find(walker, "You: Is roaming on for Malaysia?") != null);
    }

    /** J64: a request sent from the e-mail row's request screen becomes a ticket of the account. */
    @Test
    public void supportRequestBecomesATicketOfTheAccount() throws Exception {
        Taps.type(walker, fieldOf("Email", "CustomRequestActivity"), "My data stopped after the top-up");
        Taps.tap(walker, "Send");
        Session.waitFor(walker, () -> Taps.find(walker, "Your request was sent.") != null);
        assertTrue(Session.account(server, "81234567").get("tickets").toString().contains("My data stopped after the top-up"));
        // The new ticket's row in the tickets list reads the time it was sent.
        walker.current().onBackPressed();
        tapWhenShown("Support tickets");
        Session.waitFor(walker, () -> walker.texts().contains("My data stopped after the top-up"));
        assertTrue(walker.texts().toString(), walker.texts().contains("Last update: 0 minutes ago"));
    }

    @Test
    public void ticketsListTheAccountsTicketsNewestFirst() throws Exception {
        openHelp();
        tapWhenShown("Support tickets");
        Session.waitFor(walker, () -> walker.texts().contains("Bill question"));
        assertTrue(walker.texts().indexOf("Bill question") < walker.texts().indexOf("Roaming in Malaysia"));
        // A ticket's row opens the request screen, which shows the account's tickets with their messages.
        Taps.tap(walker, "Bill question");
        Session.waitFor(walker, () -> walker.texts().toString().contains("Bill question (open)\nWhat is the IDD charge?"));
        assertTrue(walker.texts().toString(), walker.texts().toString().contains("Bill question (open)\nWhat is the IDD charge?"));
    }

    /** J68: the speed test measures latency, download and upload against the speed-test host. */
    @Test
    public void speedTestMeasuresAgainstTheTestHost() throws Exception {
        openHelp();
        tapWhenShown("Network");
        Taps.click(walker, R.id.start_button);
        Session.waitFor(walker, () -> server.log().stream().anyMatch(l -> l.contains("upload of")));
        Session.waitFor(walker, () -> walker.texts().contains("Done"));
        for (String text : Arrays.asList("Latency", "Download", "Upload", "Send results")) {
            assertTrue(text + " in " + walker.texts(), Taps.find(walker, text) != null);
        }
        assertEquals(0f, walker.current().findViewById(R.id.test_progress_info_text).getAlpha(), 0f);
        // Send results asks first; its Confirm mails the results to the support address.
        Taps.tap(walker, "Send results");
        assertTrue(walker.texts().toString(), walker.texts().contains("Network test"));
        Taps.tap(walker, "Confirm");
        Session.waitFor(walker, () -> !walker.outside().isEmpty());
        Intent mail = walker.outside().get(walker.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * J67: the data-problem report, answered step by step with a time range and a speed test
     * attached, is mailed to the support address with every answer given before the speed test.
     */
    @Test
    public void dataReportIsMailedToTheSupportAddress() throws Exception {
        openHelp();
        tapWhenShown("Report a data issue");
        tapWhenShown("Yes");
        tapWhenShown("Next");
        for (String answer : Arrays.asList("Connection drops now and then", "Outdoors", "In a vehicle", "Upper floor",
                "At certain times")) {
            tapWhenShown(answer);
        }
        // Each time field opens a time picker, at 7:00 for the start and 22:00 for the end.
        android.view.View times = (android.view.View) Taps.find(walker, "When does it happen?").getParent();
        Taps.click(walker, times.findViewById(R.id.cc_report_data_base_view_time_from));
        Taps.tap(walker, "OK");
        Taps.click(walker, times.findViewById(R.id.cc_report_data_base_view_time_to));
        Taps.tap(walker, "OK");
        tapWhenShown("For a few days");
        tapWhenShown("Some sites and apps");
        Taps.type(walker, first(walker.current().getWindow().getDecorView(), android.widget.EditText.class, "For example a messaging"), "Video calls");
        tapWhenShown("Attach speed test");
        Taps.click(walker, R.id.start_button);
        Session.waitFor(walker, () -> server.log().stream().anyMatch(l -> l.contains("upload of")));
        Session.waitFor(walker, () -> walker.texts().contains("Done"));
        Taps.tap(walker, "Attach speed test");
        // Back on the report, the answers given before the speed test still show.
        Session.waitFor(walker, () -> Taps.find(walker, "Submit") != null);
        assertEquals("Video calls", first(walker.current().getWindow().getDecorView(), android.widget.EditText.class, "For example a messaging").getText().toString());
        tapWhenShown("Submit");
        Intent mail = walker.outside().get(walker.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Issue: Drops\nIndoor/Outdoor: In a vehicle\nFloor: Upper floor\nTime: 7:00 AM to 10:00 PM\n"
                + "Problem since: For a few days\nApps/Websites: Video calls\nSpeedtest: Yes\n"));
        assertTrue(text, text.contains("*** Network ***"));
        // The data left that the home showed.
        assertTrue(text, text.contains("Remaining data: 14.5 GB"));
    }

    /** J67: "No" to "Does the problem still happen?" ends on the done screen, which says so. */
    @Test
    public void dataReportAnsweredNoEndsOnTheDoneScreen() throws Exception {
        openHelp();
        tapWhenShown("Report a data issue");
        Session.waitFor(walker, () -> scrolledTo("Does the problem still happen?") && exactly(walker.current().getWindow().getDecorView(), "No") != null);
        Taps.click(walker, exactly(walker.current().getWindow().getDecorView(), "No"));
        tapWhenShown("Next");
        Session.waitFor(walker, () -> Taps.find(walker, walker.current().getString(R.string.report_data_fragment_done_title)) != null);
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList(
                walker.current().getString(R.string.report_data_fragment_done_title), walker.current().getString(R.string.ok))));
    }

    /** The shown view whose text is the text, or null. */
    private static android.view.View exactly(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = exactly(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** J66: WhatsApp support puts the server's support number in the contacts, then opens WhatsApp. */
    @Test
    public void whatsAppAddsTheSupportContactThenOpensWhatsApp() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        openHelp();
        tapWhenShown("Messaging");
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
