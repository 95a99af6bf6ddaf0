package com.alsabex.selfcare;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

    /** The texts the screen's own views show (the home feed stays below the screens opened over it). */
    private static java.util.List<String> textsIn(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(textsIn(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private java.util.List<String> openAndWait(MenuFragment.MenuCallbacks home, int screen, Bundle args, String expected) {
        Fragment screenFragment = home.navigateTo(screen, true, args);
        Session.waitFor(walker, () -> screenFragment.getView() != null && textsIn(screenFragment.getView()).contains(expected));
        return textsIn(screenFragment.getView());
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

    @Test
    public void profileEditShowsTheServerProfile() throws Exception {
        MenuFragment.MenuCallbacks home = signInAndOnboard();
        open(home, 10003, null, "Dana K Kaur");
        walker.current().findViewById(R.id.ncl_account_profile).performClick();
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) walker.current()).getSupportFragmentManager();
        Session.waitFor(walker, () -> fragments.findFragmentByTag("ProfileEditFragment") != null
                && textsIn(fragments.findFragmentByTag("ProfileEditFragment").getView()).contains("Dana K Kaur"));
        java.util.List<String> shown = textsIn(fragments.findFragmentByTag("ProfileEditFragment").getView());
        assertTrue(shown.toString(), shown.contains("Dana K Kaur"));
    }

    @Test
    public void discoverSettingsListTheirRowsAndOpenTheLikedPosts() throws Exception {
        MenuFragment.MenuCallbacks home = signInAndOnboard();
        java.util.List<String> shown = openAndWait(home, 10011, null, "Share the app");
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Liked posts", "Preferences")));
        ((View) walker.current().findViewById(R.id.ncl_fragment_discover_setting_item_container)).performClick();
        Session.waitFor(walker, () -> walker.fragments().toString().contains("LikedPostsFragment"));
        assertTrue(walker.fragments().toString(), walker.fragments().toString().contains("LikedPostsFragment"));
    }
}
