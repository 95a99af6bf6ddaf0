/*
 * Robolectric tests that drive the app as the non-subscriber through a ScreenWalker against the
 * test operator server, from onboarding into the Discover screens. Each test first calls
 * signInAndOnboard, directly or through openCategories, because it sets the server field that
 * later log and account checks read. Tests move by clicks and taps, block on Session.waitFor until
 * a fragment, text or server log line appears, then assert on views, bar titles, the fragment
 * stack, request counts in server.log() or the account JSON the server keeps for "88880001". The
 * shown helper is the shared way to get a fragment's view by tag once a given text is on it.
 */
package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.noncircles.ui.fragment.CategoryPreferencesFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.DiscoverCategoriesFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.DiscoverFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.LikedPostsFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.NCLFilterFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.NclAccountFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.NclDiscoverDetailsFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.ProfileEditFragment;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * The non-subscriber signs in, names themself on the onboarding screen and uses the
 * Discover screens, reached from the home through the controls it shows.
 */
@RunWith(AppTestRunner.class)
public class DiscoverTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with its own walker.
     */
    private final ScreenWalker walker = new ScreenWalker();
    /**
     * Null until signInAndOnboard runs; any test that reads server.log() or Session.account must
     * go through it first.
     */
    private OperatorServer server;

    /** Signs in as the non-subscriber and completes the onboarding name step. */
    private void signInAndOnboard() throws Exception {
        // Assigned before onboarding because Session.onboard needs the server and the tests later
        // query the same instance.
        server = Session.useTestServer();
        Session.onboard(walker, server, "Mei Lin", "mei.lin@mail.example");
    }

    /** The fragment under the tag, once its view shows the text. */
    private View shown(String tag, String text) {
        // Taken from the activity current at the call, so the wait below polls that activity's
        // fragments.
        FragmentManager fragments = ((FragmentActivity) walker.current()).getSupportFragmentManager();
        // The fragment and its view are both null-checked before searching, since a fragment can
        // be found by tag before its view exists; waitFor re-evaluates the whole condition on each
        // poll.
        Session.waitFor(walker, () -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null
                && Taps.find(fragments.findFragmentByTag(tag).getView(), text) != null);
        Fragment fragment = fragments.findFragmentByTag(tag);
        // Checked again after the wait so a failure names the tag, the text and every text on
        // screen.
        assertTrue(tag + " shows no " + text + ": " + walker.texts(), fragment != null && Taps.find(fragment.getView(), text) != null);
        return fragment.getView();
    }

    /** From the home's "See all events" to the categories screen. */
    private View openCategories() throws Exception {
        signInAndOnboard();
        // The home's "See all events" button; the categories screen counts as open only once "Jazz
        // by the Bay" is on its view.
        Taps.click(walker, R.id.ncl_group_event_horizontal_layout_button);
        return shown(DiscoverCategoriesFragment.TAG, "Jazz by the Bay");
    }

    /** From the categories screen: its Liked button (the account), the account's settings, then the row. */
    private void discoverSettings(String row) {
        // Needs the categories screen on top, as openCategories leaves it; the order is account,
        // its settings, then the named row.
        Taps.click(walker, R.id.ncl_fragment_discover_categories_liked_button);
        Taps.click(walker, R.id.ncl_account_settings);
        Taps.tap(walker, row);
    }

    @Test
    public void homeFeedShowsTheEventsTheServerPicked() throws Exception {
        signInAndOnboard();
        // walker.texts() in the message lists everything on screen when one of the four texts is
        // missing.
        assertTrue(walker.texts().toString(), walker.texts().containsAll(
                Arrays.asList("Picked for you", "Jazz by the Bay", "Bayfront Lawn", "19 Dec")));
    }

    /**
     * The event's details show its day, date, time, place, price and description; liked
     * there, it shows among the liked posts of Discover settings.
     */
    @Test
    public void eventLikedOnItsDetailsShowsAmongTheLikedPosts() throws Exception {
        signInAndOnboard();
        Taps.tap(walker, "Hawker Food Trail");
        View details = shown(NclDiscoverDetailsFragment.TAG, "Food");
        // The details text joins day and time, place and postal code, ticket and price, then two
        // description lines, each separated by a newline.
        assertEquals("Sunday, 20 Dec, 10 am - 4 pm\nBedok Food Centre, 460208\nFood trail ticket: $ 15.00\n"
                + "Taste ten stalls in one morning.\nTickets include ten tastings.",
                Taps.shown(walker, (TextView) details.findViewById(R.id.ncl_event_details_layout_details)).getText().toString());
        Taps.click(walker, details.findViewById(R.id.ncl_discover_details_like));
        // Waits for the like request for ev-102 before closing, so the liked list opened later
        // reflects it.
        Session.waitFor(walker, () -> server.log().toString().contains("POST /api/v3/feed/article/ev-102/like/"));
        Taps.click(walker, details.findViewById(R.id.ncl_discover_details_close));
        // After the details close, the home's button opens the categories screen again so
        // discoverSettings can run.
        Taps.click(walker, R.id.ncl_group_event_horizontal_layout_button);
        discoverSettings("Liked posts");
        View liked = shown(LikedPostsFragment.TAG, "Hawker Food Trail");
        // Only the liked event may appear; "Night Run" is in the feed but was not liked.
        assertTrue(Taps.find(liked, "Night Run") == null);
    }

    /** Once the one liked event is unliked there, the liked posts say that none are left. */
    @Test
    public void likedPostsWithTheirOneEventUnlikedShowNoResults() throws Exception {
        openCategories();
        discoverSettings("Liked posts");
        View liked = shown(LikedPostsFragment.TAG, "Rooftop Acoustic Night");
        // On the liked list this button unlikes; the wait checks for the unlike request for
        // ev-104.
        Taps.click(walker, liked.findViewById(R.id.ncl_event_big_layout_like_button));
        Session.waitFor(walker, () -> server.log().toString().contains("POST /api/v3/feed/article/ev-104/unlike/"));
        // Closing and reopening Liked posts reloads the list, which must then show the no-results
        // title.
        Taps.click(walker, liked.findViewById(R.id.ncl_fragment_discover_close_button));
        Taps.tap(walker, "Liked posts");
        shown(LikedPostsFragment.TAG, walker.current().getString(R.string.ncl_discover_noresults_title));
    }

    @Test
    public void categoriesShowTheEventsOfTheChosenCategory() throws Exception {
        String tag = DiscoverCategoriesFragment.TAG;
        openCategories();
        Taps.tap(walker, "Sports");
        View categories = shown(tag, "Night Run");
        // "Night Run" is the Sports event; "Jazz by the Bay" showing on the categories view would
        // mean the category did not filter.
        assertTrue(Taps.find(categories, "Jazz by the Bay") == null);
        // The screen covers the home beneath it.
        assertTrue(categories.getBackground() != null && categories.getBackground().getOpacity() == PixelFormat.OPAQUE
                && categories.getHeight() == ((View) categories.getParent()).getHeight());
    }

    /** Categories loaded again when the user comes back to the app are offered once each. */
    @Test
    public void categoriesAfterReturningAreOfferedOnce() throws Exception {
        openCategories();
        // Home then back from recents sends the activity through its pause and resume, which loads
        // the categories again.
        walker.pressHome();
        walker.returnFromRecents();
        Session.waitForQuiet(walker, server);
        // Collections.frequency counts exact matches of "Sports" among all screen texts, so any
        // duplicate row gives a count above one.
        assertEquals(walker.texts().toString(), 1, Collections.frequency(walker.texts(), "Sports"));
    }

    @Test
    public void filterOfTwoAreasNarrowsTheEventsAndOpensAgain() throws Exception {
        openCategories();
        Taps.click(walker, R.id.ncl_fragment_discover_categories_see_all_button);
        // The events fragment is found by its CANONICAL_NAME tag, while the filter is matched by
        // class name, both against shown and the fragments() list.
        String discover = DiscoverFragment.CANONICAL_NAME;
        String filter = NCLFilterFragment.class.getName();
        View events = shown(discover, "Night Run");
        // The first visit shows the two onboarding hints over the events, each dismissed by a tap.
        shown(discover, walker.current().getString(R.string.ncl_discover_onboarding_filter));
        Taps.tap(walker, walker.current().getString(R.string.ncl_discover_onboarding_filter));
        Taps.tap(walker, walker.current().getString(R.string.ncl_discover_onboarding_like));
        Taps.click(walker, events.findViewById(R.id.ncl_fragment_discover_filter_button));
        // Clicks the image-text child of the "Music" label's parent, the category tile, rather
        // than the label itself.
        Taps.click(walker, ((View) Taps.find(shown(filter, "Music"), "Music").getParent()).findViewById(R.id.filter_category_image_text));
        Taps.tap(walker, "Central");
        Taps.tap(walker, "East");
        Taps.click(walker, R.id.filter_apply);
        events = shown(discover, "Rooftop Acoustic Night");
        // With Music and the Central and East areas applied, Jazz by the Bay stays and Night Run
        // is gone.
        assertTrue(Taps.find(events, "Jazz by the Bay") != null && Taps.find(events, "Night Run") == null);
        // The bar reads the top screen's title, the filter's while it shows and the events' once it closes.
        assertEquals(Arrays.asList("Event Discover"), Taps.bars(walker));
        Taps.click(walker, events.findViewById(R.id.ncl_fragment_discover_filter_button));
        assertEquals(Arrays.asList("Non Circles - Filter"), Taps.bars(walker));
        // The last entry of walker.fragments() is the top fragment, so the filter must be above
        // the events.
        assertTrue(walker.fragments().toString(), walker.fragments().get(walker.fragments().size() - 1).equals(filter));
        // Close shows the events; the filter opens again from them.
        Taps.click(walker, R.id.ncl_filter_close);
        events = shown(discover, "Rooftop Acoustic Night");
        Taps.click(walker, events.findViewById(R.id.ncl_fragment_discover_filter_button));
        assertTrue(walker.fragments().toString(), walker.fragments().get(walker.fragments().size() - 1).equals(filter));
    }

    @Test
    public void accountShowsTheOnboardingNameAndItsProfileEditorSendsAPickedPhotoOnce() throws Exception {
        openCategories();
        Taps.click(walker, R.id.ncl_fragment_discover_categories_liked_button);
        String account = NclAccountFragment.TAG;
        shown(account, "Mei Lin");
        Taps.click(walker, R.id.ncl_account_profile);
        View editor = shown(ProfileEditFragment.TAG, "About");
        assertEquals(Arrays.asList("Profile"), Taps.bars(walker));
        assertTrue(Taps.find(editor, "Log out") != null);
        // Exactly one visible error-button text must be in the editor's view tree.
        assertEquals(1, verifyLinksShown(editor));
        // A photo picked from the gallery goes up as the account's picture.
        Taps.click(walker, R.id.ncl_fragment_profile_edit_avatar_change);
        // Row 0 of the newest dialog's list is the gallery choice.
        Taps.row(walker, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        File photo = new File(walker.current().getCacheDir(), "photo.jpg");
        // A 40 by 30 JPEG at quality 90 stands in for the gallery file; try-with-resources closes
        // the stream before it is read.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Profile reloads so far; the wait after the upload needs a count above this one.
        long gets = server.log().stream().filter(line -> line.contains("account/my/profile/details/get")).count();
        // Replies to the last intent the walker saw leave the app with RESULT_OK and the file's
        // URI, as the picker would.
        shadowOf(walker.current()).receiveResult(walker.outside().get(walker.outside().size() - 1),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Session.waitFor(walker, () -> Session.account(server, "88880001").getAsJsonObject("profile").has("app_picture"));
        assertTrue(server.log().toString(), Session.account(server, "88880001").getAsJsonObject("profile").has("app_picture"));
        ImageView avatar = editor.findViewById(R.id.ncl_fragment_profile_edit_avatar);
        Session.waitFor(walker, () -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(30, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        // A name saved afterwards, once the editor has shown the reloaded profile, does not send the photo again.
        Session.waitFor(walker, () -> server.log().stream().filter(line -> line.contains("account/my/profile/details/get")).count() > gets);
        // After the reload, the wait keeps polling one more second of wall-clock time so the
        // editor has shown the reloaded profile before the name is edited.
        long reloaded = System.currentTimeMillis();
        Session.waitFor(walker, () -> System.currentTimeMillis() - reloaded > 1000);
        View name = editor.findViewById(R.id.ncl_fragment_profile_edit_display_name_container);
        Taps.click(walker, name.findViewById(R.id.profile_layout_edit_button));
        Taps.type(walker, (EditText) name.findViewById(R.id.profile_layout_edit_text), "Mei Lin Tan");
        // Baseline of profile reloads just before saving the name; the final check requires
        // exactly one more.
        long saveGets = server.log().stream().filter(line -> line.contains("account/my/profile/details/get")).count();
        Taps.action(walker, R.id.check_text);
        Session.waitFor(walker, () -> "Mei Lin Tan".equals(Session.account(server, "88880001").getAsJsonObject("profile").get("first_name").getAsString()));
        Session.waitForQuiet(walker, server);
        // One image upload in total: the name save after the photo must not send it again.
        assertEquals(1, server.log().stream().filter(line -> line.contains("profile/image/set")).count());
        // The saved name reloads the profile once.
        Session.waitFor(walker, () -> server.log().stream().filter(line -> line.contains("account/my/profile/details/get")).count() > saveGets);
        long saved = System.currentTimeMillis();
        // A further 1.5 seconds gives any second reload time to arrive before the count is
        // checked.
        Session.waitFor(walker, () -> System.currentTimeMillis() - saved > 1500);
        assertEquals(saveGets + 1, server.log().stream().filter(line -> line.contains("account/my/profile/details/get")).count());
    }

    @Test
    public void preferencesFromSettingsStoreTheChosenCategoriesOnTheServer() throws Exception {
        openCategories();
        discoverSettings("Preferences");
        // This screen is tagged with the class's canonical name.
        View picker = shown(CategoryPreferencesFragment.class.getCanonicalName(), "Food");
        Taps.click(walker, Taps.find(picker, "Food"));
        Taps.click(walker, picker.findViewById(R.id.fragment_ncl_onboarding_userpreferences_next_button));
        // The server's event_categories, serialised to JSON, must equal "[2]" after the one tap on
        // Food and Next.
        Session.waitFor(walker, () -> "[2]".equals(Session.account(server, "88880001").get("event_categories").toString()));
        assertEquals("[2]", Session.account(server, "88880001").get("event_categories").toString());
    }

    /**
     * Counts, depth first, the views in the tree with the error-button id that isShown, which also
     * needs every ancestor visible.
     */
    private static int verifyLinksShown(View view) {
        int count = view.getId() == R.id.profile_layout_error_button_text && view.isShown() ? 1 : 0;
        // The instanceof test in the loop condition stops at leaf views, so the cast is only
        // reached for ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += verifyLinksShown(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
