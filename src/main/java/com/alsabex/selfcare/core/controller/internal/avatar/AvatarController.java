package com.alsabex.selfcare.core.controller.internal.avatar;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.util.ImageDownloadTask;

import java.io.File;

/**
 * Keeps the local copy of the account's avatar picture: downloads the picture that the stored
 * avatar id links to into the app's files and stores its path as the avatar's local path, or deletes
 * that copy.
 */
public final class AvatarController {

    /**
     * Downloads the stored avatar's picture; on success the local path names the new copy.
     */
    public final void downloadAvatar() {
        final UserPreferences preferences = UserPreferences.getInstance();
        String url = preferences.getAvatarExternalId();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context context = AmApplication.getAppContext();
        File file = new File(context.getFilesDir(), "avatar");
        new ImageDownloadTask(url, file, context, new ImageDownloadTask.DownloadListener() {
            @Override
            public void onDownloaded(Uri uri) {
                preferences.putString("avatar_local_path", uri.getPath());
            }

            @Override
            public void onFailed() {
            }
        }).execute();
    }

    /**
     * Deletes the local copy that the stored local path names.
     */
    public final void deleteLocalCopy() {
        String path = UserPreferences.getInstance().getAvatarLocalPath();
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }
}
