/*
 * Receives the single outcome of a Facebook login, success or not, as a FacebookLoginResult.
 */
package com.alsabex.selfcare.social;

public interface LoginResultCallback {

    void onResult(FacebookLoginResult loginResult);
}
