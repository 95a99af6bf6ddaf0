package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.alsabex.selfcare.ui.activity.DashBoardActivity;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs J61-J68: the help hub (#1005) and what it opens: FAQ, live chat, e-mail, tickets, the
 * data-issue report and the speed test.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HelpTest {

    private OperatorServer server;
    private ScreenWalker walker;
    private DashBoardActivity home;

    /** Signs in and opens the help hub from the menu id, as the left menu does. */
    private void openHelp() throws Exception {
        server = Session.useTestServer();
        walker = new ScreenWalker();
        home = (DashBoardActivity) Session.signIn(walker, server, "81234567");
        home.navigateTo(1005, true);
        Session.waitFor(walker, () -> walker.texts().contains("Email"));
    }

    private Activity open(int id) {
        home.navigateTo(id, false);
        return walker.runFor(Duration.ofSeconds(3));
    }

    @Test
    public void helpHubShowsTheChannelsTheServerTurnsOn() throws Exception {
        openHelp();
        assertTrue(walker.texts().containsAll(Arrays.asList("My plan", "Live chat", "Email", "Network")));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("settings/support/details/get")));
    }

    @Test
    public void faqOpensTheSectionsOfTheStoredCategory() throws Exception {
        openHelp();
        Activity faq = open(2011);
        Session.waitFor(walker, () -> walker.texts().contains("Bills and payment"));
        assertTrue(walker.texts().contains("Your account"));
    }

    @Test
    public void liveChatOpensTheChatScreen() throws Exception {
        openHelp();
        Activity chat = open(2001);
        assertEquals("CustomChatActivity", chat.getClass().getSimpleName());
    }

    @Test
    public void emailGoesToTheSupportAddressTheServerSent() throws Exception {
        openHelp();
        open(2010);
        Intent chooser = walker.outside().get(walker.outside().size() - 1);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void ticketsListTheAccountsTicketsNewestFirst() throws Exception {
        openHelp();
        walker.current().findViewById(R.id.support_fragment_list_header_view_see_support_tickets).performClick();
        Session.waitFor(walker, () -> walker.texts().contains("Bill question"));
        assertTrue(walker.texts().indexOf("Bill question") < walker.texts().indexOf("Roaming in Malaysia"));
    }

    /** J68: the speed test measures latency, download and upload against the speed-test host. */
    @Test
    public void speedTestMeasuresAgainstTheTestHost() throws Exception {
        openHelp();
        open(5002);
        walker.current().findViewById(R.id.start_button).performClick();
        Session.waitFor(walker, () -> server.log().stream().anyMatch(l -> l.contains("upload of")));
        Session.waitFor(walker, () -> walker.texts().contains("Done"));
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList("Latency", "ms", "Download", "Upload", "Mbps", "Send results")));
        assertTrue(server.log().contains("speed test: upload of 10485856 bytes received"));
    }

    /** J67: the data-problem report, answered step by step, is mailed to the support address. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void dataReportIsMailedToTheSupportAddress() throws Exception {
        openHelp();
        open(2023);
        Session.waitFor(walker, () -> walker.texts().contains("Have you tried these steps?"));
        find(shown(), "Yes").performClick();
        shown().findViewById(R.id.report_data_list_footer_view_button_next).performClick();
        for (String answer : Arrays.asList("No connection at all", "Outdoors", "Standing still", "Basement",
                "All day", "Just now", "All sites and apps", "No")) {
            Session.waitFor(walker, () -> find(shown(), answer) != null);
            find(shown(), answer).performClick();
        }
        Session.waitFor(walker, () -> shown().findViewById(R.id.report_data_list_footer_view_button_view).isShown());
        shown().findViewById(R.id.report_data_list_footer_view_button_submit).performClick();
        walker.runFor(Duration.ofSeconds(1));
        Intent mail = walker.outside().get(walker.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Issue: No connection\nIndoor/Outdoor: Standing still"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("No connection since Just now | Alex Tan | +6581234567"));
    }

    /** J66: WhatsApp support puts the server's support number in the contacts, then opens WhatsApp. */
    @Test
    public void whatsAppAddsTheSupportContactThenOpensWhatsApp() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        openHelp();
        Session.waitFor(walker, () -> Taps.find(walker, "Messaging") != null);
        Taps.tap(walker, "Messaging");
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

    private android.view.View shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.root_container).getView();
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
