/*
 * Defines the social operations a screen uses: setup, link and app sharing, login, liking a page,
 * and fetching profile data. In FacebookShareManager, initialize must come before login or share,
 * and activity results must be forwarded to onActivityResult so the callbacks fire.
 */
package com.alsabex.selfcare.social;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;

public interface SocialShareService {

    void initialize();

    void share(Fragment fragment, String name, String caption, String description,
               String imageUrl, ShareOutcomeCallback handler);

    void shareApp(Fragment fragment);

    void login(Fragment fragment, LoginResultCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void likePage(Fragment fragment);

    void pullPictureData(Fragment fragment, AccessToken accessToken, PictureCallback callback);

    void pullProfileData(Fragment fragment, AccessToken accessToken, PictureCallback callback);
}
