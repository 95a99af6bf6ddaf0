package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alsabex.discover.R;
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.fragment.BonusFragment;
import com.alsabex.selfcare.ui.fragment.LeaderboardFragment;

import operatorserver.OperatorServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Jobs J39-J46: the bonus screen and promo codes, birthday bonus, referral code, bonus detail,
 * partner stamps, non-subscriber rewards, leaderboard and polls.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class BonusTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    private JSONObject account(String number) throws Exception {
        return new JSONObject(server.account("65", number));
    }

    /** Signs the subscriber in and opens the bonus screen (#2007) from the menu. */
    private void bonusScreen() throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, "81234567");
        DashboardTest.openFromMenu(walker, "Promo code");
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.promo_code_input_text) != null);
        walker.runFor(Duration.ofSeconds(2));
    }

    private void submitPromo(String code) {
        ((EditText) walker.current().findViewById(R.id.promo_code_input_text)).setText(code);
        walker.current().findViewById(R.id.validate_button).performClick();
    }

    /** J39: a known promo code is taken by the server and its title is shown. */
    @Test
    public void j39PromoCodeAddsItsBonus() throws Exception {
        bonusScreen();
        submitPromo("WELCOME5");
        Session.waitFor(walker, () -> server.account("65", "81234567").contains("WELCOME5"));
        assertTrue(account("81234567").getJSONArray("used_codes").toString().contains("WELCOME5"));
    }

    /** J39: an unknown code (error 71) shows the code error under the field. */
    @Test
    public void j39UnknownPromoCodeShowsTheCodeError() throws Exception {
        bonusScreen();
        submitPromo("NOSUCH");
        walker.runFor(Duration.ofSeconds(3));
        View error = walker.current().findViewById(R.id.promo_code_error_message);
        assertTrue(error.isShown());
    }

    /** J40: the dashboard's birthday card claims the bonus at the server. */
    @Test
    public void j40BirthdayBonusIsClaimed() throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, "81234567");
        walker.current().findViewById(R.id.use_now_button).performClick();
        walker.runFor(Duration.ofSeconds(1));
        Taps.tap(walker, "Claim bonus");
        Session.waitFor(walker, () -> server.account("65", "81234567").contains("\"id\":\"bd-2027\",\"product_type\""));
        assertEquals(0, account("81234567").getJSONObject("bonuses").getJSONObject("available").getJSONArray("birthday").length());
    }

    /** J41: the bonus screen shows the account's referral code. */
    @Test
    public void j41ReferralCodeOnTheBonusScreen() throws Exception {
        bonusScreen();
        assertTrue(walker.texts().toString(), walker.texts().contains("ALEX2026"));
    }

    /** J44: a non-subscriber's rewards list comes from the server. */
    @Test
    public void j44NonSubscriberRewards() throws Exception {
        server = Session.useTestServer();
        Session.signIn(walker, server, "88880001");
        NCLDashBoardActivity home = (NCLDashBoardActivity) walker.current();
        home.openScreen(10003, false, null);
        walker.runFor(Duration.ofSeconds(1));
        walker.current().findViewById(R.id.ncl_account_rewards).performClick();
        Session.waitFor(walker, () -> walker.texts().contains("Free coffee"));
        Taps.tap(walker, "Free coffee");
        Taps.tap(walker, walker.current().getString(R.string.ncl_reward_confirm));
        Session.waitFor(walker, () -> server.account("65", "88880001").contains("\"rewards_claimed\":{\"1\""));
        assertTrue(account("88880001").getJSONObject("rewards_claimed").has("1"));
    }

    /** J45: the leaderboard link opens the leaderboard with the server's referrers. */
    @Test
    public void j45LeaderboardFromTheDeepLink() throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, "81234567");
        ((DashBoardActivity) walker.current()).onResult("https://discover.app.link/leaderboard");
        Session.waitFor(walker, () -> walker.fragments().contains(LeaderboardFragment.class.getName()));
        Session.waitFor(walker, () -> server.log().stream().anyMatch(line -> line.contains("bonus/leaderboard/get/")));
        assertTrue(walker.fragments().contains(LeaderboardFragment.class.getName()));
        assertTrue(server.log().stream().anyMatch(line -> line.contains("bonus/leaderboard/get/")));
    }

    /** J46: a vote on the bonus screen's poll is sent for the poll the server named. */
    @Test
    public void j46PollVote() throws Exception {
        bonusScreen();
        Session.waitFor(walker, () -> walker.texts().contains("Video streaming"));
        Taps.tap(walker, "Video streaming");
        Session.waitFor(walker, () -> server.log().stream().anyMatch(line -> line.contains("game/poll-2026-12/input/")));
        assertTrue(server.log().stream().anyMatch(line -> line.contains("game/poll-2026-12/input/")));
    }

    /** J42: the bonus card opens the bonus detail with the data earned since joining. */
    @Test
    public void j42BonusDetail() throws Exception {
        bonusScreen();
        walker.current().findViewById(R.id.bonus_cardview_layout_root).performClick();
        Session.waitFor(walker, () -> walker.texts().contains("App install bonus"));
        assertTrue(walker.fragments().contains(BonusFragment.class.getName()));
    }

    /** J43: the partner card shows the points the account earned this cycle as bonus data. */
    @Test
    public void j43PartnerPointsOnTheBonusScreen() throws Exception {
        bonusScreen();
        assertTrue(walker.texts().toString(), walker.texts().contains("You earned 720 MB"));
    }
}
