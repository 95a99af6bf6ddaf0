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
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.twitter.sdk.android.tweetcomposer.m;

import io.fabric.sdk.android.services.network.UrlUtils;

import java.io.File;
import java.net.URL;

/**
 * Share service that posts through the Twitter composer; the login, picture, profile and like-page
 * operations do nothing here.
 */
public class SocialShareHandler implements SocialShareService {

    private static final String TAG = "j";
    /**
     * Kept from the latest share call so the result arriving later in onActivityResult can be
     * reported; a null callback, as shareApp passes, means the result is dropped.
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
        // 100 is the request code share() starts the composer with; results for other codes are
        // ignored.
        if (requestCode == 100) {
            AppLogger.logDebug(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode + " Data: " + data);
            if (resultListener != null) {
                // Success is judged only by whether result data came back, since the result code
                // is not checked.
                resultListener.onShared(data != null);
            }
        }
    }

    /**
     * The tweet is composed only after the image download finishes or falls back, so the composer
     * never opens synchronously from this call.
     */
    @Override
    public final void share(final Fragment fragment, final String title, final String url, final String text,
                            String imageUrl, final ShareOutcomeCallback callback) {
        if (fragment == null) {
            // Without a fragment there is no context and no way to start the composer, so the
            // share is skipped and any previous callback is kept.
            return;
        }
        this.resultListener = callback;
        final UriCallback uriCallback = new UriCallback() {
            @Override
            public final void onUriReady(final Uri uri) {
                // The fragment may have detached while the image downloaded; a null context means
                // nothing is started.
                if (fragment != null && fragment.getContext() != null) {
                    final Context context = fragment.getContext();
                    URL url2 = null;

                    try {
                        if (!TextUtils.isEmpty(url)) {
                            url2 = new URL(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {

                        final m.a_2 builder = new m.a_2(context);

                        if (text == null) {
                            throw new IllegalArgumentException("text must not be null.");
                        }
                        // The builder is new, so these already-set checks never fire here; they
                        // mirror the builder's own setter rules.
                        if (builder.a != null) {
                            throw new IllegalStateException("text already set.");
                        }
                        builder.a = text;

                        if (url2 != null) {
                            if (builder.b != null) {
                                throw new IllegalStateException("url already set.");
                            }
                            builder.b = url2;
                        }

                        // A null image uri is allowed: the tweet is composed without an image.
                        if (uri != null) {
                            if (uri == null) {
                                throw new IllegalArgumentException("imageUri must not be null.");
                            }
                            if (builder.c != null) {
                                throw new IllegalStateException("imageUri already set.");
                            }
                            builder.c = uri;
                        }

                        // A null intent means no native composer could handle the share; the web
                        // intent below is used instead.
                        Intent intent = builder.a();
                        // Fall back to the web composer
                        if (intent == null) {
                            // The web intent cannot carry the image, so only text and link are
                            // sent, each URL-encoded.
                            final String urlToShare = builder.b == null ? "" : builder.b.toString();
                            String tweetUrl;
                            tweetUrl = String.format(
                                    "https://twitter.com/intent/tweet?text=%s&url=%s",
                                    UrlUtils.urlEncode(builder.a),
                                    UrlUtils.urlEncode(urlToShare));
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                        }

                        fragment.startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        };
        Context context = fragment.getContext();
        // Every share writes to the same file under external storage, so a later download
        // overwrites the image of an earlier one.
        File directory = new File(Environment.getExternalStorageDirectory(), "/Circles/Images/.temp");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File localfileFile = new File(directory, "social_share_image.jpg");
        ServerSettings settings = new ServerSettings(context);
        ImageDownloadTask imageDownloadAsyncTask =
                new ImageDownloadTask(imageUrl, localfileFile, context, new ShareImageListener(this, uriCallback, settings));
        Void[] params = new Void[0];
        // Routed through New Relic instrumentation so the download task is traced; it runs with no
        // parameters.
        AsyncTaskInstrumentation.execute((AsyncTask) imageDownloadAsyncTask, params);
    }

    /**
     * Receives the image to attach, or null when none is available.
     */
    interface UriCallback {
        void onUriReady(Uri uri);
    }

    @Override
    public final void shareApp(Fragment fragment) {
        Context context = fragment.getContext();
        String shareImageSharingUrl = new ServerSettings(context).getSocialImageUrl();
        String shareText = context.getString(R.string.settings_share_twitter_text);
        // The title argument is unused by share, so an empty string is passed.
        share(fragment, "", context.getString(R.string.circles_webpage_url), shareText, shareImageSharingUrl, null);
    }
}
