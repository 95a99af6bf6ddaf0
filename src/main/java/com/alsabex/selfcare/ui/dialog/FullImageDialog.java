/*
 * Shows a remote image in a borderless dialog sized from screen width and a height-to-width ratio.
 * showImage stores the image and link values on the instance, then showDialog inflates the layout
 * and sizes it. It loads the image through the shared Picasso instance with a callback that swaps
 * the progress, image and error views. Tapping the error view retries with the same callback, and
 * tapping the content passes the link and title to the listener and dismisses the dialog. The URLs
 * are read from the instance at load and click time, so a later showImage call replaces them for
 * any dialog still open.
 */
package com.alsabex.selfcare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.widget.CustomImageView;
import com.alsabex.selfcare.util.PicassoHolder;
import com.alsabex.selfcare.util.ViewUtils;
import com.squareup.picasso.Callback;

public class FullImageDialog {
    private static String TAG = "com.alsabex.selfcare.ui.dialog.d";
    /**
     * Multiplies the width to give the height, so the default makes the dialog taller than it is
     * wide.
     */
    protected float aspectRatio = 1.7777778f;
    private boolean closed = false;
    private String imageUrl;
    private String linkTitle;
    private String linkUrl;
    private LinkListener linkListener;
    /**
     * Percentage of screen width; sizeDialog divides it by 100.
     */
    protected float widthPercent = 97;

    /**
     * Receives the link URL first, then the link title.
     */
    public interface LinkListener {
        void onLinkClick(String str, String str2);
    }

    /**
     * Without a listener, a tap on the image only dismisses the dialog.
     */
    public FullImageDialog(LinkListener listener) {
        this.linkListener = listener;
    }

    public FullImageDialog() {
    }

    private void showDialog(Context context) {
        final Dialog imageDialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
        imageDialog.getWindow().requestFeature(1);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View computedView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.full_image_dialog_layout, null);

        ImageView closeButton = (ImageView) computedView.findViewById(R.id.close_button);
        final View progress_layout = computedView.findViewById(R.id.progress_layout);
        final View error_layout = computedView.findViewById(R.id.error_layout);
        final CustomImageView customImageView = (CustomImageView) computedView.findViewById(R.id.notification_image);

        // The progress view starts visible, and the image view keeps its layout state until
        // onSuccess shows it.
        progress_layout.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (imageDialog != null) {
                    imageDialog.dismiss();
                }
            }
        });

        sizeDialog(context, imageDialog, computedView);

        // onError fades the error view in over 600 ms, and that error view is also the retry
        // target.
        Callback device_results = new Callback() {
            @Override
            public void onSuccess() {
                customImageView.setAlpha(1f);
                customImageView.setVisibility(View.VISIBLE);
                progress_layout.setVisibility(View.GONE);
                error_layout.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progress_layout.setVisibility(View.GONE);
                error_layout.setAlpha(0f);
                error_layout.setVisibility(View.VISIBLE);
                error_layout.animate()
                        .setDuration(600)
                        .alpha(1f);
            }
        };

        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customImageView.setVisibility(View.GONE);
                progress_layout.setVisibility(View.VISIBLE);
                error_layout.setVisibility(View.GONE);
                loadImage(customImageView, device_results);
            }
        };

        // The dialog is shown only for a non-empty URL, yet the load below still runs either way.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageDialog.show();
        }

        // Link tapping is wired only when both the link and image URLs are non-empty.
        if (!TextUtils.isEmpty(linkUrl) && !TextUtils.isEmpty(imageUrl)) {
            computedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "Link path is: " + linkUrl);
                    if (linkListener != null) {
                        linkListener.onLinkClick(linkUrl, linkTitle);
                    }

                    if (imageDialog != null) {
                        imageDialog.dismiss();
                    }
                }
            });
        }

        error_layout.setOnClickListener(retry);

        loadImage(customImageView, device_results);
    }

    // Sizes the dialog by screen width and aspect ratio, capped at the usable screen height.
    protected final void sizeDialog(Context context, Dialog imageDialog, View computedView) {
        int screenWidth = ViewUtils.getScreenWidth(context);
        // Usable height subtracts 34 dp from the screen height.
        int screenHeight = ViewUtils.getScreenHeight(context) - ViewUtils.dpToPx(context, 34.0F);
        // The float product is truncated before integer division. For example, width 1080 at 97
        // percent gives 104760 / 100 = 1047 and height 1861. If usable height is 1818, height
        // becomes 1818 and width becomes 1818 / 1.7777778 = 1022.
        int width = ((int) (((float) screenWidth) * this.widthPercent)) / 100;
        int height = (int) (this.aspectRatio * ((float) width));
        if (screenHeight < height) {
            height = screenHeight;
            width = (int) (((float) screenHeight) / this.aspectRatio);
        }
        imageDialog.setContentView(computedView);
        imageDialog.getWindow().setLayout(width, height);
    }

    public final void showImage(Context context, String imageUrl2, String linkUrl2, String linkTitle2) {
        imageUrl = imageUrl2;
        closed = false;
        linkUrl = linkUrl2;
        linkTitle = linkTitle2;
        showDialog(context);
    }

    private void loadImage(ImageView imageView, Callback callback) {
        // A null view skips loading, so neither callback method fires.
        if (imageView == null) {
            return;
        }

        PicassoHolder holder = PicassoHolder.INSTANCE;
        // An empty URL is passed to Picasso as null rather than as an empty string.
        PicassoHolder.getPicasso()
                .load(!TextUtils.isEmpty(imageUrl) ? imageUrl : null)
                .into(imageView, callback);
    }
}
