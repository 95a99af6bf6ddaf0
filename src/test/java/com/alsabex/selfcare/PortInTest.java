package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;


import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.fragment.PortInFragment;
import com.alsabex.selfcare.ui.fragment.PortInOptionFragment;
import com.alsabex.selfcare.ui.fragment.SettingsFragment;
import com.google.gson.JsonObject;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Porting a number in from Settings -> Port number (#2009): the request form for a
 * port-in user without a request, the status card of an open request, its cancel, the registered
 * owner's NRIC check, the ID images and signatures of a transfer of ownership, and the
 * settings/portin deep link.
 */
@RunWith(AppTestRunner.class)
public class PortInTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    /**
     * Signs in and opens the menu's Settings -> Keep your current number; waits for its card or form.
     */
    private void open(String number) throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, number);
        Session.openSettings(walker, "Keep your current number");
        Taps.touch(walker, "Keep your current number");
        // Settings and the port-in screen each ask for the request; each reply the screen gets adds
        // its form to the flipper (Settings' may come before the screen opens).
        Session.waitFor(walker, () -> server.log().stream().filter(line -> line.contains("portin/request/active")).count() >= 2
                && walker.current().findViewById(R.id.view_flipper) != null
                && ((ViewGroup) walker.current().findViewById(R.id.view_flipper)).getChildCount() >= 1);
        Session.waitForQuiet(walker, server);
        walker.runFor(Duration.ofSeconds(1));
    }

    /** The port-in view shown: the flipper keeps each earlier card or form it was given. */
    private static View form(Activity screen) {
        return ((ViewFlipper) screen.findViewById(R.id.view_flipper)).getCurrentView();
    }

    /** Fills the number and picks the donor network and the first start date on their option lists. */
    private void fillForm(String number, int network) {
        Taps.type(walker, (EditText) form(walker.current()).findViewById(R.id.porting_number), number);
        pick(2, network);
        pick(3, 0);
    }

    private void pick(int field, int option) {
        ListView fields = form(walker.current()).findViewById(R.id.form_fields);
        Taps.row(walker, fields, field);
        ListView options = ((FragmentActivity) walker.current()).getSupportFragmentManager()
                .findFragmentByTag(PortInOptionFragment.TAG).getView().findViewById(R.id.home_container);
        Taps.row(walker, options, option);
    }

    private void confirm() {
        Taps.click(walker, R.id.check_text);
    }

    private JsonObject request(String number) {
        return Session.account(server, number).getAsJsonObject("port_in");
    }

    /** The form's request reaches the account, and the status card shows the number, network and the number in use until then. */
    @Test
    public void requestIsSentAndTheStatusCardShowsIt() throws Exception {
        open("80000098");
        fillForm("91234567", 1);
        // The option lists closed, the bar reads the port-in screen's title again.
        assertEquals(Arrays.asList(walker.current().getString(R.string.port_number_title)), Taps.bars(walker));
        confirm();
        Session.waitFor(walker, () -> Taps.find(walker, "+65 91234567 will be transferred from Second Mobile on") != null);
        assertNotNull(Taps.find(walker, "Until then, you can use 80000098 (your current number)."));
        assertEquals("SM2", request("80000098").get("donor_network_code").getAsString());
        assertEquals("WAITING", request("80000098").get("status").getAsString());
    }

    /** Cancel on the status card removes the open request; the form for a new one follows. */
    @Test
    public void cancelRemovesTheRequest() throws Exception {
        open("81110093");
        Taps.tap(walker, "Cancel");
        Session.waitFor(walker, () -> request("81110093") == null && walker.texts().contains("Number type"));
        assertEquals(null, request("81110093"));
    }

    /** With a transfer of ownership, the owner NRIC field (named by its hint) refuses 8 characters and sends 9. */
    @Test
    public void ownerNricMustHaveNineCharacters() throws Exception {
        open("80000098");
        fillForm("91234567", 0);
        Taps.click(walker, Taps.find(form(walker.current()), "No"));
        Taps.type(walker, (EditText) form(walker.current()).findViewById(R.id.port_in_document_layout_full_name_registered_owner_field), "Ian Goh");
        EditText nric = form(walker.current()).findViewById(R.id.port_in_document_layout_nric_registered_owner_field);
        assertEquals("NRIC of the registered owner", String.valueOf(nric.getHint()));
        Taps.type(walker, nric, "S1234567");
        confirm();
        assertNotNull(Taps.find(walker, "The NRIC must have 9 characters."));
        assertFalse(Session.account(server, "80000098").has("port_in"));
        Taps.type(walker, nric, "S1234567D");
        confirm();
        Session.waitFor(walker, () -> request("80000098") != null);
        assertEquals("S1234567D", request("80000098").get("registered_owner_id_number").getAsString());
    }

    /**
     * A transfer of ownership sends the ID's front and back (from the gallery) and both
     * signatures (drawn on the signature pad) to the account's documents, with the request.
     */
    @Test
    public void transferOfOwnershipSendsIdImagesAndSignatures() throws Exception {
        open("80000098");
        Activity home = walker.current();
        fillForm("91234567", 0);
        Taps.click(walker, Taps.find(form(home), "No"));
        Taps.type(walker, (EditText) form(home).findViewById(R.id.port_in_document_layout_full_name_registered_owner_field), "Ian Goh");
        Taps.type(walker, (EditText) form(home).findViewById(R.id.port_in_document_layout_nric_registered_owner_field), "S1234567D");
        for (int doc : new int[]{R.id.doc_view_front, R.id.doc_view_back}) {
            Taps.click(walker, form(home).findViewById(doc));
            Taps.row(walker, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
            File image = new File(home.getCacheDir(), "id" + doc + ".jpg");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Shadows.shadowOf(home).receiveResult(walker.outside().get(walker.outside().size() - 1),
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        }
        for (int slot : new int[]{R.id.signature_view_registered_owner, R.id.signature_view_current_owner}) {
            Taps.click(walker, form(home).findViewById(slot).findViewById(R.id.imgSignature));
            View pad = walker.current().findViewById(R.id.signature_pad);
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 120, 60, 0));
            Taps.click(walker, R.id.signature_save);
            walker.runFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, form(home).findViewById(slot).findViewById(R.id.txtSignHere).getVisibility());
        }
        Taps.click(walker, R.id.check_text);
        Session.waitFor(walker, () -> request("80000098") != null
                && Session.account(server, "80000098").getAsJsonObject("documents").size() == 4);
        assertEquals("[id_back, id_front, signature_current_owner, signature_registered_owner]",
                new TreeSet<>(Session.account(server, "80000098").getAsJsonObject("documents").keySet()).toString());
    }

    /** The settings/portin link opens Settings, then Port number; choosing prepaid warns. */
    @Test
    public void deepLinkOpensPortInAndPrepaidWarns() throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, "80000098");
        DashBoardActivity home = (DashBoardActivity) Session.openLink(walker, "https://deeplinks-release.example/settings-portin");
        Session.waitFor(walker, () -> walker.texts().contains("Prepaid"));
        Taps.click(walker, Taps.find(walker, "Prepaid"));
        assertNotNull(Taps.find(walker, "Prepaid numbers must be registered in your name."));
        Taps.tap(walker, home.getString(R.string.ok));
        home.onBackPressed();
        walker.runFor(Duration.ofSeconds(1));
        assertEquals(SettingsFragment.class.getName(), home.getSupportFragmentManager().findFragmentById(R.id.root_container).getClass().getName());
    }

    /** Without port-in, the link leaves the dashboard with the not-available dialog. */
    @Test
    public void deepLinkIsNotAvailableWithoutPortIn() throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, "81234567");
        Session.openLink(walker, "https://deeplinks-release.example/settings-portin");
        walker.runFor(Duration.ofSeconds(1));
        assertNotNull(Taps.find(walker, "This link cannot be opened in the app."));
        assertFalse(walker.fragments().contains(PortInFragment.class.getName()));
    }
}
