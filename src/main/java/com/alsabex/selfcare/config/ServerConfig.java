package com.alsabex.selfcare.config;

import android.util.Log;

import com.alsabex.api.util.CryptoUtil;
import com.alsabex.discover.R;
import com.alsabex.selfcare.KeyConstants;
import com.alsabex.selfcare.ui.widget.ServerOptionView;

/**
 * Configures the API endpoints and keys.
 */
public final class ServerConfig {

    /**
     * Application client ID.
     */
    public static final String clientId;

    /**
     * Production server URL.
     */
    public static final String prodUrl;

    /**
     * Staging server URL.
     */
    public static final String stagingUrl;


    /**
     * Development server 1 URL.
     */
    public static final String dev1Url;

    /**
     * Development server 2 URL.
     */
    public static final String dev2Url;


    /**
     * Development server 3 URL.
     */
    public static final String dev3Url;

    /**
     * Development server 4 URL.
     */
    public static final String dev4Url;

    /**
     * Development server 5 URL.
     */
    public static final String dev5Url;


    /**
     * Decoded service key.
     */
    public static final String serviceKey;

    /**
     * Privacy URL.
     */
    public static final String privacyUrl;

    /**
     * Base domain; {@link #fullDomain} extends it.
     */
    public static final String baseDomain;

    /**
     * Decoded at class load and used only to choose activeHost.
     */
    private static final String stagingHost;

    private static final String productionHost;

    /**
     * Base domain followed by a decoded suffix.
     */
    public static final String fullDomain;

    /**
     * Both secrets are decoded in every build; activeKey picks one of them.
     */
    private static final String devSecret;

    private static final String prodSecret;

    /**
     * Host chosen for the current build.
     */
    public static final String activeHost;

    /**
     * Key chosen for the current build.
     */
    public static final String activeKey;

    /**
     * Google Tag Manager container ID for the current build.
     */
    public static final String gtmContainerId;

    /**
     * Raw resource holding the Google Tag Manager container for the current build.
     */
    public static final int gtmConfigRes;

    /**
     * Whether debug logging is enabled.
     */
    public static final boolean loggingEnabled = BuildFlags.traceLogging;

    /**
     * The HTTP API server configuration for remote API calls.
     */
    public static com.alsabex.api.http.ServerConfig currentServer;

    /**
     * Select a specific custom server based on a user-provided subdomain.
     *
     * @param customSubdomain The customer subdomain.
     */
    public static void useCustomServer(String customSubdomain) {
        // Replaces whatever selectServer chose. The subdomain is inserted into the URL as given,
        // without checks.
        currentServer =
                new com.alsabex.api.http.ServerConfig("CUSTOM", "https://" + customSubdomain + ".acme.example/", "api/v3/");
    }

    /**
     * Determine which application server to use.
     */
    public static void selectServer() {
        // With localBuild set, the user's server choice is ignored and production is always used.
        if (BuildFlags.localBuild) {
            // Force select a specific production server config
            currentServer = new com.alsabex.api.http.ServerConfig("PROD", prodUrl, "api/v3/");
            return;
        }

        // Select a server based on user choice
        ServerOptionView.ServerType selectedServerType = ServerOptionView.getSelectedServer();
        // Every branch uses the same "api/v3/" path; only the label and base URL differ, and DEV1
        // to DEV5 all share the label "DEV".
        switch (selectedServerType) {
            case PRODUCTION: {
                currentServer = new com.alsabex.api.http.ServerConfig("PROD", prodUrl, "api/v3/");
                break;
            }
            case STAGING: {
                currentServer = new com.alsabex.api.http.ServerConfig("STAGING", stagingUrl, "api/v3/");
                break;
            }
            case DEV1: {
                currentServer = new com.alsabex.api.http.ServerConfig("DEV", dev1Url, "api/v3/");
                break;
            }
            case DEV2: {
                currentServer = new com.alsabex.api.http.ServerConfig("DEV", dev2Url, "api/v3/");
                break;
            }
            case DEV3: {
                currentServer = new com.alsabex.api.http.ServerConfig("DEV", dev3Url, "api/v3/");
                break;
            }
            case DEV4: {
                currentServer = new com.alsabex.api.http.ServerConfig("DEV", dev4Url, "api/v3/");
                break;
            }
            case DEV5: {
                currentServer = new com.alsabex.api.http.ServerConfig("DEV", dev5Url, "api/v3/");
                break;
            }
            default: {
                // Any other server type falls back to staging
                currentServer = new com.alsabex.api.http.ServerConfig("STAGING", stagingUrl, "api/v3/");
                break;
            }
        }
    }

    /**
     * Get the obfuscation key.
     *
     * @return Returns the obfuscation key.
     */
    private static String getObsKey() {
        // The first three dot-separated parts are rejoined with dots. For this text that yields
        // the same three-part string, and it needs at least three parts or split[i] throws.
        String text = "com.alsabex.discover";
        String[] split = text.split("\\.");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            sb.append(split[i]);

            if (i < 2) {
                sb.append('.');
            }
        }

        // The SHA-256 digest of that string (32 bytes) is XORed with the stored blob, and the
        // result is read as UTF-8.
        byte[] kb = CryptoUtil.sha256(sb.toString());
        byte[] keyb = CryptoUtil.xorBytes(KeyConstants.obsKeyBlob, kb);
        return CryptoUtil.toUtf8String(keyb);
    }

    /* Static initializer */
    static {

        // Get the key used to decode the public server URLs
        final String obsKey = getObsKey();

        // Every value below uses sha256(obsKey) as its XOR mask, so obsKey must be computed before
        // any of them.
        clientId = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.clientIdBlob, CryptoUtil.sha256(obsKey)));
        prodUrl = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.prodUrlBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", prodUrl);
        stagingUrl = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.stagingUrlBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", stagingUrl);

        dev1Url = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.dev1UrlBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", dev1Url);
        dev2Url = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.dev2UrlBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", dev2Url);
        dev3Url = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.dev3UrlBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", dev3Url);
        dev4Url = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.dev4UrlBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", dev4Url);
        dev5Url = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.dev5UrlBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", dev5Url);

        serviceKey = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.serviceKeyBlob, CryptoUtil.sha256(obsKey)));

        privacyUrl = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.privacyUrlBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", privacyUrl);

        baseDomain = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.baseDomainBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", baseDomain);

        stagingHost = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.stagingHostBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", stagingHost);

        productionHost = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.productionHostBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", productionHost);

        // baseDomain must already be assigned, because fullDomain is baseDomain plus a decoded
        // suffix.
        fullDomain = baseDomain + CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.domainSuffixBlob, CryptoUtil.sha256(obsKey)));
        Log.d("InAppConfig", fullDomain);

        devSecret = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.devSecretBlob, CryptoUtil.sha256(obsKey)));

        prodSecret = CryptoUtil.toUtf8String(CryptoUtil.xorBytes(KeyConstants.prodSecretBlob, CryptoUtil.sha256(obsKey)));

        // localBuild selects productionHost; every other build uses stagingHost.
        activeHost = BuildFlags.localBuild ? productionHost : stagingHost;

        // prodSecret is used for local, QA or staging builds; devSecret only when none of these
        // flags is set.
        activeKey = !BuildFlags.localBuild && !BuildFlags.qaOrStagingBuild ? devSecret : prodSecret;

        // Control the Google Tag Manager container
        gtmContainerId = BuildFlags.localBuild || BuildFlags.qaOrStagingBuild ? "GTM-YYYYYYY" : "GTM-XXXXXXX";
        // Uses the same condition as gtmContainerId so the container ID and its resource always
        // match.
        gtmConfigRes = BuildFlags.localBuild || BuildFlags.qaOrStagingBuild
                ? R.raw.gtm_tvhqng
                : R.raw.gtm_tq9nz8;
    }
}
