package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.google.gson.JsonObject;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.Arrays;

/**
 * The app-state log upload and the home-screen widget, which run outside the
 * app's screens.
 */
@RunWith(AppTestRunner.class)
public class BackgroundTest {

    /**
     * A widget placed before sign-in asks to sign in; once the dashboard has loaded it shows
     * the data left the server holds and the boost offers, and a boost tap opens the dashboard
     * with that boost's purchase, which closes back to the dashboard once bought.
     */
    @Test
    public void widgetShowsTheDataLeftAndBoosts() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CirclesWidgetProvider.class, R.layout.widget_layout);
        // The home screen that holds the widget (the widget view is in no window of the app's own).
        Robolectric.setupActivity(Activity.class).setContentView(widgets.getViewFor(id));
        assertNotNull(Taps.find(widgets.getViewFor(id), "Sign in to the app to see your usage."));
        Session.signIn(walker, server, "80000090");
        View widget = widgets.getViewFor(id);
        Session.waitFor(walker, () -> ((TextView) widget.findViewById(R.id.boost_data_btn_1)).length() > 0);
        assertEquals("0 GB to go", ((TextView) widget.findViewById(R.id.desc)).getText().toString());
        assertEquals("+3.0 GB", ((TextView) widget.findViewById(R.id.boost_data_btn_2)).getText().toString());
        assertEquals("$ 15.00", ((TextView) widget.findViewById(R.id.boost_price_text_2)).getText().toString());
        Taps.click(walker, widget.findViewById(R.id.widget_addon_2));
        Session.waitFor(walker, () -> Taps.find(walker, "Buy boost") != null);
        assertTrue(walker.texts().containsAll(Arrays.asList("Boost your data", "3.0 GB", "$ 15.00")));
        Taps.tap(walker, "Buy boost");
        Session.waitFor(walker, () -> Session.account(server, "80000090").getAsJsonObject("addons").getAsJsonArray("topup").size() > 0);
        JsonObject bought = Session.account(server, "80000090").getAsJsonObject("addons").getAsJsonArray("topup").get(0).getAsJsonObject();
        assertEquals("boost_3gb", bought.get("id").getAsString());
        Session.waitFor(walker, () -> walker.current() instanceof DashBoardActivity);
        // A purchase dialog opened by a reload after the purchase's answer comes later: the check waits for the app to settle.
        Session.waitForQuiet(walker, server);
        assertTrue(walker.texts().toString(), walker.current() instanceof DashBoardActivity);
    }

    /**
     * Switching location offers on writes a line of the app-state log; when the connection
     * comes back the app starts SubmitAppStateService, which sends the lines as JSON logs, with the
     * numeric fields as numbers, and deletes the file once the server took them.
     */
    @Test
    public void locationSettingIsLoggedAndSubmittedOnReconnect() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashboardTest.home(walker, server, "81234567");
        assertFalse(ApplicationStateEventManager.getInstance().inBackground);
        Session.openSettings(walker, "Location offers");
        Taps.toggle(walker, "Location offers");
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
