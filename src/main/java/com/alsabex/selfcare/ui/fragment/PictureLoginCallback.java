/*
 * Turns a provider login result into a picture request. A granted result asks the fragment's
 * primaryShare to pull picture data with the access token and report to pictureCallback; any other
 * result calls onImageFailed on that callback.
 */
package com.alsabex.selfcare.ui.fragment;

import android.support.v4.app.Fragment;

import com.alsabex.selfcare.social.FacebookLoginResult;
import com.alsabex.selfcare.social.LoginResultCallback;
import com.alsabex.selfcare.social.PictureCallback;

final class PictureLoginCallback implements LoginResultCallback {
    final ShareFragment fragment;
    /**
     * Passed to pullPictureData as the fragment making the request; loadPrimaryImage passes the
     * same fragment here as in fragment.
     */
    final Fragment pictureProvider;
    final PictureCallback pictureCallback;

    PictureLoginCallback(final ShareFragment fragment,
                                final Fragment pictureProvider,
                                final PictureCallback pictureCallback) {
        this.fragment = fragment;
        this.pictureProvider = pictureProvider;
        this.pictureCallback = pictureCallback;
    }

    @Override
    public void onResult(final FacebookLoginResult value) {
        if (value.granted) {
            fragment.primaryShare.pullPictureData(pictureProvider, value.accessToken,
                    pictureCallback);
        } else {
            pictureCallback.onImageFailed();
        }
    }
}
