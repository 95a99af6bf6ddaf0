/*
 * Stand-in for Twitter Kit's tweet composer (com.twitter.sdk.android:tweet-composer), which Maven
 * Central does not serve. It builds the intent that opens an installed Twitter app, or else the
 * Twitter web composer.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import io.fabric.sdk.android.services.network.UrlUtils;

import java.net.URL;

/**
 * Composes a tweet.
 */
public final class TweetComposer {

    private TweetComposer() {
    }

    /**
     * Collects the tweet's text, link and image; each may be set once.
     */
    public static final class Builder {

        private static final String TWITTER_PACKAGE = "com.twitter.android";
        private static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=%s&url=%s";

        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null.");
            }
            if (this.text != null) {
                throw new IllegalStateException("text already set.");
            }
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null.");
            }
            if (this.url != null) {
                throw new IllegalStateException("url already set.");
            }
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            if (imageUri == null) {
                throw new IllegalArgumentException("imageUri must not be null.");
            }
            if (this.imageUri != null) {
                throw new IllegalStateException("imageUri already set.");
            }
            this.imageUri = imageUri;
            return this;
        }

        /**
         * The share intent of the installed Twitter app; without one, the web composer with the
         * text and link (the web composer cannot take the image).
         */
        public Intent createIntent() {
            Intent intent = createTwitterIntent();
            if (intent == null) {
                String link = url == null ? "" : url.toString();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(WEB_INTENT,
                        UrlUtils.urlEncode(text), UrlUtils.urlEncode(link))));
            }
            return intent;
        }

        private Intent createTwitterIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            StringBuilder body = new StringBuilder();
            if (text != null) {
                body.append(text);
            }
            if (url != null) {
                body.append(body.length() == 0 ? "" : " ").append(url);
            }
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            intent.setType("text/plain");
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            }
            for (ResolveInfo info : context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    return intent;
                }
            }
            return null;
        }
    }
}
