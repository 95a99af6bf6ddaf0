package com.alsabex.api.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.alsabex.api.http.api.account.ProfileDetails;
import com.alsabex.api.http.api.lib.builder.RestApiMethodBuilder;
import com.alsabex.api.http.api.registration.RegisterApi;
import com.alsabex.api.http.api.registration.RegistrationAuthApi;
import com.alsabex.api.http.exception.InvalidUserException;
import com.alsabex.api.http.exception.HttpStatusDetailedException;
import com.alsabex.api.http.transport.HttpExecutor;
import com.alsabex.api.http.transport.HttpsSocketFactory;
import com.alsabex.api.http.transport.JsonSessionTransportProvider;
import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;

import operatorserver.OperatorServer;

import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Issue 3: the app's API transport (JsonSessionTransportProvider → RestApiMethodBuilder →
 * HttpExecutor) against the replacement operator server: registration with the PIN the server
 * sends, a signed call, the 401 refresh and retry, the 403 for an unknown user. The keys are held
 * here as AmApplication's ApiSettings holds them, on a plain Application: the transport needs
 * nothing else of the app.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class TransportTest {

    /** The keys the app keeps; ServerConfig.useCustomServer("test") gives this host. */
    static final class Keys implements RestApiMethodBuilder.RequestConfig {
        String userKey = "";
        String sessionKey = "";
        String pass = "";
        final ServerConfig server = new ServerConfig("CUSTOM", "https://test.acme.example/", "api/v3/");

        public String getAppKey() { return pass; }
        public String getAppSecret() { return sessionKey; }
        public String getUserKey() { return userKey; }
        public String getBaseHost() { return server.host; }
        public String getBasePath() { return server.path; }
        public int getHttpsPort() { return server.securePort; }
        public int getHttpPort() { return server.port; }
    }

    private final Keys keys = new Keys();
    private OperatorServer server;

    @Before
    public void setUp() throws Exception {
        server = OperatorServer.start();
        server.reset();
        // The transport set-up of AmApplication.onCreate.
        Application app = RuntimeEnvironment.getApplication();
        JsonSessionTransportProvider provider = JsonSessionTransportProvider.getInstance();
        provider.settings = keys;
        provider.transport.context = app;
        provider.transport.rawExecutor.context = app;
        HttpsSocketFactory.getInstance().context = HttpExecutor.getInstance().context;
        HttpsSocketFactory.getInstance().certificateResIds = new int[]{R.raw.circles_life_chained_ca,
                R.raw.circles_life_ca, R.raw.alphassl_2nd_level_ca, R.raw.globalsign_1st_level_ca};
        Protocol.registerProtocol("https", new Protocol("https", HttpsSocketFactory.getInstance(), 443));
        provider.listeners.clear();
        provider.listeners.add(new JsonSessionTransportProvider.SessionListener() {
            public void onSessionInvalid() { keys.userKey = ""; }
            public void onSessionKeyChanged(String sessionKey) { keys.sessionKey = sessionKey; }
        });
    }

    private void register(String number) throws Exception {
        JsonSessionTransportProvider provider = JsonSessionTransportProvider.getInstance();
        RegisterApi.RegisterResponse registered = provider.execute(
                new RegisterApi.RegisterRequest("65", number, "device-1", "1.0.13", "android"));
        String pin = server.lastPin("65", number);
        assertNotNull("the server sent no PIN", pin);
        RegistrationAuthApi.AuthResponse auth = provider.execute(new RegistrationAuthApi.AuthRequest(
                "SG", "65", number, registered.hash, pin, "device-1", "1.0.13", "android", registered.userType));
        keys.userKey = auth.userKey;
        keys.sessionKey = auth.sessionKey;
        keys.pass = auth.pass;
    }

    @Test
    public void registersAndMakesSignedCalls() throws Exception {
        register("81234567");
        ProfileDetails.ProfileDetailsResult profile = JsonSessionTransportProvider.getInstance()
                .execute(new ProfileDetails.ProfileDetailsRequest());
        assertNotNull(profile);
    }

    @Test
    public void staleSessionKeyIsRefreshedAndTheCallRetried() throws Exception {
        register("81234567");
        String before = keys.sessionKey;
        server.expireSession("65", "81234567");
        assertNotNull(JsonSessionTransportProvider.getInstance().execute(new ProfileDetails.ProfileDetailsRequest()));
        assertTrue("the session key was not refreshed", !before.equals(keys.sessionKey));
    }

    @Test
    public void unknownUserEndsTheSession() throws Exception {
        keys.userKey = "nobody";
        keys.sessionKey = "none";
        try {
            JsonSessionTransportProvider.getInstance().execute(new ProfileDetails.ProfileDetailsRequest());
            fail("an unknown user key was accepted");
        } catch (InvalidUserException expected) {
            assertEquals("", keys.userKey);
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
