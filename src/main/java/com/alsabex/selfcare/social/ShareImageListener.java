/*
 * Bridges an image download to the tweet composer: a finished download passes its file uri to the
 * callback and stores that file's path in settings, while a failed download reuses the last stored
 * path, or passes null when none was stored.
 */
package com.alsabex.selfcare.social;

import android.net.Uri;
import android.text.TextUtils;

import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.util.ImageDownloadTask;

import java.io.File;

final class ShareImageListener implements ImageDownloadTask.DownloadListener {
    final SocialShareHandler handler;
    final SocialShareHandler.UriCallback uriCallback;
    final ServerSettings settings;

    ShareImageListener(SocialShareHandler handler, SocialShareHandler.UriCallback uriCallback, ServerSettings settings) {
        this.handler = handler;
        this.uriCallback = uriCallback;
        this.settings = settings;
    }

    @Override
    public final void onDownloaded(Uri uri) {
        if (this.uriCallback != null) {
            this.uriCallback.onUriReady(uri);
        }

        // The saved path is what onFailed reads back when a later download fails.
        this.settings.putString("setting_social_image_file_path", uri.getPath());
    }

    @Override
    public final void onFailed() {
        // The stored path may come from an earlier share, since every share writes to the same
        // file name; an empty or null path leaves the uri null, so the tweet is composed without
        // an image.
        String imgPath = this.settings.getSocialImageFilePath();
        Uri imgUri = null;
        if (!TextUtils.isEmpty(imgPath)) {
            try {
                imgUri = Uri.fromFile(new File(imgPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.uriCallback != null) {
            this.uriCallback.onUriReady(imgUri);
        }

    }
}
