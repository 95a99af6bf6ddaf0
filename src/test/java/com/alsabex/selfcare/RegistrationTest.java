package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;

import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs J3 and J4: a subscriber registers the number, types the PIN the server sent, and reaches
 * the dashboard.
 */
@RunWith(AppTestRunner.class)
public class RegistrationTest {

    @Test
    public void subscriberRegistersWithThePinAndReachesTheDashboard() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        assertEquals(DashBoardActivity.class, Session.signIn(walker, server, "81234567").getClass());
    }
}
