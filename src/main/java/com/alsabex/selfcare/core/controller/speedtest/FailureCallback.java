/*
 * Called by a TransferTask when its transfer throws, so the runnable driving it can end its loop.
 */
package com.alsabex.selfcare.core.controller.speedtest;

public interface FailureCallback {
    void onFailure();
}
