package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListView;

import com.alsabex.discover.R;
import com.alsabex.geofencer.GeofenceModel;
import com.alsabex.geofencer.GeofenceTransitionsIntentService;
import com.alsabex.geofencer.Geofencer;
import com.alsabex.selfcare.geofence.GeofenceStore;
import com.alsabex.selfcare.geofence.PersistentService;
import com.alsabex.selfcare.social.ShareTarget;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.widget.PasscodeInputView;
import com.google.android.gms.location.Geofence;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Location offers, promo details and redeem, share and deep links, each
 * reached from a signed-in subscriber's home screen or from a link handed to the launcher.
 */
@RunWith(AppTestRunner.class)
public class PromoTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    private Activity signIn() throws Exception {
        server = Session.useTestServer();
        return DashboardTest.home(walker, server, "81234567");
    }

    /** An app link to the help hub opens it on the dashboard. */
    @Test
    public void helpLinkOpensTheHelpHub() throws Exception {
        signIn();
        Session.openLink(walker, "https://discover.app.link/help");
        Session.waitFor(walker, () -> walker.texts().contains("Live chat"));
        assertEquals("Email", Taps.scrollTo(walker, "Email").getText().toString());
    }

    /** A promo link shows the server's promotion; the shop's code redeems it on the account. */
    @Test
    public void promoLinkShowsTheOfferAndTheCodeRedeemsIt() throws Exception {
        signIn();
        Activity home = Session.openLink(walker, "https://discover.app.link/promo?promo_id=601");
        Session.waitFor(walker, () -> walker.texts().contains("Free coffee upgrade"));
        assertTrue(walker.texts().contains("Ask the barista for the 6-letter code and enter it here."));
        assertFalse(walker.texts().contains("Enjoy your coffee!"));
        PasscodeInputView field = home.findViewById(R.id.fragment_promodetails_code_field);
        String code = "BEAN42";
        for (int i = 0; i < code.length(); i++) {
            Taps.type(walker, field.getEditTextItems().get(i), code.substring(i, i + 1));
        }
        Taps.click(walker, R.id.fragment_promodetails_unlock_button);
        Session.waitFor(walker, () -> Session.account(server, "81234567").getAsJsonObject("promos_redeemed").has("601"));
        assertEquals("BEAN42", Session.account(server, "81234567").getAsJsonObject("promos_redeemed").get("601").getAsString());
        Session.waitFor(walker, () -> walker.texts().contains("Enjoy your coffee!"));
        assertTrue(walker.texts().contains("Enjoy your coffee!"));
    }

    /**
     * Once location offers are switched on, a location fix registers the server's nearby promo
     * places, and a dwell at one of them, delivered as the system does, reports the visit.
     */
    @Test
    public void locationOffersReportADwellAtANearbyPlace() throws Exception {
        signIn();
        Session.openSettings(walker, "Location offers");
        Taps.toggle(walker, "Location offers");
        Intent persistent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PersistentService.class.getName(), persistent.getComponent().getClassName());
        Robolectric.buildService(PersistentService.class, persistent).create();
        ServiceController<Geofencer> geofencer = Robolectric.buildService(Geofencer.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        Location here = new Location("fused");
        here.setLatitude(1.3041);
        here.setLongitude(103.8319);
        geofencer.get().getGeofenceWorker().onLocationChanged(here);
        // Without Play services the fence client never connects, so the Geofencer is stopped once
        // it has broadcast the fix, before it would register fences on that client.
        for (int i = 0; i < 500 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(b -> Geofencer.Companion.getActionSignificantLocationChange().equals(b.getAction())); i++) {
            Thread.sleep(10);
        }
        geofencer.destroy();
        Session.waitFor(walker, () -> !GeofenceStore.getActiveGeofences().isEmpty());
        GeofenceModel place = GeofenceStore.getActiveGeofences().get(0);
        assertEquals("Orchard Cafe", place.getLabel());

        Parcel fence = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(String.valueOf(place.hashCode()))
                .setCircularRegion(place.getLat(), place.getLng(), (float) place.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(2000).build()).writeToParcel(fence, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(fence.marshall());
        Intent dwell = new Intent(RuntimeEnvironment.getApplication(), GeofenceTransitionsIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_DWELL)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
        Robolectric.buildService(GeofenceTransitionsIntentService.class, dwell).create().startCommand(0, 1);
        Session.waitFor(walker, () -> Session.account(server, "81234567").has("last_promo_location"));
        assertEquals(501, Session.account(server, "81234567").getAsJsonObject("last_promo_location").get("location_id").getAsInt());
    }

    /** The chooser dialog shown last: taps the entry of the app with this package. */
    private void pickTarget(String packageName) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ShareTarget) list.getAdapter().getItem(i)).packageName.equals(packageName)) {
                Taps.row(walker, list, i);
            }
        }
        walker.runFor(Duration.ofSeconds(3));
    }

    /**
     * The bonus screen's referral card shares the server's referral text; picking Twitter
     * (no Twitter app here) opens the web composer with it.
     */
    @Test
    public void referralCodeIsSharedToTwitter() throws Exception {
        signIn();
        BonusTest.open(walker);
        Taps.scrollTo(walker, R.id.referral_share_button);
        Taps.click(walker, R.id.referral_share_button);
        pickTarget("com.twitter.android");
        assertEquals(1, walker.outside().size());
        Uri tweet = walker.outside().get(0).getData();
        assertEquals("twitter.com", tweet.getHost());
        assertEquals("Sign up with my code ALEX2026 and we both get 1 GB of bonus data.", tweet.getQueryParameter("text"));
    }

    /**
     * The profile edit's photo option "Facebook" signs in through Facebook, which cannot be
     * reached here: the progress goes away and the profile stays as the server has it.
     */
    @Test
    public void facebookPhotoImportFailsWithoutChangingTheProfile() throws Exception {
        server = Session.useTestServer();
        Session.onboard(walker, server, "Dana K", "dana.k@mail.example");
        Taps.tap(walker, "See all events");
        Taps.click(walker, R.id.ncl_fragment_discover_categories_liked_button);
        Session.waitFor(walker, () -> Taps.find(walker, "Dana K") != null);
        Taps.click(walker, R.id.ncl_account_profile);
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.ncl_fragment_profile_edit_avatar_change) != null);
        walker.runFor(Duration.ofSeconds(2));
        String before = Session.account(server, "88880001").toString();
        Taps.click(walker, R.id.ncl_fragment_profile_edit_avatar_change);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Facebook", options.getListView().getAdapter().getItem(2));
        Taps.row(walker, options.getListView(), 2);
        walker.runFor(Duration.ofSeconds(2));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals(before, Session.account(server, "88880001").toString());
    }
}
