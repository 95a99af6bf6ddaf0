package com.alsabex.selfcare;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.fragment.MenuFragment;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs J51-J60: the non-subscriber signs in, names themself on the onboarding screen and uses the
 * Discover screens, reached by the NCL home's screen ids.
 */
@RunWith(AppTestRunner.class)
public class DiscoverTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    /** Signs in as the non-subscriber and completes the onboarding name step (J57). */
    private MenuFragment.MenuCallbacks signInAndOnboard() throws Exception {
        server = Session.useTestServer();
        Activity home = Session.signIn(walker, server, "88880001");
        ((EditText) home.findViewById(R.id.fragment_ncl_onboarding_name_edit)).setText("Dana K");
        ((EditText) home.findViewById(R.id.fragment_ncl_onboarding_name_email_edit)).setText("dana.k@mail.example");
        home.findViewById(R.id.fragment_ncl_onboarding_next_button).performClick();
        Session.waitFor(walker, () -> walker.texts().contains("Picked for you"));
        return (MenuFragment.MenuCallbacks) home;
    }

    private void open(MenuFragment.MenuCallbacks home, int screen, Bundle args, String expected) {
        home.navigateTo(screen, true, args);
        Session.waitFor(walker, () -> walker.texts().contains(expected));
    }

    @Test
    public void homeFeedShowsTheEventsTheServerPicked() throws Exception {
        signInAndOnboard();
        assertTrue(walker.texts().toString(), walker.texts().containsAll(
                java.util.Arrays.asList("Picked for you", "Jazz by the Bay", "Bayfront Lawn", "19 Dec")));
    }

    @Test
    public void eventDetailsShowTheArticleAndTheLikeReachesTheServer() throws Exception {
        MenuFragment.MenuCallbacks home = signInAndOnboard();
        Bundle article = new Bundle();
        article.putString("feed_article_id", "ev-103");
        open(home, 10009, article, "Night Run");
        assertTrue(walker.texts().toString(), walker.texts().containsAll(java.util.Arrays.asList("Night Run", "Sports")));
        walker.current().findViewById(R.id.ncl_discover_details_like).performClick();
        Session.waitFor(walker, () -> server.log().toString().contains("POST /api/v3/feed/article/ev-103/like/"));
        assertTrue(server.log().toString().contains("POST /api/v3/feed/article/ev-103/like/"));
    }

    @Test
    public void onboardingNameReachesTheServerProfile() throws Exception {
        MenuFragment.MenuCallbacks home = signInAndOnboard();
        open(home, 10003, null, "Dana K Kaur");
        assertTrue(walker.texts().toString(), walker.texts().contains("Dana K Kaur"));
    }
}
