/*
 * Wraps the Facebook SDK to log in, share links, open a like flow, and fetch the user's picture or
 * the name, email and picture together. initialize must run first: it creates the CallbackManager
 * that both login and share register with, and it sets the file that every downloaded picture is
 * written to. The host screen must pass its activity results to onActivityResult, which forwards
 * them to that same CallbackManager so the SDK can fire the registered callbacks. Share outcomes
 * reach the caller through the shareListener field, which each share call overwrites. Picture and
 * profile data arrive asynchronously through a PictureCallback.
 */
package com.alsabex.selfcare.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.util.ImageDownloadTask;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareManager implements SocialShareService {

    private static final String TAG = "c";
    /**
     * Created in initialize and shared by login, share and onActivityResult; results that arrive
     * before initialize has run are dropped by onActivityResult.
     */
    private CallbackManager callbackManager;

    /**
     * Listener notified of the outcome of the current share
     */
    private ShareOutcomeCallback shareListener;

    /**
     * Facebook share callback (from the underlying Facebook SDK)
     *
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        // Reports true to the listener stored by the most recent share call; with a null listener,
        // as shareApp passes, the outcome is only logged.
        @Override
        public void onSuccess(Sharer.Result result) {
            AppLogger.logDebug(TAG, "shareButton, mFacebookCallback onSuccess");
            if (shareListener != null) {
                shareListener.onShared(true);
            }
        }

        // Cancel is reported as onShared(false).
        @Override
        public void onCancel() {
            AppLogger.logDebug(TAG, "shareButton, mFacebookCallback onCancel");
            if (shareListener != null) {
                shareListener.onShared(false);
            }
        }

        // Errors are logged only; shareListener receives no call on this path.
        @Override
        public void onError(FacebookException e) {
            AppLogger.logDebug(TAG, "shareButton, mFacebookCallback onError");
        }
    };

    /* package */ File imageFile;

    /**
     * Initializes the SDK with the application context, then prepares a hidden profile folder on
     * external storage, with mkdirs creating any missing parent folders. Both picture fetches
     * write to imageFile, so each download replaces the previous one at the same path.
     */
    @Override
    public void initialize() {
        FacebookSdk.sdkInitialize(AmApplication.getInstance().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        File profileDir = new File(Environment.getExternalStorageDirectory(), "/Circles/Images/.profiles/.my");
        if (!profileDir.exists()) {
            profileDir.mkdirs(); //create recursively
        }
        imageFile = new File(profileDir, "facebook_profile_image.jpg");
    }

    /**
     * Registers a login callback on the shared CallbackManager and then starts the login; the
     * result comes back through onActivityResult. On success the token is wrapped with granted
     * true, while cancel and error both give a null token and false, so a caller cannot tell them
     * apart from the result alone.
     */
    @Override
    public void login(final Fragment fragment, final LoginResultCallback callback) {
        FacebookSdk.sdkInitialize(fragment.getActivity());
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com
                .facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult result) {
                AppLogger.logDebug(TAG, "Login$onSuccess: result=".concat(String.valueOf(result)));
                if (callback != null) {
                    callback.onResult(new FacebookLoginResult(result.getAccessToken(), true));
                }
            }

            @Override
            public void onCancel() {
                AppLogger.logDebug(TAG, "Login$onCancel");
                if (callback != null) {
                    callback.onResult(new FacebookLoginResult(null, false));
                }
            }

            @Override
            public void onError(FacebookException e) {
                AppLogger.logException(TAG, "Login$onError: e=" + e.getMessage(), e);
                if (callback != null) {
                    callback.onResult(new FacebookLoginResult(null, false));
                }
            }
        });
        // Asks for the permissions in READ_PERMISSIONS; the callback is registered first so it is
        // in place when the result returns.
        LoginManager.getInstance().logInWithReadPermissions(fragment, READ_PERMISSIONS);
    }

    /**
     * Must be called from the host's activity-result handler, or the login and share callbacks
     * never fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a link post and triggers it through an off-screen ShareButton, so the SDK opens its
     * own share dialog without a button in any layout. The caption argument becomes the content
     * URL rather than visible text, so it must be a URL; name and description become the title and
     * description.
     */
    @Override
    public void share(Fragment fragment, String name, String caption, String description,
                      String imageUrl, final ShareOutcomeCallback handler) {
        // Returns with no callback when there is no fragment or the fragment has no context.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        try {
            // Stored before the dialog opens so that shareCallback, which all shares use, reports
            // the outcome of this share; a later share call replaces it.
            shareListener = handler;
            Context context = fragment.getContext();
            ShareButton shareButton = new ShareButton(context);
            final ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(caption))
                    .setContentTitle(name)
                    .setContentDescription(description);
            // The image is optional; an empty or null imageUrl leaves no image URL on the content.
            if (!TextUtils.isEmpty(imageUrl)) {
                builder.setImageUrl(Uri.parse(imageUrl));
            }
            final ShareLinkContent content = builder.build();
            //trigger FB’s own share dialog
            shareButton.registerCallback(callbackManager, shareCallback);
            shareButton.setShareContent(content);
            shareButton.setFragment(fragment);
            // callOnClick runs the button's click handling directly, which starts the share flow
            // once content, callback and fragment are set.
            shareButton.callOnClick();
        } catch (Exception e) {
            // Any failure while building or launching the share is printed, and the handler gets
            // no call.
            e.printStackTrace();
        }
    }

    /**
     * Shares the app's web page, passed as the caption so it becomes the link, with a title and
     * text from resources and the social image from ServerSettings. The handler is null, so the
     * outcome is only logged.
     */
    @Override
    public void shareApp(Fragment fragment) {
        Context context = fragment.getContext();
        String imageUrl = new ServerSettings(context).getSocialImageUrl();
        String appUrl = context.getString(R.string.circles_webpage_url);
        String caption = appUrl;
        share(fragment,
                context.getString(R.string.settings_share_facebook_title),
                caption,
                context.getString(R.string.settings_share_facebook_content),
                imageUrl,
                null);
    }

    /**
     * Opens the SDK's like flow for a fixed page through an off-screen LikeView, using the same
     * click trigger as share; no result is reported back.
     */
    @Override
    public void likePage(Fragment fragment) {
        Context context = fragment.getContext();
        LikeView likeView = new LikeView(context);
        likeView.setObjectIdAndType("https://www.facebook.com/ExampleBrandPage", LikeView.ObjectType.OPEN_GRAPH);
        likeView.setFragment(fragment);
        likeView.callOnClick();
    }

    /**
     * Asks the Graph API for the user's picture, downloads it to imageFile, then calls
     * onImageReady with the saved file's Uri or onImageFailed.
     */
    @Override
    public void pullPictureData(final Fragment fragment, AccessToken accessToken,
                                final PictureCallback callback) {
        fragment.getContext();
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/me/picture",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The response may arrive after the fragment is detached; with no context
                        // the method returns and the callback is never called.
                        Context context = fragment.getContext();
                        if (context == null) {
                            return;
                        }
                        try {
                            AppLogger.logDebug(TAG, "pullFacebookPictureData: graphResponse=" +
                                    response.getJSONObject());
                            // With redirect false the body is JSON, so the picture address is read
                            // from data.url; a missing key throws JSONException and a missing body
                            // throws NullPointerException, and both lead to onImageFailed below.
                            String uri = response.getJSONObject().getJSONObject("data").getString("url");
                            AppLogger.logDebug(TAG, "pullFacebookPictureData: uri=" +
                                    String.valueOf(uri));

                            if (!TextUtils.isEmpty(uri)) {
                                if (context == null) {
                                    return;
                                }
                                // The download runs as a separate task, and its listener picks
                                // between onImageReady and onImageFailed.
                                new ImageDownloadTask(uri, imageFile,
                                        context, new ImageDownloadTask.DownloadListener() {
                                    @Override
                                    public void onDownloaded(Uri imagePath) {
                                        AppLogger.logDebug(TAG, "pullFacebookPictureData: downloaded " +
                                                "facebook image path=" + String.valueOf(imagePath));
                                        if (callback != null) {
                                            callback.onImageReady(imagePath);
                                        }
                                    }

                                    @Override
                                    public void onFailed() {
                                        if (callback != null) {
                                            callback.onImageFailed();
                                        }
                                    }
                                }).execute();
                            } else if (callback != null) {
                                callback.onImageFailed();
                            }
                        } catch (JSONException | NullPointerException ex) {
                            AppLogger.logException(TAG, "pullFacebookPictureData: e=" + ex
                                    .getMessage(), ex);
                            if (callback != null) {
                                callback.onImageFailed();
                            }
                        }
                    }
                }
        );

        // redirect false asks for JSON instead of the image bytes; type large with 500 by 500 asks
        // for a large picture of about that size.
        Bundle parameters = new Bundle();
        parameters.putBoolean("redirect", false);
        parameters.putString("type", "large");
        parameters.putInt("width", 500);
        parameters.putInt("height", 500);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Fetches name, email and picture in one me request and reports them through onProfileReady
     * with the downloaded picture's Uri, or through onProfileFailed.
     */
    @Override
    public void pullProfileData(final Fragment fragment, AccessToken accessToken, final
    PictureCallback callback) {
        GraphRequest.GraphJSONObjectCallback graphCallback = new GraphRequest
                .GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject json, GraphResponse graphResponse) {
                final String name, email;
                Context context = fragment.getContext();
                try {
                    if (json != null) {
                        // optString gives an empty string for a missing field, so a profile
                        // without an email still succeeds with email empty.
                        name = json.optString("name");
                        email = json.optString("email");
                        // The picture is optional: without a picture field uri stays empty, and
                        // the profile is reported with a null image path.
                        String uri = "";
                        if (json.has("picture")) {
                            uri = json.getJSONObject("picture").getJSONObject("data").getString
                                    ("url");
                        }
                        if (!TextUtils.isEmpty(uri)) {
                            new ImageDownloadTask(uri, imageFile,
                                    context, new ImageDownloadTask.DownloadListener() {
                                @Override
                                public void onDownloaded(Uri imagePath) {
                                    if (callback != null) {
                                        callback.onProfileReady(imagePath, name,
                                                email);
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    if (callback != null) {
                                        callback.onProfileFailed();
                                    }
                                }
                            }).execute();
                        } else {
                            callback.onProfileReady(null, name, email);
                        }
                    } else if (callback != null) {
                        callback.onProfileFailed();
                    }
                } catch (JSONException ex) {
                    if (callback != null) {
                        callback.onProfileFailed();
                    }
                }
            }
        };
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                graphCallback
        );
        Bundle parameters = new Bundle();
        // Asks for the picture inside the same response at 500 by 500, which is why the callback
        // reads picture.data.url instead of making a second request.
        parameters.putString("fields", "id,name,email,picture.type(large).width(500).height(500)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Permissions that login asks for: the public profile plus email, which pullProfileData reads.
     */
    private final static List<String> READ_PERMISSIONS = new ArrayList<String>() {{
        add("public_profile");
        add("email");
    }};
}
