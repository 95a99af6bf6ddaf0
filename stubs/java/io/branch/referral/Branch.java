/*
 * Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library), an outside deep-link
 * service. No Branch server is reached: a session starts at once with no referring link.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Deep-link sessions.
 */
public final class Branch {

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /**
     * The instance made by {@link #getAutoInstance(Context)}, or null before that.
     */
    public static synchronized Branch getInstance() {
        return instance;
    }

    /**
     * Starts a session: the listener hears at once that it started with no referring parameters
     * (an empty object) and no error.
     */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        if (callback != null) {
            callback.onInitFinished(new JSONObject(), null);
        }
        return true;
    }

    /**
     * Told when a session has started, with the referring link's parameters or an error.
     */
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
