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
import com.alsabex.selfcare.tools.Taps;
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

    /** The fragment under the tag, once its view shows the text. */
    private Fragment shown(String tag, String text) {
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) walker.current()).getSupportFragmentManager();
        Session.waitFor(walker, () -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null
                && textsIn(fragments.findFragmentByTag(tag).getView()).contains(text));
        return fragments.findFragmentByTag(tag);
    }

    @Test
    public void discoverFilterNarrowsTheEventsAndALikeReachesTheServer() throws Exception {
        MenuFragment.MenuCallbacks home = signInAndOnboard();
        home.navigateTo(10008, true, null);
        String discover = com.alsabex.selfcare.noncircles.ui.fragment.DiscoverFragment.CANONICAL_NAME;
        shown(discover, "Night Run").getView().findViewById(R.id.ncl_fragment_discover_filter_button).performClick();
        Fragment filter = shown(com.alsabex.selfcare.noncircles.ui.fragment.NCLFilterFragment.class.getName(), "East");
        Taps.find(filter.getView(), "East").performClick();
        filter.getView().findViewById(R.id.filter_apply).performClick();
        View events = shown(discover, "Hawker Food Trail").getView();
        assertTrue(textsIn(events).toString(), !textsIn(events).contains("Night Run"));
        View card = Taps.find(events, "Hawker Food Trail");
        while (card.getId() != R.id.ncl_feed_grouplist_item_layout_event_big) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.ncl_event_big_layout_like_button).performClick();
        Session.waitFor(walker, () -> Session.account(server, "88880001").toString().contains("ev-102"));
        assertTrue(Session.account(server, "88880001").getAsJsonObject("feed_actions").getAsJsonArray("like").toString().contains("ev-102"));
    }

    @Test
    public void categoriesShowTheEventsOfTheChosenCategory() throws Exception {
        MenuFragment.MenuCallbacks home = signInAndOnboard();
        home.navigateTo(10013, true, null);
        String tag = com.alsabex.selfcare.noncircles.ui.fragment.DiscoverCategoriesFragment.TAG;
        View categories = shown(tag, "Jazz by the Bay").getView();
        Taps.find(categories, "Food").performClick();
        java.util.List<String> texts = textsIn(shown(tag, "Hawker Food Trail").getView());
        assertTrue(texts.toString(), !texts.contains("Jazz by the Bay"));
    }

    @Test
    public void likedPostsListTheEventsTheAccountLiked() throws Exception {
        MenuFragment.MenuCallbacks home = signInAndOnboard();
        home.navigateTo(10012, true, null);
        java.util.List<String> texts = textsIn(shown(com.alsabex.selfcare.noncircles.ui.fragment.LikedPostsFragment.TAG, "Rooftop Acoustic Night").getView());
        assertTrue(texts.toString(), !texts.contains("Night Run"));
    }

    @Test
    public void debugContactsSyncShowsTheServersContactsVersion() throws Exception {
        MenuFragment.MenuCallbacks home = signInAndOnboard();
        Fragment sync = home.navigateTo(9100, false, null);
        Session.waitFor(walker, () -> sync.getView() != null);
        sync.getView().findViewById(R.id.ncl_fragment_debug_contacts_sync_pull_contacts_version).performClick();
        Session.waitFor(walker, () -> "v0: Contact is updated".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(server.log().toString().contains("GET /api/v3/account/contacts/version/get"));
    }

    @Test
    public void preferencesFromSettingsStoreTheChosenCategoriesOnTheServer() throws Exception {
        MenuFragment.MenuCallbacks home = signInAndOnboard();
        openAndWait(home, 10011, null, "Preferences");
        Taps.tap(walker, "Preferences");
        View picker = shown(com.alsabex.selfcare.noncircles.ui.fragment.CategoryPreferencesFragment.class.getCanonicalName(), "Sports").getView();
        Taps.find(picker, "Sports").performClick();
        picker.findViewById(R.id.fragment_ncl_onboarding_userpreferences_next_button).performClick();
        Session.waitFor(walker, () -> "[3]".equals(Session.account(server, "88880001").get("event_categories").toString()));
        assertTrue(Session.account(server, "88880001").get("event_categories").toString().equals("[3]"));
    }
}
