package com.alsabex.selfcare.ui.widget.tooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tooltip in a ToolTipRelativeLayout: a rounded bubble holding a text (or the tooltip's own
 * content view) and a close button, placed below the view it points at and kept inside its layer.
 * It is placed as soon as it has been laid out (laidOut).
 */
public class TooltipView extends LinearLayout {

    /** Corner radius of the bubble, in pixels at mdpi. */
    private static final float CORNER_RADIUS = 8f;

    public ToolTip toolTip;
    public View anchorView;
    public final TextView textView;
    public final ImageView closeButton;
    public boolean laidOut;

    private final FrameLayout contentHolder;
    private final GradientDrawable bubble = new GradientDrawable();

    public TooltipView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        bubble.setCornerRadius(CORNER_RADIUS * context.getResources().getDisplayMetrics().density);
        bubble.setColor(Color.WHITE);
        setBackground(bubble);
        // As wide as its layer: the text takes the width the close button leaves (weight 1).
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentHolder = new FrameLayout(context);
        textView = new TextView(context);
        contentHolder.addView(textView);
        addView(contentHolder, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addView(closeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The bubble's colour. */
    public void setColor(int color) {
        bubble.setColor(color);
    }

    /** Shows the given view in the bubble instead of the text. */
    public void setContentView(View contentView) {
        contentHolder.removeAllViews();
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentHolder.addView(contentView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            laidOut = true;
            updatePosition();
        }
    }

    /**
     * Places the bubble below its anchor, centred on it and kept inside the layer. Without an
     * anchor or a layer nothing moves.
     */
    public void updatePosition() {
        final View parent = (View) getParent();
        if (anchorView == null || parent == null) return;
        final int[] anchorOnScreen = new int[2];
        final int[] parentOnScreen = new int[2];
        anchorView.getLocationOnScreen(anchorOnScreen);
        parent.getLocationOnScreen(parentOnScreen);

        final int anchorLeft = anchorOnScreen[0] - parentOnScreen[0];
        final int anchorBottom = anchorOnScreen[1] - parentOnScreen[1] + anchorView.getHeight();
        final int maxX = Math.max(0, parent.getWidth() - getWidth());
        final int x = Math.min(maxX, Math.max(0, anchorLeft + anchorView.getWidth() / 2 - getWidth() / 2));
        setX(x);
        setY(Math.max(0, anchorBottom));
    }

    /** Fades the tooltip out and takes it off its layer. */
    public void dismiss() {
        animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                final ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) parent.removeView(TooltipView.this);
            }
        });
    }
}
