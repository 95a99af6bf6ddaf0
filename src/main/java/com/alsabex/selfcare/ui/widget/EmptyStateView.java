package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list shows when it has nothing: an optional image above one centred line of text. An
 * image resource of 0 shows the text alone.
 */
public class EmptyStateView extends LinearLayout {

    private final ImageView imageView;
    private final TextView primaryText;

    public EmptyStateView(Context context, @DrawableRes int imageRes, @StringRes int textRes) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        } else {
            imageView.setVisibility(GONE);
        }
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        primaryText = new TextView(context);
        primaryText.setGravity(Gravity.CENTER);
        primaryText.setText(textRes);
        addView(primaryText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void setPrimaryText(@StringRes int textRes) {
        primaryText.setText(textRes);
    }

    /** Text size in sp. */
    public final void setPrimaryTextSize(int sizeSp) {
        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    /** Image height in pixels; the width follows the image's aspect ratio. */
    public final void setImageHeight(int heightPx) {
        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = heightPx;
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(params);
    }
}
