/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-share 4.x), an
 * outside sign-in and share service: no Facebook app or server is reached, so sign-in fails, a
 * share is reported cancelled and Graph requests complete without data.
 */
package com.facebook;

/**
 * Receives the outcome of a sign-in or share.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
