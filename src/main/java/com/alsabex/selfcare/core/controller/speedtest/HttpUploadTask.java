/*
 * Uploads a file with a PUT request as a single-part multipart/form-data body, sent in chunks of
 * at most 1024 bytes. As it goes it adds to bytesTransferred and elapsedMillis. The request uses
 * fixed-length streaming, so the declared length must match the framing plus the file bytes
 * exactly. prepareUploadFile creates the 10 MB test file under AppFiles on external storage.
 * getFileLength sizes files by name in that same directory.
 */
package com.alsabex.selfcare.core.controller.speedtest;

import android.os.Environment;

import com.alsabex.selfcare.logging.AppLogger;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUploadTask extends TransferTask {
    @Override
    public final void transfer(String url, File file, FailureCallback failureCallback) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);

            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();

            // Allow Inputs & Outputs
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Enable PUT method
            connection.setRequestMethod("PUT");
            // The length comes from looking up the file's name in AppFiles, not from the path of
            // the file passed in.
            int fileLength = (int) getFileLength(file.getName());
            // The multipart framing written around the file body below: 96 bytes for UploadTest.file.
            int requiredLength = 96;
            int totalFileSize = fileLength + requiredLength;
            connection.setFixedLengthStreamingMode(totalFileSize);

            // Each part starts with "--" plus this boundary, and the closing delimiter adds a
            // trailing "--".
            String boundary = "*****";
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"" + "\r\n");
            outputStream.writeBytes("\r\n");


            int bufferSize = Math.min(fileInputStream.available(), 1024);

            byte[] buffer = new byte[bufferSize];
            int len;
            long end;
            long start = System.currentTimeMillis();
            //here's the uploading progress
            while ((len = fileInputStream.read(buffer, 0, bufferSize)) > 0 && !cancelled) {
                outputStream.write(buffer, 0, bufferSize);

                end = System.currentTimeMillis();
                bytesTransferred += len;
                elapsedMillis += end - start;
                start = System.currentTimeMillis();

                // size of the next chunk
                int available = fileInputStream.available();
                // The next read asks for no more than what remains, so a 10485760-byte file is
                // sent in 10240 chunks of 1024. When nothing remains, bufferSize becomes 0, the
                // read returns 0 and the loop ends.
                bufferSize = Math.min(available, 1024);
            }
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            end = System.currentTimeMillis();
            // The time from the last chunk to the closing boundary is counted as well.
            elapsedMillis += end - start;
            try {
                fileInputStream.close();
                outputStream.flush();
                outputStream.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            e.getMessage();
            // Any failure, such as a missing file or a refused connection, is reported so that the
            // runnable's loop stops.
            failureCallback.onFailure();
        }
    }

    /**
     * Returns the size in bytes of the named entry in AppFiles, or -1 when it is absent or is not
     * a regular file.
     */
    private static long getFileLength(String filepath) {
        long length = -1;
        File dir = new File(Environment.getExternalStorageDirectory(), "/AppFiles");
        File file = new File(dir, filepath);
        if (file.exists() && file.isFile()) {
            length = file.length();
        } else {
            AppLogger.logDebug("", "File does not exist");
        }
        return length;
    }

    /**
     * create the 10 MB test file as needed
     */
    public static File prepareUploadFile(String filepath) {
        File file = null;
        try {
            File fileRoot = new File(Environment.getExternalStorageDirectory(), "/AppFiles");
            if (!fileRoot.exists()) {
                fileRoot.mkdirs();
            }

            file = new File(fileRoot, filepath);
            // 10 * 1024 * 1024 is 10485760. The file is rewritten unless it already holds exactly
            // that many bytes.
            if (!file.exists() || getFileLength(filepath) != 10 * 1024 * 1024) {
                Writer output = new BufferedWriter(new FileWriter(file, false));

                // Each char is '\0', which the default UTF-8 charset writes as one byte, so the
                // file becomes 10485760 bytes long. The array takes about 20 MB of heap, and the
                // OutOfMemoryError catch below handles that allocation failing.
                final char[] body = new char[10 * 1024 * 1024];       //create or replace the file
                output.write(body);
                output.close();
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * Upload progress is reported from tick 51 on, which comes at 45 + 50 * 15 = 795 ms after the
     * monitor starts.
     */
    @Override
    public final int getChunkSize() {
        return 50;
    }
}
