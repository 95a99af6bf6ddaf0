package com.alsabex.selfcare.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image URL into the given file off the main thread and tells the listener the file's
 * uri, or that the download failed. The file is overwritten on every run.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Uri> {

    /**
     * Told on the main thread how the download ended.
     */
    public interface DownloadListener {
        void onDownloaded(Uri uri);

        void onFailed();
    }

    private final String url;
    private final File file;
    private final Context context;
    private final DownloadListener listener;

    public ImageDownloadTask(String url, File file, Context context, DownloadListener listener) {
        this.url = url;
        this.file = file;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return Uri.fromFile(file);
        } catch (IOException | RuntimeException e) {
            // A partly written file is not handed on.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (listener == null) {
            return;
        }
        if (uri != null) {
            listener.onDownloaded(uri);
        } else {
            listener.onFailed();
        }
    }
}
