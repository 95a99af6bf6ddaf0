/*
 * Stand-in for the New Relic agent (com.newrelic.agent.android:android-agent), a monitoring service
 * that Maven Central does not serve. Starting it does nothing.
 */
package com.newrelic.agent.android;

import android.content.Context;

/**
 * Starts the monitoring agent.
 */
public final class NewRelic {

    private NewRelic() {
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic();
    }

    public void start(Context context) {
    }
}
