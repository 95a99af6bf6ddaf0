package com.alsabex.selfcare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Jobs J47, J48 and J80: the notification inbox (#2002) with its content provider, push messages
 * and the home-screen widget.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class NotificationsTest {

    /** J47: the inbox lists the server's notifications and reading them marks them read there. */
    @Test
    public void inboxShowsTheServersNotificationsAndMarksThemRead() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashBoardActivity home = (DashBoardActivity) Session.signIn(walker, server, "81234567");
        home.navigateTo(2002, true);
        Session.waitFor(walker, () -> walker.texts().contains("You have used 25% of your data."));
        assertTrue(walker.texts().contains("Welcome to Acme!"));
        home.navigateTo(1007, true);
        Session.waitFor(walker, () -> !server.account("65", "81234567").contains("\"read\":false"));
        assertFalse(server.account("65", "81234567").contains("\"read\":false"));
    }
}
