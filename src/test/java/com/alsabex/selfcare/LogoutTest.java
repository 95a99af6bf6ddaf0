package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.activity.SplashAnimationActivity;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job J9: from the subscriber home, Settings → Log out → Yes deactivates the registration on the
 * server and takes the app back to the intro.
 */
@RunWith(AppTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromSettingsDeactivatesAndReturnsToTheIntro() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashBoardActivity home = (DashBoardActivity) Session.signIn(walker, server, "81234567");
        Taps.openMenu(walker);
        Taps.tap(walker, "Settings");
        Taps.tapWhenShown(walker, home.getString(R.string.setting_logout));
        Taps.tap(walker, "Yes");

        Session.waitFor(walker, () -> walker.current() instanceof SplashAnimationActivity);
        assertEquals(SplashAnimationActivity.class, walker.current().getClass());
        assertTrue(server.log().stream().anyMatch(line -> line.contains("registration/deactivate/")));
        assertFalse(CredentialsPreferences.getInstance().isRegistered());
    }
}
