/*
 * A GifImageView from the pl.droidsonroids.gif library whose three constructors pass straight
 * through and add only a stored reference to the constructing Context.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CustomGifView extends pl.droidsonroids.gif.GifImageView {
    @SuppressWarnings("unused")
    private final static String TAG = "CustomGifView";

    private Context context;

    public CustomGifView(Context context) {
        super(context);

        this.context = context;
    }

    public CustomGifView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public CustomGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

}
