package com.alsabex.selfcare.ui.fragment;

/**
 * When the dashboard last asked the server for its data, in milliseconds since the epoch (0 until
 * the first request).
 */
public final class RefreshTracker {

    public static long lastRequestTime;

    private RefreshTracker() {
    }
}
