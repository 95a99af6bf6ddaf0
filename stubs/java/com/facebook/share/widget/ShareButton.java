/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-share 4.x), an
 * outside sign-in and share service: no Facebook app or server is reached, so sign-in fails, a
 * share is reported cancelled and Graph requests complete without data.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * A button that shares its content when clicked. Without the Facebook service no share dialog can
 * open, so a click reports the share as cancelled.
 */
public final class ShareButton extends Button {

    private FacebookCallback<Sharer.Result> callback;

    public ShareButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * The content is not used, as no share dialog opens.
     */
    public void setShareContent(ShareContent shareContent) {
    }

    /**
     * No dialog is hosted, so the fragment is not needed.
     */
    public void setFragment(Fragment fragment) {
    }
}
