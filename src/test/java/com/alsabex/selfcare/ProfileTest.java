/*
 * Robolectric tests that sign a test number in against a test operator server, drive the
 * subscriber home's screens through a ScreenWalker, and then check both what is shown and the
 * account JSON that the same server now holds. Each test begins with signIn or its own
 * useTestServer call, which replaces the server field. The profile and serverSetting helpers read
 * that field, so they only work after sign-in. openProfile, tapSecuritySwitch, sendDateOfBirth and
 * typePasscode each wait for or assert the screen they act on, so they must be called in the order
 * the app reaches those screens.
 */
package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.dialog.UserDOBValidateDialog;
import com.alsabex.selfcare.ui.dialog.UserPasscodeValidateDialog;
import com.alsabex.selfcare.ui.dialog.touchid.UserTouchIdValidateDialog;

import operatorserver.OperatorServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;


/**
 * The profile, e-mail, billing address, nickname and avatar, and the onboarding tour, settings,
 * about and guided tour, reached from the subscriber home's menu, settings and deep links.
 */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    /**
     * Set anew by signIn in every test and null before it; every server read in this class goes
     * through it.
     */
    private OperatorServer server;
    private final ScreenWalker walker = new ScreenWalker();

    private DashBoardActivity signIn(String number) throws Exception {
        server = Session.useTestServer();
        // The cast fails with a ClassCastException if sign-in ends on any activity other than the
        // dashboard.
        return (DashBoardActivity) Session.signIn(walker, server, number);
    }

    /** Opens the profile from the menu's header, once its cards show. */
    private void openProfile() {
        Taps.openMenu(walker);
        Taps.tap(walker, "Alex Tan");
        // Waiting for both the e-mail and the address means both profile cards have loaded, not
        // just the first reply.
        Session.waitFor(walker, () -> Taps.find(walker, "alex.tan@mail.example") != null && Taps.find(walker, "12 Orchard Road") != null);
    }

    private JSONObject profile(String number) {
        try {
            // Parses the raw account string kept for country code 65 and number, then takes its
            // profile object.
            return new JSONObject(server.account("65", number)).getJSONObject("profile");
        } catch (JSONException e) {
            // Turns a malformed account into a test failure, so callers such as lambdas need no
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private boolean shows(String fragment) {
        // The leading dot makes a name match only as a whole class name: "ProfileFragment" matches
        // "x.ProfileFragment" but not "x.MyProfileFragment".
        return walker.fragments().stream().anyMatch(name -> name.endsWith("." + fragment));
    }

    @Test
    public void menuHeaderOpensTheProfileWithEmailAndAddress() throws Exception {
        signIn("81234567");
        openProfile();
        // The fragment list is the failure message, so a wrong screen shows where the walk ended
        // up.
        assertTrue(walker.fragments().toString(), shows("ProfileFragment"));
        assertNotNull(Taps.find(walker, "12 Orchard Road"));
        // The nickname comes from the profile details call.
        assertTrue(walker.texts().toString(), walker.texts().contains("alex"));
        // Back from the edit page shows the cards again.
        Taps.click(walker, walker.current().findViewById(R.id.card_view_action));
        // Pressing Back on the edit page started by the card's action should bring back the
        // profile cards checked below.
        walker.current().onBackPressed();
        Session.waitFor(walker, () -> Taps.find(walker, "12 Orchard Road") != null);
        assertNotNull(walker.texts().toString(), Taps.find(walker, "12 Orchard Road"));
    }

    @Test
    public void updateEmailFromTheProfileReachesTheServer() throws Exception {
        signIn("81234567");
        // The e-mail protection on: the change asks for the ID digits first.
        Session.protect(walker, server, "Change email", "security_email_update_enabled");
        openProfile();
        Taps.click(walker, walker.current().findViewById(R.id.card_view_action));
        assertTrue(walker.fragments().toString(), shows("ProfileEditFragment"));
        // The page opens with the profile's name, without waiting for its own refresh.
        assertEquals("Alex Tan", ((EditText) walker.current().findViewById(R.id.ncl_fragment_profile_edit_display_name_container)
                .findViewById(R.id.profile_layout_edit_text)).getText().toString());
        // The edit button of the e-mail row opens the verification page instead of editing the
        // text in place.
        Taps.click(walker, walker.current().findViewById(R.id.ncl_fragment_profile_edit_email_container)
                .findViewById(R.id.profile_layout_edit_button));
        assertTrue(walker.fragments().toString(), shows("EmailVerificationFragment"));
        View screen = walker.current().findViewById(R.id.ncl_fragment_email_verification_container);
        Taps.type(walker, (EditText) screen.findViewById(R.id.profile_layout_edit_text), "alex@new.example");
        Taps.click(walker, R.id.ncl_fragment_email_verification_button);
        // With e-mail protection on, the send waits for these digits; the right digits let the
        // update go to the server.
        typePasscode("8123456");
        Session.waitFor(walker, () -> Taps.find(walker, "We have sent you a verification email.") != null);
        assertNotNull("the progress gave way to the confirmation", Taps.find(walker, "We have sent you a verification email."));
        // By the time the confirmation shows, the server's profile already has the new address.
        assertEquals("alex@new.example", profile("81234567").getString("email"));
        // OK: the editor shows the new address.
        Taps.tap(walker, "OK");
        // Waits for the verification page to close; waitForQuiet then lets any profile refresh
        // finish before the field is read.
        Session.waitFor(walker, () -> shows("ProfileEditFragment") && !shows("EmailVerificationFragment"));
        Session.waitForQuiet(walker, server);
        assertEquals("alex@new.example", ((EditText) walker.current().findViewById(R.id.ncl_fragment_profile_edit_email_container)
                .findViewById(R.id.profile_layout_edit_text)).getText().toString());
    }

    @Test
    public void editableAddressIsSavedFromTheProfile() throws Exception {
        signIn("81234567");
        // With the address protection switched on, the save asks for the ID digits first.
        Session.protect(walker, server, "Change address", "security_address_update_enabled");
        openProfile();
        // The address card shows its edit icon because the account says can_edit.
        ViewParent card = Taps.find(walker, "12 Orchard Road").getParent();
        // Climbs from the address text to the nearest ancestor that holds an action view; if none
        // holds one, the climb ends with an exception at the root.
        while (((View) card).findViewById(R.id.card_view_action) == null) {
            card = card.getParent();
        }
        View edit = ((View) card).findViewById(R.id.card_view_action);
        assertEquals(View.VISIBLE, edit.getVisibility());
        Taps.click(walker, edit);
        assertTrue(walker.fragments().toString(), shows("AddressEditFragment"));
        Taps.type(walker, R.id.address_block, "7");
        Taps.type(walker, R.id.address_street, "Marina Way");
        Taps.type(walker, R.id.address_postal_code, "018940");
        Taps.click(walker, R.id.address_save);
        typePasscode("8123456");
        // Saving returns to the dashboard; only after the edit page is gone is the server's
        // billing address read.
        Session.waitFor(walker, () -> walker.current() instanceof DashBoardActivity && !shows("AddressEditFragment"));
        JSONObject address = profile("81234567").getJSONObject("billing_address");
        assertEquals("Marina Way", address.getString("street_building_name"));
        assertEquals("018940", address.getString("zip_code"));
        assertTrue(walker.fragments().toString(), shows("ProfileFragment"));
    }

    @Test
    public void firstRunTourSendsTheNicknameAndPhotoThenOpensTheDashboard() throws Exception {
        signIn("80000096");
        assertTrue(walker.fragments().toString(), shows("TabbedPagerFragment"));
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.onboarding_welcome_name) != null);
        Taps.type(walker, R.id.onboarding_welcome_name, "Jia");
        Taps.click(walker, R.id.onboarding_avatar_layout);
        Taps.row(walker, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        File photo = new File(walker.current().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Seeded random pixels give the same 1200 by 900 image on every run, and noise keeps
            // the JPEG from compressing down small.
            Bitmap.createBitmap(new Random(3).ints(1200 * 900).toArray(), 1200, 900, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the last intent the app sent outside, the photo picker, with RESULT_OK and the
        // file's URI, as a gallery pick would.
        shadowOf(walker.current()).receiveResult(walker.outside().get(walker.outside().size() - 1),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Next, Back to the welcome page and Next again while the update is on its way.
        Taps.click(walker, R.id.onboarding_next_button);
        // Back then Next again while the update is still on its way checks that the second Next
        // does not send a second image.
        walker.current().onBackPressed();
        Taps.click(walker, R.id.onboarding_next_button);
        // optString gives an empty string when app_picture is missing, so the wait ends only once
        // the server has stored a picture.
        Session.waitFor(walker, () -> !profile("80000096").optString("app_picture").isEmpty());
        Session.waitForQuiet(walker, server);
        // Any 400 reply in the server log fails the test and prints the whole log.
        assertFalse(server.log().toString(), server.log().toString().contains("-> 400"));
        assertEquals("Jia", profile("80000096").getString("nickname"));
        int taps = 0;
        // Presses Next at most five times and stops as soon as the tour fragment is gone; taps
        // counts the presses that were needed.
        for (; taps < 5 && shows("TabbedPagerFragment"); taps++) {
            Taps.click(walker, R.id.onboarding_next_button);
        }
        // A Circles Switch account's tour has three pages: two more taps leave it.
        assertEquals(2, taps);
        assertTrue(walker.fragments().toString(), shows("DashboardFragment"));
        // The second Next sent nothing while the first update was on its way.
        assertEquals(1, server.log().stream().filter(line -> line.contains("profile/image/set")).count());
    }

    @Test
    public void settingsAboutOpensTheLicences() throws Exception {
        signIn("81234567");
        // Opens Settings with the Update billing address row as its target; the About row is then
        // tapped from there.
        Session.openSettings(walker, "Update billing address");
        assertTrue(walker.fragments().toString(), shows("SettingsFragment"));
        Taps.tap(walker, "About");
        assertTrue(walker.fragments().toString(), shows("AboutFragment"));
        // The row's text comes from the string resource, so the test follows any change to its
        // wording.
        Taps.tap(walker, walker.current().getString(R.string.screen_about_software_licenses));
        assertTrue(walker.fragments().toString(), shows("LicensesFragment"));
    }

    @Test
    public void guidedTourFromTheDeepLink() throws Exception {
        signIn("81234567");
        Session.openLink(walker, "https://deeplinks-release.example/settings-apptour");
        assertTrue(walker.fragments().toString(), shows("GuidedTourFragment"));
    }

    /** Settings, Security, then the switch on the row with this title. */
    private void tapSecuritySwitch(String row) {
        Session.openSettings(walker, "Security");
        Taps.tap(walker, "Security");
        assertTrue(walker.fragments().toString(), shows("SecurityOptionsFragment"));
        Taps.toggle(walker, row);
    }

    /** Enters a date in the date of birth dialog and sends it. */
    private void sendDateOfBirth(int year, int month, int day) {
        assertTrue(String.valueOf(walker.current()), walker.current() instanceof UserDOBValidateDialog);
        // DatePicker.updateDate takes a zero-based month, so 8 for August becomes 7; Taps.shown
        // gives the picker only once it is displayed.
        Taps.shown(walker, (DatePicker) walker.current().findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        Taps.click(walker, R.id.done_button);
    }

    private boolean serverSetting(String number, String option) {
        // Reads settings.option.value as a boolean; if the option or its value is missing, this
        // throws instead of returning false.
        return Session.account(server, number).getAsJsonObject("settings").getAsJsonObject(option).get("value").getAsBoolean();
    }

    /** A protected action's switch turns on, on the server, once the right date of birth is given. */
    @Test
    public void rightDateOfBirthTurnsTheEmailProtectionOn() throws Exception {
        signIn("81110093");
        tapSecuritySwitch("Change email");
        // 30 August 1992 is the date this account accepts; the next test sends the 31st to be
        // refused.
        sendDateOfBirth(1992, 8, 30);
        Session.waitFor(walker, () -> serverSetting("81110093", "security_email_update_enabled"));
        assertTrue(serverSetting("81110093", "security_email_update_enabled"));
    }

    /** A wrong date of birth is refused by the server and the switch stays off. */
    @Test
    public void wrongDateOfBirthIsRefusedAndTheSwitchStays() throws Exception {
        signIn("81110093");
        tapSecuritySwitch("Change email");
        sendDateOfBirth(1992, 8, 31);
        // The Done button being enabled again shows that the server's refusal has come back and
        // the dialog is still open.
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.done_button).isEnabled());
        assertTrue(walker.current() instanceof UserDOBValidateDialog);
        assertTrue(walker.current().findViewById(R.id.done_button).isEnabled());
        assertFalse(serverSetting("81110093", "security_email_update_enabled"));
    }

    /** Types the ID digits into the passcode dialog's digit fields. */
    private void typePasscode(String digits) {
        assertTrue(String.valueOf(walker.current()), walker.current() instanceof UserPasscodeValidateDialog);
        Taps.passcode(walker, digits);
    }

    /** With passcode verification, wrong ID digits are refused; the right ones turn the switch on. */
    @Test
    public void passcodeRefusesWrongIdDigitsThenLetsTheRightOnesThrough() throws Exception {
        signIn("81234567");
        tapSecuritySwitch("Change email");
        // One digit off from the accepted 8123456.
        typePasscode("8123457");
        // Taken from resources so the check follows the dialog's actual wording.
        String invalid = walker.current().getString(R.string.passcode_invalid_dialog_message);
        Session.waitFor(walker, () -> walker.texts().contains(invalid));
        assertTrue(walker.texts().toString(), walker.texts().contains(invalid));
        assertFalse(serverSetting("81234567", "security_email_update_enabled"));
        typePasscode("8123456");
        Session.waitFor(walker, () -> serverSetting("81234567", "security_email_update_enabled"));
        // The correct digits close the passcode dialog as well as switching the setting on.
        assertFalse(walker.current() instanceof UserPasscodeValidateDialog);
    }

    /** With touch ID on and a fingerprint enrolled, the fingerprint dialog comes first and offers the passcode. */
    @Test
    public void fingerprintDialogOffersThePasscode() throws Exception {
        signIn("81234567");
        Application app = RuntimeEnvironment.getApplication();
        // Reports fingerprint hardware and one enrolled fingerprint, so the app will offer
        // fingerprint confirmation.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Security's fingerprint switch turns fingerprint confirmation on, after the passcode.
        tapSecuritySwitch(app.getString(R.string.setting_security_touch_title));
        // Turning the fingerprint switch on first asks for the passcode.
        typePasscode("8123456");
        Taps.toggle(walker, "Change email");
        // With fingerprint confirmation on, the Change email switch opens the fingerprint dialog
        // instead of the passcode dialog.
        assertTrue(String.valueOf(walker.current()), walker.current() instanceof UserTouchIdValidateDialog);
        // The passcode subtitle in the fingerprint dialog falls back to the passcode dialog used
        // next.
        Taps.tap(walker, app.getString(R.string.setting_security_passcode_subtitle));
        typePasscode("8123456");
        Session.waitFor(walker, () -> serverSetting("81234567", "security_email_update_enabled"));
        assertTrue(serverSetting("81234567", "security_email_update_enabled"));
    }
}
