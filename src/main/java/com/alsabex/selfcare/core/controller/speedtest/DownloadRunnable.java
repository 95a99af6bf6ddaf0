/*
 * Runs one download speed test on its own thread. It installs a ProgressMonitor on the SpeedTest,
 * tells the listener it started, then calls transfer again and again until the SpeedTest download
 * flags mark it finished. Those flags are shared with stopDownload, the monitor's finish callback
 * and the failure callback, and any of them ends the loop. The monitor's timer is stopped once the
 * loop exits.
 */
package com.alsabex.selfcare.core.controller.speedtest;

import com.alsabex.selfcare.logging.AppLogger;

import java.io.File;

public final class DownloadRunnable implements Runnable {
    final SpeedTest speedTest;
    final HttpDownloadTask task;
    final SpeedTest.ProgressListener listener;
    final File file;

    public DownloadRunnable(SpeedTest speedTest, HttpDownloadTask task, SpeedTest.ProgressListener listener, File file) {
        this.speedTest = speedTest;
        this.task = task;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public final void run() {
        // Assigned before start so that stopDownload can reach this monitor. The finish callback
        // clears the flags that end the loop below.
        speedTest.downloadTask = speedTest.new ProgressMonitor(task, listener, new SpeedTest.FinishCallback() {
            @Override
            public final void onFinished() {
                speedTest.downloadDone = true;
                speedTest.downloadRunning = false;
            }
        });
        //inform UI to start
        if (listener != null) {
            listener.onStarted();
        }
        speedTest.downloadTask.start();
        //repeat the download until finished or failed
        while (speedTest.downloadRunning && !speedTest.downloadDone) {
            // On failure the test is marked done and the monitor's timer is stopped. The task is
            // cancelled so its read loop ends, and the listener gets onCancelled rather than
            // onCompleted.
            FailureCallback failureCallback = new FailureCallback() {
                @Override
                public final void onFailure() {
                    speedTest.downloadDone = true;
                    speedTest.downloadRunning = false;
                    if (speedTest.downloadTask != null) {
                        speedTest.downloadTask.stop();
                    }
                    task.cancel();
                    if (listener != null) {
                        listener.onCancelled();
                    }
                }
            };
            AppLogger.logDebug("NetworkManager", "Download started");
            // Blocks until the stream ends, the task is cancelled or an error occurs. If it
            // returns while the flags still allow, the file is downloaded again.
            task.transfer("http://tester.example:7080/speedtest/download/file/10MB", file, failureCallback);
        }
        //after download stops
        speedTest.downloadTask.stop();
    }
}
