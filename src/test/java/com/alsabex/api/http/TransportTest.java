package com.alsabex.api.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;

import operatorserver.OperatorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/**
 * The app's API transport (JsonSessionTransportProvider → RestApiMethodBuilder →
 * HttpExecutor) as the app runs against the replacement operator server: a stale session key is
 * refreshed and the call retried; the 403 of a dropped registration ends the session.
 */
@RunWith(AppTestRunner.class)
public class TransportTest {

    private final ScreenWalker walker = new ScreenWalker();
    private OperatorServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.useTestServer();
        Session.signIn(walker, server, "81234567");
    }

    @Test
    public void staleSessionKeyIsRefreshedAndTheCallRetried() throws Exception {
        String before = CredentialsPreferences.getInstance().getSessionKey();
        server.expireSession("65", "81234567");
        Taps.openMenu(walker);
        Taps.tap(walker, "Settings");
        Session.waitFor(walker, () -> walker.texts().contains("Roaming alerts"));
        assertTrue(walker.texts().contains("Roaming alerts"));
        assertNotEquals(before, CredentialsPreferences.getInstance().getSessionKey());
    }

    /** The server forgets the registration; the relaunched app clears the user's data and carries on. */
    @Test
    public void droppedRegistrationEndsTheSessionWithoutACrash() throws Exception {
        assertEquals("Alex", UserPreferences.getInstance().getFirstName());
        server.reset();
        walker.launch();
        Session.waitFor(walker, () -> "".equals(UserPreferences.getInstance().getFirstName()));
        walker.runFor(Duration.ofSeconds(2));
        assertEquals(DashBoardActivity.class, walker.current().getClass());
        assertEquals("", UserPreferences.getInstance().getFirstName());
    }
}
