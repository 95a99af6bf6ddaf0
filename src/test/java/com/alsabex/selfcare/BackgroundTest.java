package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.service.SubmitAppStateService;
import com.alsabex.selfcare.event.ApplicationStateEventManager;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.app_widget.CirclesWidgetProvider;
import com.google.gson.JsonArray;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

/**
 * Jobs J79 and J80: the app-state log upload and the home-screen widget, which run outside the
 * app's screens.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class BackgroundTest {

    /** J80: the home-screen widget asks for the usage and shows the data left the server holds. */
    @Test
    public void widgetShowsTheDataLeft() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.signIn(walker, server, "81234567");
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CirclesWidgetProvider.class, R.layout.widget_layout);
        Session.waitFor(walker, () -> ((TextView) widgets.getViewFor(id).findViewById(R.id.desc)).getText().toString().endsWith("to go"));
        assertEquals("14.5 GB to go", ((TextView) widgets.getViewFor(id).findViewById(R.id.desc)).getText().toString());
    }

    /**
     * J79: switching location offers on writes a line of the app-state log; when the connection
     * comes back the app starts SubmitAppStateService, which sends the lines as JSON logs, with the
     * numeric fields as numbers, and deletes the file once the server took them.
     */
    @Test
    @Config(qualifiers = "h4000dp")
    public void locationSettingIsLoggedAndSubmittedOnReconnect() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashBoardActivity home = (DashBoardActivity) Session.signIn(walker, server, "81234567");
        assertFalse(ApplicationStateEventManager.getInstance().inBackground);
        home.navigateTo(1007, true);
        Session.waitFor(walker, () -> Taps.find(walker, "Location offers") != null);
        View row = Taps.find(walker, "Location offers");
        while (row.findViewById(R.id.switch_setting) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.switch_setting).performClick();
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "location_list.data");
        assertTrue(file.exists());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Session.waitFor(walker, () -> submitStart(app) != null);
        Robolectric.buildService(SubmitAppStateService.class, submitStart(app)).create();
        Session.waitFor(walker, () -> !file.exists());
        assertFalse(file.exists());
        JsonArray logs = Session.account(server, "81234567").getAsJsonArray("app_state_logs");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getAsJsonObject().get("timestamp").getAsJsonPrimitive().isNumber());
        assertEquals("1", logs.get(0).getAsJsonObject().get("location_service").toString());
        assertEquals("1", logs.get(0).getAsJsonObject().get("nearby_deals").toString());
    }

    /** The start of SubmitAppStateService that the app asked for, or null. */
    private static Intent submitStart(Application app) {
        return shadowOf(app).getAllStartedServices().stream()
                .filter(i -> SubmitAppStateService.class.getName().equals(i.getComponent().getClassName()))
                .findFirst().orElse(null);
    }
}
