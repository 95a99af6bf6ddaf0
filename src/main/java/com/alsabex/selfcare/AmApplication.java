/*
 * Starts the app process: it selects a server, sets up logging, analytics, the event bus, a
 * feedback sound, stored country data and the HTTP transport, and registers itself for session
 * events. Static fields hold the instance and shared services, so getInstance, getAppContext and
 * the controller getters return null until onCreate has run. ApiSettings feeds both the request
 * builder and the transport, reading server and credential values on each call. The session
 * callbacks store the key that ApiSettings then reads.
 */
package com.alsabex.selfcare;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.oblaria.EventBus;
import com.alsabex.api.support.ApiMarker;
import com.alsabex.api.http.ServerConfig;
import com.alsabex.api.http.api.lib.builder.RestApiMethodBuilder;
import com.alsabex.api.http.transport.HttpExecutor;
import com.alsabex.api.http.transport.HttpsSocketFactory;
import com.alsabex.api.http.transport.JsonSessionTransportProvider;
import com.alsabex.api.http.transport.JsonTransport;
import com.alsabex.api.util.FeedbackPlayer;
import com.alsabex.api.util.SoundLoader;
import com.alsabex.api.util.Logger;
import com.alsabex.discover.R;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.logging.AppLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.branch.referral.Branch;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Receives session changes from JsonSessionTransportProvider once onCreate adds this instance to
 * its listeners.
 */
public class AmApplication extends Application implements JsonSessionTransportProvider.SessionListener {

    public RestApiMethodBuilder apiBuilder;

    private static AmApplication instance;
    private static String countryCode;
    private static String countryIso;
    private static String countryName;
    private static FirebaseAnalytics analytics;
    /**
     * Read once when the class loads, so later changes to ServerConfig.loggingEnabled do not
     * switch debug logging here.
     */
    private static boolean debugEnabled = com.alsabex.selfcare.config.ServerConfig.loggingEnabled;
    private static FirebaseRemoteConfig remoteConfig;
    private static ServiceLocator controllerService;
    private ApiSettings apiSettings;
    private static final String TAG = AmApplication.class.getSimpleName();

    public final RestApiMethodBuilder getApiBuilder() {
        return this.apiBuilder;
    }

    public static AmApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public final FirebaseAnalytics getAnalytics() {
        // Built on first call and kept in a static field, so every later call gets the same
        // object.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

    /**
     * Builds the remote config once. It applies the developer-mode flag, then loads defaults from
     * R.xml.remote_config_defaults. Later calls return the cached object.
     */
    public static FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(BuildFlags.debugMode).build());
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
        }
        return remoteConfig;
    }

    @Override
    public void onCreate() {
        // Set first so getInstance and getAppContext return this application for the rest of
        // startup; loadCountry below reads it.
        instance = this;

        // A non-empty stored subdomain picks its server config; otherwise the default is used.
        // This must run before any code reads ServerConfig.currentServer.
        String subdomain = ServerSettings.getInstance().getSubdomain();
        if (!subdomain.isEmpty()) {
            com.alsabex.selfcare.config.ServerConfig.useCustomServer(subdomain);
        } else {
            com.alsabex.selfcare.config.ServerConfig.selectServer();
        }

        // Kept in a static field that both getControllerService and getApplicationController
        // return.
        controllerService = new ServiceLocator(this);
        Branch.getAutoInstance(this);
        FirebaseApp.initializeApp(this);
        Logger.setDelegate(new AppLogger());
        // The database module has its own Logger class, so it gets a separate AppLogger to route
        // through the app's logging too.
        com.alsabex.database.common.log.Logger.setDelegate(new AppLogger());
        EventBus.init(this, new ApiMarker(), new ArrayList());
        SupportManager.getInstance().init(0);
        super.onCreate();

        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        try {
            Class.forName("AsyncTask");
        } catch (ClassNotFoundException e2) {
        }

        // The shared player needs its context and audio manager before SoundLoader runs on the
        // player's main handler.
        FeedbackPlayer feedbackPlayer = FeedbackPlayer.InstanceHolder.getInstance();
        feedbackPlayer.context = this;
        feedbackPlayer.audioManager = (AudioManager) feedbackPlayer.context.getSystemService(Context.AUDIO_SERVICE);
        // Allows one stream at a time on the notification stream; the sound itself is loaded by
        // SoundLoader, not here.
        feedbackPlayer.soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        feedbackPlayer.resourceId = R.raw.bzz_sound;
        feedbackPlayer.mainHandler.post(new SoundLoader(feedbackPlayer));

        loadCountry();

        JsonSessionTransportProvider instance = JsonSessionTransportProvider.getInstance();
        synchronized (instance.listeners) {
            instance.listeners.add(this);
        }

        // One ApiSettings is shared by the builder and, below, the transport provider, so both see
        // the same host, path and keys.
        this.apiSettings = new ApiSettings(this);
        this.apiBuilder = new RestApiMethodBuilder(this.apiSettings);

        // Joins the OS release, device model and default locale, giving a value such as
        // Android/<release> <model>/en_US after the app prefix; it becomes the default User-Agent
        // header below.
        String userAgent = "selfcare/1.0.13-discover.0 Android/" + Build.VERSION.RELEASE + " " + Build.MODEL + "/" + Locale.getDefault().toString();
        if (debugEnabled) {
            AppLogger.logDebug(TAG, userAgent);
        }

        JsonSessionTransportProvider transportProvider = JsonSessionTransportProvider.getInstance();
        // The transport takes its base path from these settings, which the debug line below logs.
        transportProvider.settings = this.apiSettings;
        JsonTransport transport = transportProvider.transport;
        transport.context = this;
        transport.rawExecutor.context = this;
        Logger.debug(JsonSessionTransportProvider.TAG, "init: use server " + transportProvider.settings.getBasePath());

        // Replaces any earlier default headers with this single User-Agent header.
        HttpExecutor.getInstance().defaultHeaders = new Header[]{new Header("User-Agent", userAgent)};
        HttpExecutor executor = HttpExecutor.getInstance();
        HttpsSocketFactory socketFactory = HttpsSocketFactory.getInstance();
        // The socket factory shares the executor's context, from which it reads the certificate
        // resources for the https protocol registered below.
        socketFactory.context = executor.context;
        socketFactory.certificateResIds = new int[]{R.raw.circles_life_chained_ca, R.raw.circles_life_ca,
                R.raw.alphassl_2nd_level_ca, R.raw.globalsign_1st_level_ca};
        // Registers the socket factory for https on port 443 with commons-httpclient, so https
        // connections made through that library use the certificate resources set above.
        Protocol.registerProtocol("https", new Protocol("https", HttpsSocketFactory.getInstance(), 443));

        // With an empty consumer as RxJava's global error handler, errors that cannot reach a
        // subscriber are dropped instead of going to the default handler.
        RxJavaPlugins.setErrorHandler(Functions.emptyConsumer());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this);
    }

    /**
     * Synchronized on the application so two concurrent reloads cannot interleave their writes to
     * the static country fields.
     */
    public final synchronized void loadCountry() {
        CredentialsPreferences prefs = new CredentialsPreferences(instance);
        countryCode = prefs.getCountryCode();
        countryIso = prefs.getCountryIso();
        countryName = prefs.getUserKey();
        // Without an ISO the code is blanked too, so the two stay consistent; countryName keeps
        // whatever getUserKey returned.
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = "";
            countryCode = "";
        }
        if (debugEnabled) {
            AppLogger.logDebug(TAG, "onCreate: sCountryIso=" + countryIso);
        }
    }

    public static ServerConfig getHttpConfig() {
        // Returns the config current at call time, first chosen in onCreate by useCustomServer or
        // selectServer.
        return com.alsabex.selfcare.config.ServerConfig.currentServer;
    }

    public static ControllerComponent getControllerService() {
        return controllerService;
    }

    /**
     * The same component as getControllerService(), for callers that hold the instance.
     */
    public final ControllerComponent getApplicationController() {
        return controllerService;
    }

    @Override
    public final void onSessionInvalid() {
        if (debugEnabled) {
            AppLogger.logDebug(TAG, "onUserInvalid");
        }
        // Clears stored user data when the transport reports the session invalid.
        UserPreferences.getInstance().reset();
    }

    @Override
    public final void onSessionKeyChanged(String sessionKey) {
        if (debugEnabled) {
            AppLogger.logDebug(TAG, "onUpdateSessionKey");
        }
        // Storing the key here is what makes ApiSettings.getAppSecret return the new key on the
        // next request.
        new CredentialsPreferences(this).setSessionKey(sessionKey);
    }

    /**
     * Request settings read fresh on each call. Host and ports follow ServerConfig.currentServer, and
     * keys follow the stored preferences, so changes take effect without rebuilding the builder.
     */
    public final class ApiSettings implements RestApiMethodBuilder.RequestConfig {
        /**
         * Credentials are read through this on each getter call rather than copied, so stored
         * changes take effect at once.
         */
        private final CredentialsPreferences prefs;

        @Override
        public final String getAppSecret() {
            return this.prefs.getSessionKey();
        }

        @Override
        public final String getUserKey() {
            return this.prefs.getUserKey();
        }

        @Override
        public final String getBaseHost() {
            return AmApplication.getHttpConfig().host;
        }

        @Override
        public final String getBasePath() {
            return AmApplication.getHttpConfig().path;
        }

        @Override
        public final String getAppKey() {
            // The app key sent is the stored value from getPass.
            return this.prefs.getPass();
        }

        @Override
        public final int getHttpsPort() {
            return AmApplication.getHttpConfig().securePort;
        }

        @Override
        public final int getHttpPort() {
            return AmApplication.getHttpConfig().port;
        }

        public ApiSettings(Context context) {
            this.prefs = new CredentialsPreferences(context);
        }
    }
}
