/*
 * Coordinates the download and upload speed tests. startDownload and startUpload set their running
 * and done flags and start a worker thread. That thread's runnable builds a ProgressMonitor and
 * loops on transfer while the flags allow. ProgressMonitor polls its TransferTask's counters on a
 * Timer, turns them into a progress percentage and a speed in megabits per second, and reports
 * both to the ProgressListener. The public flags are the shared state that ends a test:
 * stopDownload, stopUpload, a monitor's finish callback and a failure callback each set running to
 * false and done to true. Both test files live in AppFiles on external storage, and
 * deleteTestFiles removes them.
 */
package com.alsabex.selfcare.core.controller.speedtest;

import android.os.Environment;

import com.alsabex.selfcare.logging.AppLogger;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class SpeedTest {

    public boolean downloadRunning;
    public boolean downloadDone;
    public boolean uploadRunning;
    public boolean uploadDone;

    ProgressMonitor downloadTask;
    ProgressMonitor uploadTask;

    /**
     * onFinish also cancels the transfer, reports onCompleted and stops the timer. Until the
     * worker thread has built its monitor, downloadTask is null or still holds an earlier monitor.
     */
    public void stopDownload() {
        downloadRunning = false;
        downloadDone = true;
        if (downloadTask != null) {
            downloadTask.onFinish();
        }
    }

    public void stopUpload() {
        uploadRunning = false;
        uploadDone = true;
        if (uploadTask != null) {
            uploadTask.onFinish();
        }
    }

    /**
     * Starts the download test on a thread of its own; the file downloaded is the one
     * deleteTestFiles deletes.
     */
    public void startDownload(ProgressListener listener) {
        File directory = new File(Environment.getExternalStorageDirectory(), "/AppFiles");
        directory.mkdirs();
        downloadRunning = true;
        downloadDone = false;
        new Thread(new DownloadRunnable(this, new HttpDownloadTask(), listener,
                new File(directory, "DownloadTest.file"))).start();
    }

    /**
     * Starts the upload test on a thread of its own.
     */
    public void startUpload(ProgressListener listener) {
        uploadRunning = true;
        uploadDone = false;
        new Thread(new UploadRunnable(this, new HttpUploadTask(), listener)).start();
    }

    /**
     * Does nothing when AppFiles is absent, and skips either file if it does not exist.
     */
    public static void deleteTestFiles() {
        File directory = new File(Environment.getExternalStorageDirectory(), "/AppFiles");
        if (directory.exists()) {
            File downloadFile = new File(directory, "DownloadTest.file");
            File uploadFile = new File(directory, "UploadTest.file");

            deleteFile(downloadFile);
            deleteFile(uploadFile);
        }
    }

    private static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    public final class ProgressMonitor {
        private Timer timer;
        /**
         * Timer period in milliseconds. The first tick waits three periods, which is 45 ms.
         */
        private long periodMillis = 15;

        float networkSpeed;
        /**
         * Used as a time budget in milliseconds: progress is 100 * elapsedMillis / 8000. So 4000
         * ms of counted transfer time gives 50, and 8000 ms gives 100 and finishes the test.
         */
        long totalBytes = (long) (8000);
        int tickCount;
        ProgressListener listener;
        private FinishCallback finishCallback;

        TransferTask transferTask;
        private TimerTask timerTask;

        public ProgressMonitor(TransferTask transferTask, ProgressListener listener, FinishCallback finishCallback) {
            this.listener = listener;
            this.transferTask = transferTask;
            this.finishCallback = finishCallback;
            this.tickCount = 0;

        }

        public void start() {
            this.timer = new Timer();
            scheduleProgressTask();
            // Ticks run on the Timer's own thread, 45 ms after start and then every 15 ms.
            timer.schedule(timerTask, periodMillis * 3, periodMillis);
        }

        private void scheduleProgressTask() {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    final float bytesTransferred = transferTask.bytesTransferred;
                    final long elapsedMillis = transferTask.elapsedMillis;
                    // The division is on longs, so progress moves in whole steps. For example,
                    // 7999 ms gives 99, not 99.9875.
                    float progress = 100 * elapsedMillis / totalBytes;

                    float speedMb = bytesTransferred / (1024 * 1024);
                    float speedMbits = speedMb * 8;
                    float elapsedSeconds = elapsedMillis / 1000.0f;
                    // Example: 5242880 bytes is 5 MB, which is 40 Mbit, and over 4000 ms that
                    // gives 10 Mbit/s.
                    float networkSpeed = speedMbits / elapsedSeconds;
                    // Before any time is counted, elapsedSeconds is 0, so the division gives NaN
                    // or infinity. Either is reported as 0.
                    if (Float.isNaN(networkSpeed) || Float.isInfinite(networkSpeed)) {
                        networkSpeed = 0;
                    }

                    tickCount++;
                    if (tickCount % 5 == 0) {
                        AppLogger.logDebug("NotifyScheduler", "update progress : Counter : " + tickCount + "progress : " + progress + " networkSpeed : " + networkSpeed);
                    }
                    // Ticks up to the task's getChunkSize are counted but not reported.
                    if (tickCount > transferTask.getChunkSize()) {
                        if (listener != null) {
                            listener.onProgress(progress, networkSpeed);
                        }
                    }
                    ProgressMonitor.this.networkSpeed = networkSpeed;
                    if (progress >= 100) {
                        // Ends the test from the timer thread once 8000 ms of transfer time have
                        // been counted.
                        onFinish();
                    }
                }
            };
        }

        /**
         * Cancelling the task makes transfer's loop exit. finishCallback clears the runnable's
         * flags so it stops calling transfer.
         */
        public void onFinish() {
            if (transferTask != null) {
                transferTask.cancel();
            }
            if (listener != null) {
                listener.onCompleted();
            }
            if (finishCallback != null) {
                finishCallback.onFinished();
            }

            stop();
        }

        /**
         * Only cancels the timer: the listener is not notified and the transfer is not cancelled.
         * Clearing the field makes repeated calls do nothing.
         */
        public void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public interface ProgressListener {
        void onStarted();

        void onProgress(float progress, float networkSpeed);

        void onCompleted();

        void onCancelled();
    }

    public interface FinishCallback {
        void onFinished();
    }

}
