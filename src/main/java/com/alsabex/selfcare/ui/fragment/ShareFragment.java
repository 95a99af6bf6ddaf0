package com.alsabex.selfcare.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alsabex.selfcare.social.FacebookShareManager;
import com.alsabex.selfcare.social.PictureCallback;
import com.alsabex.selfcare.social.ShareOutcomeCallback;
import com.alsabex.selfcare.social.SocialShareHandler;
import com.alsabex.selfcare.social.SocialShareService;

/**
 * Base fragment for fragments that share content through the social providers.<br/>
 * Activity results are forwarded to the providers.
 */
public abstract class ShareFragment extends BaseFragment {

    /**
     * The fields are package-private so that the login callbacks in this package can reach
     * primaryShare. Both stay null until initShareProviders is called.
     */
    SocialShareService primaryShare;
    SocialShareService secondaryShare;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Initializing the social providers
     */
    protected final void initShareProviders() {
        primaryShare = new FacebookShareManager();
        primaryShare.initialize();
        secondaryShare = new SocialShareHandler();
        secondaryShare.initialize();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The result is passed to both providers. Each provider receives every result, whatever
        // the request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (primaryShare != null) {
            primaryShare.onActivityResult(requestCode, resultCode, data);
        }
        if (secondaryShare != null) {
            secondaryShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shares data through the primary provider, if it was initialized.
     *
     * @param fragment     the fragment to use for the share action
     * @param title        the title of the share
     * @param description  the description of the share
     * @param message      the message of the share
     * @param link         the link of the share
     * @param outcomeCallback the share callback
     */
    public final void share(final Fragment fragment, final String title, final String description, final String message,
                            final String link, final ShareOutcomeCallback outcomeCallback) {
        if (primaryShare != null) {
            primaryShare.share(fragment, title, description, message, link, outcomeCallback);
        }
    }

    /**
     * Shares data through the secondary provider, if it was initialized.
     *
     * @param fragment     the fragment to use for the share action
     * @param title        the title of the share
     * @param description  the description of the share
     * @param message      the message of the share
     * @param link         the link of the share
     * @param outcomeCallback the share callback
     */
    public final void shareSecondary(final Fragment fragment, final String title, final String description, final String message,
                                     final String link, final ShareOutcomeCallback outcomeCallback) {
        if (secondaryShare != null) {
            secondaryShare.share(fragment, title, description, message, link, outcomeCallback);
        }
    }

    /**
     * Logs in through the primary provider; once permission is granted the user's picture goes to
     * callback (PictureLoginCallback), otherwise callback hears of the failure.
     */
    public final void loadPrimaryImage(final PictureCallback callback) {
        if (primaryShare != null) {
            primaryShare.login(this, new PictureLoginCallback(this, this, callback));
        }
    }

    /**
     * Logs in through the primary provider; once permission is granted the user's profile data
     * goes to callback (ProfileLoginCallback), otherwise callback hears of the failure.
     */
    public final void loadSecondaryImage(final PictureCallback callback) {
        if (primaryShare != null) {
            primaryShare.login(this, new ProfileLoginCallback(this, this, callback));
        }
    }
}
