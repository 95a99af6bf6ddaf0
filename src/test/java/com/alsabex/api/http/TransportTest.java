package com.alsabex.api.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.alsabex.api.http.api.account.ProfileDetails;
import com.alsabex.api.http.api.registration.RegisterApi;
import com.alsabex.api.http.exception.HttpStatusDetailedException;
import com.alsabex.api.http.exception.InvalidUserException;
import com.alsabex.api.http.transport.JsonSessionTransportProvider;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;

import operatorserver.OperatorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 3 and job J8: the app's API transport (JsonSessionTransportProvider → RestApiMethodBuilder →
 * HttpExecutor), as the app sets it up, against the replacement operator server: a signed call
 * after signing in, the 401 refresh and retry, the 403 that ends the session, a server error code.
 */
@RunWith(AppTestRunner.class)
public class TransportTest {

    private OperatorServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.useTestServer();
    }

    @Test
    public void registersAndMakesSignedCalls() throws Exception {
        Session.signIn(new ScreenWalker(), server, "81234567");
        assertNotNull(JsonSessionTransportProvider.getInstance().execute(new ProfileDetails.ProfileDetailsRequest()));
    }

    @Test
    public void staleSessionKeyIsRefreshedAndTheCallRetried() throws Exception {
        Session.signIn(new ScreenWalker(), server, "81234567");
        String before = CredentialsPreferences.getInstance().getSessionKey();
        server.expireSession("65", "81234567");
        assertNotNull(JsonSessionTransportProvider.getInstance().execute(new ProfileDetails.ProfileDetailsRequest()));
        assertNotEquals(before, CredentialsPreferences.getInstance().getSessionKey());
    }

    @Test
    public void unknownUserEndsTheSession() throws Exception {
        CredentialsPreferences.getInstance().putString("user_key", "nobody");
        UserPreferences.getInstance().setFirstName("Ann");
        try {
            JsonSessionTransportProvider.getInstance().execute(new ProfileDetails.ProfileDetailsRequest());
            fail("an unknown user key was accepted");
        } catch (InvalidUserException expected) {
            assertEquals("", UserPreferences.getInstance().getFirstName());
        }
    }

    @Test
    public void invalidNumberGetsTheServersErrorCode() throws Exception {
        try {
            JsonSessionTransportProvider.getInstance().execute(
                    new RegisterApi.RegisterRequest("65", "80000069", "device-1", "1.0.13", "android"));
            fail("an invalid number registered");
        } catch (HttpStatusDetailedException expected) {
            assertEquals(69, expected.errorCode);
        }
    }
}
