package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/**
 * The bonus screen and promo codes, birthday bonus, referral code, bonus detail,
 * partner stamps, non-subscriber rewards, leaderboard and polls.
 */
@RunWith(AppTestRunner.class)
public class BonusTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    /** Signs the subscriber in and opens the bonus screen (#2007) from the menu. */
    private void bonusScreen() throws Exception {
        bonusScreen("81234567");
    }

    private void bonusScreen(String number) throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, number);
        open(walker);
        walker.runFor(Duration.ofSeconds(1));
    }

    /** Opens the bonus screen (#2007) from the menu's "Promo code" row. */
    static void open(ScreenWalker walker) {
        Taps.openMenu(walker);
        Taps.tap(walker, "Promo code");
        Session.waitFor(walker, () -> Taps.find(walker, "Active rewards") != null);
    }

    /** The field says what it takes; a known promo code is taken by the server. */
    @Test
    public void promoCodeAddsItsBonus() throws Exception {
        bonusScreen();
        assertEquals("Enter a promo code", ((EditText) Taps.scrollTo(walker, R.id.promo_code_input_text)).getHint().toString());
        Session.submitPromo(walker, "welcome5");
        Session.waitFor(walker, () -> server.account("65", "81234567").contains("WELCOME5"));
        assertTrue(Session.account(server, "81234567").get("used_codes").toString().contains("WELCOME5"));
    }

    /** An unknown code (error 71) shows the code error under the field. */
    @Test
    public void unknownPromoCodeShowsTheCodeError() throws Exception {
        bonusScreen();
        Session.submitPromo(walker, "NOSUCH");
        View error = Taps.scrollTo(walker, R.id.promo_code_error_message);
        Session.waitFor(walker, () -> error.getAlpha() > 0.5f);
        assertTrue(error.getAlpha() > 0.5f);
    }

    /** The dashboard's birthday card claims the bonus at the server. */
    @Test
    public void birthdayBonusIsClaimed() throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, "81234567");
        Taps.click(walker, R.id.use_now_button);
        Taps.tap(walker, "Claim bonus");
        Session.waitFor(walker, () -> server.account("65", "81234567").contains("\"id\":\"bd-2027\",\"product_type\""));
        assertEquals(0, Session.account(server, "81234567").getAsJsonObject("bonuses").getAsJsonObject("available")
                .getAsJsonArray("birthday").size());
    }

    /**
     * With 3 GB of bonus data the referral card's edit icon opens the editor; a new code of
     * one's own, after the passcode, replaces the old one, which the card says still works.
     */
    @Test
    public void referralCodeIsEditedAndAdded() throws Exception {
        bonusScreen("80000094");
        Taps.scrollTo(walker, R.id.referral_edit_code);
        Taps.click(walker, R.id.referral_edit_code);
        Taps.type(walker, R.id.referral_code_input_text, " chen88 ");
        Taps.tap(walker, "OK");
        Taps.passcode(walker, "7345678");
        Session.waitFor(walker, () -> Session.account(server, "80000094").has("referral_code_old"));
        assertEquals("CHEN88", Session.account(server, "80000094").get("referral_code").getAsString());
        // The reply, which may come while the passcode screen closes, closes the editor.
        Session.waitFor(walker, () -> !walker.fragments().toString().contains("ReferralCodeFragment"));
        assertFalse(walker.fragments().toString(), walker.fragments().toString().contains("ReferralCodeFragment"));
        // The reloaded card keeps the old code in its text.
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.referral_description) != null);
        Taps.scrollTo(walker, R.id.referral_description);
        Session.waitFor(walker, () -> Taps.find(walker, "Earn").getText().toString().contains("CHEN2026"));
        assertTrue(Taps.shown(walker, Taps.find(walker, "Earn")).getText().toString().endsWith("Your old code CHEN2026 still works."));
    }

    /** A non-subscriber's rewards list comes from the server. */
    @Test
    public void nonSubscriberRewards() throws Exception {
        server = Session.useTestServer();
        Session.onboard(walker, server, "Dana K", "dana.k@mail.example");
        Taps.tap(walker, "See all events");
        Taps.click(walker, R.id.ncl_fragment_discover_categories_see_all_button);
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.ncl_fragment_discover_settings_button) != null);
        Taps.click(walker, R.id.ncl_fragment_discover_settings_button);
        Session.waitFor(walker, () -> walker.texts().contains("Free coffee"));
        Taps.tap(walker, "Free coffee");
        Taps.tap(walker, walker.current().getString(R.string.ncl_reward_confirm));
        Session.waitFor(walker, () -> server.account("65", "88880001").contains("\"rewards_claimed\":{\"1\""));
        assertTrue(Session.account(server, "88880001").getAsJsonObject("rewards_claimed").has("1"));
    }

    /** The leaderboard link shows the server's referrers. */
    @Test
    public void leaderboardFromItsLink() throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, "81234567");
        Session.openLink(walker, "https://discover.app.link/leaderboard");
        Session.waitFor(walker, () -> Taps.find(walker, "chen") != null);
        assertNotNull(walker.texts().toString(), Taps.shown(walker, Taps.find(walker, "alex")));
        // The first member's rank shows in its coloured circle; a tied member's hidden rank (-1) goes with its frame.
        TextView firstRank = ((View) Taps.find(walker, "chen").getParent()).findViewById(R.id.position);
        assertEquals("1", firstRank.getText().toString());
        assertNotNull(((View) firstRank.getParent()).getBackground());
        assertEquals(0f, ((View) Taps.find(walker, "-1").getParent()).getAlpha(), 0f);
        // A group's full ranking, and Back: the leaderboard shows its members again.
        Taps.click(walker, Taps.scrollTo(walker, R.id.group_expand_action));
        walker.current().onBackPressed();
        Session.waitFor(walker, () -> Taps.find(walker, "chen") != null);
        assertNotNull(walker.texts().toString(), Taps.find(walker, "chen"));
    }

    /** A vote on the bonus screen's poll is sent for the poll the server named. */
    @Test
    public void pollVote() throws Exception {
        bonusScreen();
        Taps.tap(walker, "Video streaming");
        Session.waitFor(walker, () -> server.log().stream().anyMatch(line -> line.contains("game/poll-2026-12/input/")));
        assertTrue(server.log().stream().anyMatch(line -> line.contains("game/poll-2026-12/input/")));
    }

    /**
     * Once a code from its link is applied, the bonus card's total and its detail hold the
     * code's bonus, and the referral row is titled with the friend's name; Back shows the bonus
     * screen again.
     */
    @Test
    public void bonusDetail() throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, "80000094");
        Session.openLink(walker, "https://discover.app.link/bonus-promocode-use?code=newyear1");
        Session.waitFor(walker, () -> Taps.find(walker, "Active rewards") != null);
        Taps.click(walker, Taps.scrollTo(walker, R.id.validate_button));
        Session.waitFor(walker, () -> walker.texts().contains("1 GB of bonus data has been added for this cycle."));
        walker.current().onBackPressed();
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.root_container) != null);
        Taps.scrollTo(walker, R.id.bonus_cardview_layout_root);
        Session.waitFor(walker, () -> Taps.find(walker, "2.0 GB") != null);
        Taps.click(walker, R.id.bonus_cardview_layout_root);
        Session.waitFor(walker, () -> walker.texts().contains("Happy New Year"));
        assertTrue(walker.texts().toString(), walker.texts().contains("Happy New Year") && walker.texts().contains("Mei Ong"));
        walker.current().onBackPressed();
        Session.waitFor(walker, () -> Taps.find(walker, "Active rewards") != null);
        Taps.scrollTo(walker, R.id.referral_code);
        assertNotNull(walker.texts().toString(), Taps.find(walker, "CHEN2026"));
    }

    /** The partner card shows the partner, the cycle's stamps and the points earned as bonus data. */
    @Test
    public void partnerPointsOnTheBonusScreen() throws Exception {
        bonusScreen();
        Taps.scrollTo(walker, R.id.cc_partner_ezlink_cardview_earned);
        assertNotNull(walker.texts().toString(), Taps.find(walker, "You earned 720 MB"));
        assertNotNull(walker.texts().toString(), Taps.find(walker, "Example Rides"));
        // The stamp row shows each of the cycle's 10 stamps, up to the last.
        ViewGroup stamps = walker.current().findViewById(R.id.cc_partner_ezlink_cardview_current_cycle_trackerwidget);
        assertEquals(10, stamps.getChildCount());
        Taps.shown(walker, Taps.find(stamps, "10"));
    }
}
