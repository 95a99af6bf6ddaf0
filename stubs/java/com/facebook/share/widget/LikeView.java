/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-share 4.x), an
 * outside sign-in and share service: no Facebook app or server is reached, so sign-in fails, a
 * share is reported cancelled and Graph requests complete without data.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

/**
 * A "like" button for a Facebook object. Without the Facebook service a click does nothing.
 */
public final class LikeView extends FrameLayout {

    public LikeView(Context context) {
        super(context);
    }

    /**
     * The object is not used, as nothing can be liked here.
     */
    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }

    /**
     * No dialog is hosted, so the fragment is not needed.
     */
    public void setFragment(Fragment fragment) {
    }

    /**
     * Kinds of object that can be liked.
     */
    public enum ObjectType {
        UNKNOWN,
        OPEN_GRAPH,
        PAGE
    }
}
