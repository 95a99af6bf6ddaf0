/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-share 4.x), an
 * outside sign-in and share service: no Facebook app or server is reached, so sign-in fails, a
 * share is reported cancelled and Graph requests complete without data.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * A request to the Graph API. There is no Graph server here: each request completes, on the main
 * looper, with a response that holds no data.
 */
public final class GraphRequest {

    private final Callback callback;

    private GraphRequest(Callback callback) {
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath,
            Callback callback) {
        return new GraphRequest(callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /**
     * No Graph server reads the parameters.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(null));
                }
            }
        });
    }

    /**
     * Receives the response of a request.
     */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * Receives the response body of a "me" request.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
