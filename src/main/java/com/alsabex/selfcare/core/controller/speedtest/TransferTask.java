package com.alsabex.selfcare.core.controller.speedtest;

import java.io.File;

/**
 * Base for a timed transfer: the subclass adds to the counters as data moves, and ProgressMonitor
 * reads them from its timer thread.
 */
public abstract class TransferTask {
    protected float bytesTransferred;
    protected long elapsedMillis;
    protected boolean cancelled;

    /**
     * Must report errors through failureCallback rather than throw; the runnables call this in a
     * loop until a done flag is set.
     */
    protected abstract void transfer(String url, File file, FailureCallback failureCallback);

    /**
     * number of progress ticks to skip before progress is reported
     *
     * @return tick count
     */
    public abstract int getChunkSize();


    /**
     * set the cancel flag
     */
    public final void cancel() {
        this.cancelled = true;
    }
}
