/*
 * Shares text, a link and an optional image through the Twitter tweet composer. share downloads
 * the image into a fixed temp file on external storage, and a ShareImageListener turns the
 * download's outcome into a uri for the inner callback. That callback builds the composer intent
 * and starts it from the fragment with request code 100. onActivityResult later reports that
 * request's outcome to the callback stored by share, and shareApp fills share's arguments from
 * resources and settings. The login, picture, profile, like and initialize members do nothing.
 */
package com.alsabex.selfcare.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.util.ImageDownloadTask;
import com.facebook.AccessToken;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;


import java.io.File;
import java.net.URL;

public class SocialShareHandler implements SocialShareService {

    private static final String TAG = "j";
    /**
     * Set by each share call and read in onActivityResult; shareApp passes null, which replaces
     * any earlier callback.
     */
    private ShareOutcomeCallback resultListener;

    @Override
    public final void initialize() {

    }

    @Override
    public final void login(Fragment fragment, LoginResultCallback callback) {

    }

    @Override
    public final void pullPictureData(Fragment fragment, AccessToken accessToken, PictureCallback callback) {

    }

    @Override
    public final void likePage(Fragment fragment) {

    }

    @Override
    public final void pullProfileData(Fragment fragment, AccessToken accessToken, PictureCallback callback) {

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the composer request started in share is handled; success means the activity
        // returned data, whatever the result code, e.g. resultCode 0 with a non-null intent still
        // reports true.
        if (requestCode == 100) {
            AppLogger.logDebug(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode + " Data: " + data);
            if (resultListener != null) {
                resultListener.onShared(data != null);
            }
        }
    }

    @Override
    public final void share(final Fragment fragment, final String title, final String url, final String text,
                            String imageUrl, final ShareOutcomeCallback callback) {
        // A null fragment returns without touching the stored callback or starting a download.
        if (fragment == null) {
            return;
        }
        this.resultListener = callback;
        final UriCallback uriCallback = new UriCallback() {
            @Override
            public final void onUriReady(final Uri uri) {
                // The download finishes asynchronously, so the fragment may have lost its context
                // by then; in that case nothing is shared and no result is reported.
                if (fragment != null && fragment.getContext() != null) {
                    final Context context = fragment.getContext();
                    URL url2 = null;

                    try {
                        // A malformed url is printed and left null, so the tweet is composed
                        // without a link.
                        if (!TextUtils.isEmpty(url)) {
                            url2 = new URL(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {

                        // A null url or image uri is allowed: the tweet is composed without it.
                        // Without a Twitter app the builder falls back to the web composer, which
                        // cannot carry the image.
                        final TweetComposer.Builder builder = new TweetComposer.Builder(context).text(text);
                        if (url2 != null) {
                            builder.url(url2);
                        }
                        if (uri != null) {
                            builder.image(uri);
                        }
                        Intent intent = builder.createIntent();

                        // Any exception while building or starting the intent is printed and
                        // swallowed, leaving the result callback uncalled.
                        fragment.startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        };
        Context context = fragment.getContext();
        // The leading slash still resolves under the external storage root; the folder is created
        // on first use.
        File directory = new File(Environment.getExternalStorageDirectory(), "/Circles/Images/.temp");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // One fixed file name, so each share overwrites the previous image.
        File localfileFile = new File(directory, "social_share_image.jpg");
        ServerSettings settings = new ServerSettings(context);
        ImageDownloadTask imageDownloadAsyncTask =
                new ImageDownloadTask(imageUrl, localfileFile, context, new ShareImageListener(this, uriCallback, settings));
        // The download task runs with no parameters.
        imageDownloadAsyncTask.execute();
    }

    interface UriCallback {
        void onUriReady(Uri uri);
    }

    @Override
    public final void shareApp(Fragment fragment) {
        Context context = fragment.getContext();
        // The image url comes from server settings and the link and text from resources; no result
        // callback is passed.
        String shareImageSharingUrl = new ServerSettings(context).getSocialImageUrl();
        String shareText = context.getString(R.string.settings_share_twitter_text);
        share(fragment, "", context.getString(R.string.circles_webpage_url), shareText, shareImageSharingUrl, null);
    }
}
