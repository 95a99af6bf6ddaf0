/*
 * Receives asynchronous fetch results; the profile pair answers pullProfileData, and the image
 * pair answers pullPictureData.
 */
package com.alsabex.selfcare.social;

import android.net.Uri;

public interface PictureCallback {

    void onProfileReady(Uri imagePath, String name, String email);

    void onProfileFailed();

    void onImageReady(Uri imagePath);

    void onImageFailed();
}
