/*
 * A process-wide gate guarded by one monitor. acquire closes it if open, release opens it and
 * wakes waiters, and awaitAndRelease opens it only once a second has passed since the last
 * acquire. LOAD_LISTENER runs awaitAndRelease when a data load finishes.
 */
package com.alsabex.selfcare.util;

import com.alsabex.database.common.loader.DataLoader;

public final class SyncGate {
    public static final DataLoader.LoadListener LOAD_LISTENER = new DataLoader.LoadListener() {
        @Override
        public final void onLoaded() {
            SyncGate.awaitAndRelease();
        }
    };
    private static boolean locked = false;
    private static long lockTime = 0;
    private static final Object LOCK = new Object();

    public static boolean acquire() {
        // Written outside the monitor on every call, even one refused below, so a refused acquire
        // also delays awaitAndRelease.
        lockTime = System.currentTimeMillis();
        synchronized (LOCK) {
            if (locked) {
                return false;
            }
            locked = true;
            return true;
        }
    }

    public static boolean release() {
        synchronized (LOCK) {
            if (locked) {
                locked = false;
                LOCK.notifyAll();
                return true;
            }
            return false;
        }
    }

    // Keeps the gate closed until at least one second has passed since acquire(), then opens it.
    public static void awaitAndRelease() {
        synchronized (LOCK) {
            if (locked) {
                try {
                    // Waits in slices of up to 1200 ms and rechecks the elapsed time after each
                    // wake; an interrupt ends the wait and leaves the gate closed.
                    while (System.currentTimeMillis() - lockTime < 1000) {
                        LOCK.wait(1200);
                    }
                    locked = false;
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
