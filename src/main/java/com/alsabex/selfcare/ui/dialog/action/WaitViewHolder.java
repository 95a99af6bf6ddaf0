package com.alsabex.selfcare.ui.dialog.action;

import android.view.View;

import com.alsabex.discover.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * The wait view of {@link CommonActionDialog}: a container that expands while a request takes
 * long, with an animated loading image.
 */
final class WaitViewHolder {

    final View container;
    final GifImageView loadingImage;

    WaitViewHolder(final View view) {
        container = view;
        loadingImage = (GifImageView) view.findViewById(R.id.dialog_wait_loading_image);
    }
}
