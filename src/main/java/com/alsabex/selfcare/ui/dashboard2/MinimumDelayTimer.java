package com.alsabex.selfcare.ui.dashboard2;

public final class MinimumDelayTimer {
    private static final long MIN_DELAY = 400;
    public long startTime;
    private long timestamp;

    /**
     * Returns how much longer to wait so that at least MIN_DELAY ms have passed since startTime.
     */
    public long getRemainingDelay() {
        // The first call, or any call made after startTime moved past the stored timestamp, stores
        // the current time; later calls reuse it. For example, startTime 1000 and a stored time of
        // 1150 leave 250 ms to wait.
        if (timestamp == 0 || timestamp < startTime) {
            timestamp = System.currentTimeMillis();
        }
        long internalDelay = timestamp - startTime;
        return MIN_DELAY > internalDelay ? (MIN_DELAY - internalDelay) : 0;
    }
}
