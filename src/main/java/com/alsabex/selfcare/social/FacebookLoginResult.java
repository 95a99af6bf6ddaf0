/*
 * Immutable login outcome holding the access token and whether login succeeded; the cancel and
 * error paths carry a null token and false.
 */
package com.alsabex.selfcare.social;

import com.facebook.AccessToken;

public final class FacebookLoginResult {

    public final AccessToken accessToken;
    public final boolean granted;

    public FacebookLoginResult(AccessToken accessToken, boolean granted) {
        this.accessToken = accessToken;
        this.granted = granted;
    }
}
