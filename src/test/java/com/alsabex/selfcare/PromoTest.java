package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.activity.LaunchActivity;
import com.alsabex.selfcare.ui.widget.PasscodeInputView;
import com.google.gson.JsonObject;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Jobs J74-J77 and J81: location offers, promo details and redeem, share and deep links, each
 * reached from a signed-in subscriber's home screen or from a link handed to the launcher.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PromoTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    private Activity signIn() throws Exception {
        server = Session.useTestServer();
        return Session.signIn(walker, server, "81234567");
    }

    /** Hands the link to the launcher activity as the system does for a VIEW intent. */
    private Activity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0);
        assertEquals(LaunchActivity.class.getName(), found.get(0).activityInfo.name);
        view.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        walker.start(view);
        return walker.runFor(Duration.ofSeconds(4));
    }

    /** J81: an app link to the help hub opens it on the dashboard. */
    @Test
    public void helpLinkOpensTheHelpHub() throws Exception {
        signIn();
        openLink("https://discover.app.link/help");
        Session.waitFor(walker, () -> walker.texts().contains("Live chat"));
        assertTrue(walker.texts().contains("Email"));
    }

    /** J75: a promo link shows the server's promotion; the shop's code redeems it on the account. */
    @Test
    public void promoLinkShowsTheOfferAndTheCodeRedeemsIt() throws Exception {
        signIn();
        Activity home = openLink("https://discover.app.link/promo?promo_id=601");
        Session.waitFor(walker, () -> walker.texts().contains("Free coffee upgrade"));
        assertTrue(walker.texts().contains("Ask the barista for the 6-letter code and enter it here."));
        assertFalse(walker.texts().contains("Enjoy your coffee!"));
        PasscodeInputView field = (PasscodeInputView) home.findViewById(R.id.fragment_promodetails_code_field);
        String code = "BEAN42";
        for (int i = 0; i < code.length(); i++) {
            field.getEditTextItems().get(i).setText(code.substring(i, i + 1));
        }
        home.findViewById(R.id.fragment_promodetails_unlock_button).performClick();
        Session.waitFor(walker, () -> Session.account(server, "81234567").getAsJsonObject("promos_redeemed").has("601"));
        assertEquals("BEAN42", Session.account(server, "81234567").getAsJsonObject("promos_redeemed").get("601").getAsString());
        Session.waitFor(walker, () -> walker.texts().contains("Enjoy your coffee!"));
        assertTrue(walker.texts().contains("Enjoy your coffee!"));
    }
}
