package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.app_widget.CirclesWidgetProvider;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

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
}
