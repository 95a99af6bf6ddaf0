/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-share 4.x), an
 * outside sign-in and share service: no Facebook app or server is reached, so sign-in fails, a
 * share is reported cancelled and Graph requests complete without data.
 */
package com.facebook;

/**
 * The token of a signed-in user; this stand-in never signs anyone in, so none is ever made.
 */
public final class AccessToken {

    private AccessToken() {
    }
}
