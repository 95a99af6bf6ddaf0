/*
 * Runs one upload speed test on its own thread, like DownloadRunnable but with the SpeedTest
 * upload flags and monitor. It first makes sure the 10 MB UploadTest.file exists. Then it installs
 * a ProgressMonitor, tells the listener it started, and calls transfer until the flags say the
 * test has finished or failed.
 */
package com.alsabex.selfcare.core.controller.speedtest;

import com.alsabex.selfcare.logging.AppLogger;

import java.io.File;

public final class UploadRunnable implements Runnable {
    final SpeedTest speedTest;
    final HttpUploadTask task;
    final SpeedTest.ProgressListener listener;

    public UploadRunnable(SpeedTest speedTest, HttpUploadTask task, SpeedTest.ProgressListener listener) {
        this.speedTest = speedTest;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The file is prepared before the monitor exists. Until then, uploadTask is null or still
        // holds an earlier monitor, so stopUpload cannot reach this test's monitor.
        final File file = HttpUploadTask.prepareUploadFile("UploadTest.file");
        speedTest.uploadTask = speedTest.new ProgressMonitor(task, listener, new SpeedTest.FinishCallback() {
            @Override
            public final void onFinished() {
                speedTest.uploadDone = true;
                speedTest.uploadRunning = false;
            }
        });
        if (listener != null) {
            listener.onStarted();
        }
        speedTest.uploadTask.start();
        //repeat the upload until finished or failed
        while (speedTest.uploadRunning && !speedTest.uploadDone) {
            FailureCallback failureCallback = new FailureCallback() {
                @Override
                public final void onFailure() {
                    speedTest.uploadDone = true;
                    speedTest.uploadRunning = false;
                    if (speedTest.uploadTask != null) {
                        speedTest.uploadTask.stop();
                    }
                    // Cancelling the task makes its chunk loop stop after the current chunk.
                    task.cancel();
                    if (listener != null) {
                        listener.onCancelled();
                    }
                }
            };
            AppLogger.logDebug("NetworkManager", "Upload started");
            // The same file is sent again each time a transfer returns while the flags still
            // allow.
            task.transfer("http://tester.example:7080/speedtest/upload/file", file, failureCallback);
        }
        //after upload stops
        speedTest.uploadTask.stop();
    }
}
