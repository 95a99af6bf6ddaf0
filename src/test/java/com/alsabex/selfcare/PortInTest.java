package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.fragment.PortInOptionFragment;
import com.google.gson.JsonObject;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Job J38: porting a number in from Settings -> Port number (#2009): the request form for a
 * port-in user without a request, the status card of an open request, its cancel, and the
 * registered owner's NRIC check.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class PortInTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    /** Signs in and opens Settings -> Port number; waits for its card or form. */
    private void open(String number) throws Exception {
        server = Session.useTestServer();
        DashboardTest.home(walker, server, number);
        Taps.tap(walker, "Settings");
        Taps.tap(walker, "Keep your current number");
        Session.waitFor(walker, () -> walker.current().findViewById(R.id.view_flipper) != null
                && ((ViewGroup) walker.current().findViewById(R.id.view_flipper)).getChildCount() > 0);
    }

    /** Fills the number and picks the donor network and the first start date on their option lists. */
    private void fillForm(String number, int network) {
        ((EditText) walker.current().findViewById(R.id.porting_number)).setText(number);
        pick(2, network);
        pick(3, 0);
    }

    private void pick(int field, int option) {
        ListView fields = walker.current().findViewById(R.id.form_fields);
        fields.performItemClick(null, field, field);
        walker.runFor(Duration.ofSeconds(1));
        ListView options = ((FragmentActivity) walker.current()).getSupportFragmentManager()
                .findFragmentByTag(PortInOptionFragment.TAG).getView().findViewById(R.id.home_container);
        options.performItemClick(null, option, option);
        walker.runFor(Duration.ofSeconds(1));
    }

    private void confirm() {
        Shadows.shadowOf(walker.current()).clickMenuItem(R.id.check_text);
        walker.runFor(Duration.ofSeconds(1));
    }

    private JsonObject request(String number) {
        return Session.account(server, number).getAsJsonObject("port_in");
    }

    /** J38: the form's request reaches the account, and the status card shows the number and network. */
    @Test
    public void requestIsSentAndTheStatusCardShowsIt() throws Exception {
        open("80000098");
        fillForm("91234567", 1);
        confirm();
        Session.waitFor(walker, () -> Taps.find(walker, "+65 91234567 will be transferred from Second Mobile on") != null);
        assertEquals("SM2", request("80000098").get("donor_network_code").getAsString());
        assertEquals("WAITING", request("80000098").get("status").getAsString());
    }

    /** J38: cancel on the status card removes the open request; the form for a new one follows. */
    @Test
    public void cancelRemovesTheRequest() throws Exception {
        open("81110093");
        Taps.tap(walker, "Cancel");
        Session.waitFor(walker, () -> request("81110093") == null && walker.texts().contains("Number type"));
        assertEquals(null, request("81110093"));
    }

    /** J38: with a transfer of ownership, an owner NRIC of 8 characters is refused, one of 9 is sent. */
    @Test
    public void ownerNricMustHaveNineCharacters() throws Exception {
        open("80000098");
        fillForm("91234567", 0);
        ListView fields = walker.current().findViewById(R.id.form_fields);
        ((RadioButton) Taps.find(fields.getChildAt(4), "No")).performClick();
        walker.runFor(Duration.ofSeconds(1));
        ((EditText) walker.current().findViewById(R.id.port_in_document_layout_full_name_registered_owner_field)).setText("Ian Goh");
        EditText nric = walker.current().findViewById(R.id.port_in_document_layout_nric_registered_owner_field);
        nric.setText("S1234567");
        confirm();
        assertNotNull(Taps.find(walker, "The NRIC must have 9 characters."));
        assertFalse(Session.account(server, "80000098").has("port_in"));
        nric.setText("S1234567D");
        confirm();
        Session.waitFor(walker, () -> request("80000098") != null);
        assertEquals("S1234567D", request("80000098").get("registered_owner_id_number").getAsString());
    }
}
