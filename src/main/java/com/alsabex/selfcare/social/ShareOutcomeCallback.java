package com.alsabex.selfcare.social;

/**
 * Handles success and cancellation social share events
 *
 */
public interface ShareOutcomeCallback {

    /**
     * true on a completed share, false on cancel; errors never reach here.
     */
    void onShared(boolean success);
}
