package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.service.SubmitAppStateService;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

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
     * J79: SubmitAppStateService sends the stored app-state lines as JSON logs, with the numeric
     * fields as numbers, and deletes the file once the server took them.
     */
    @Test
    public void appStateLogsAreSubmittedAndTheFileDeleted() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        Session.signIn(walker, server, "81234567");
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = app.openFileOutput("location_list.data", 0)) {
            out.write("timestamp=1765000000000,location_service=1,nearby_deals=0,state=foreground\ntimestamp=1765000100000,state=background\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
        Robolectric.buildService(SubmitAppStateService.class).create();
        File file = new File(app.getFilesDir(), "location_list.data");
        Session.waitFor(walker, () -> !file.exists());
        assertFalse(file.exists());
        JsonArray logs = Session.account(server, "81234567").getAsJsonArray("app_state_logs");
        assertEquals(2, logs.size());
        assertEquals(1765000000000L, logs.get(0).getAsJsonObject().get("timestamp").getAsJsonPrimitive().getAsLong());
        assertEquals("1", logs.get(0).getAsJsonObject().get("location_service").toString());
        assertEquals("\"background\"", logs.get(1).getAsJsonObject().get("state").toString());
    }
}
