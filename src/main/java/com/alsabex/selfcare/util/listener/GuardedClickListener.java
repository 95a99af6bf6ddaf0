package com.alsabex.selfcare.util.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that accepts one click and rejects the clicks that follow it too quickly, so a
 * double tap does not run an action twice.
 */
public abstract class GuardedClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 1000L;

    private long lastAcceptedAt;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastAcceptedAt != 0 && now - lastAcceptedAt < MIN_INTERVAL_MS) {
            onClickRejected(v);
            return;
        }
        lastAcceptedAt = now;
        onClickAccepted(v);
    }

    public abstract void onClickAccepted(View v);

    public abstract void onClickRejected(View v);
}
