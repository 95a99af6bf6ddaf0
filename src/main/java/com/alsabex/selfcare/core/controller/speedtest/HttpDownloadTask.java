/*
 * Downloads a URL into a file with a GET request. After each read it adds to the inherited
 * bytesTransferred and elapsedMillis counters, from which ProgressMonitor computes progress and
 * speed. Any exception is logged and reported through failureCallback.
 */
package com.alsabex.selfcare.core.controller.speedtest;

import com.alsabex.selfcare.logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDownloadTask extends TransferTask {
    @Override
    protected final void transfer(String url, File file, FailureCallback failureCallback) {

        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.connect();

            //input stream
            InputStream in = c.getInputStream();

            //output stream
            OutputStream out = new FileOutputStream(file.getPath());

            final int bufferSize = 1024;

            byte[] buffer = new byte[bufferSize];
            int len;
            long end;
            long start = System.currentTimeMillis();
            //here's the downloading progress
            while ((len = in.read(buffer)) != -1 && !cancelled) {
                out.write(buffer, 0, len);

                end = System.currentTimeMillis();
                bytesTransferred += len;
                // start is reset after each chunk, so every interval is counted once. Example:
                // chunks taking 3 ms and 5 ms add 8 to elapsedMillis.
                elapsedMillis += end - start;
                start = System.currentTimeMillis();
            }
            out.flush();    // flush required
            out.close();
            in.close();
        } catch (final Exception e) {
            AppLogger.logError("Error: ", e.getMessage());
            e.getMessage();
            failureCallback.onFailure();
        }
    }

    /**
     * Progress is reported from the ninth tick on. With the monitor's 45 ms delay and 15 ms
     * period, that tick comes at 45 + 8 * 15 = 165 ms.
     */
    @Override
    public final int getChunkSize() {
        return 8;
    }
}
