package com.alsabex.selfcare.ui.widget.tooltip;

import android.graphics.Typeface;
import android.view.View;

/**
 * What one tooltip shows: a text (or a text resource) in a typeface and colour, or a whole content
 * view instead; the bubble colour; whether a close button shows; how it appears.
 */
public class ToolTip {

    /** How a tooltip appears. */
    public enum AnimationType {
        /** Grows out of the view it points at. */
        FROM_MASTER_VIEW
    }

    public CharSequence text;
    public int textResId;
    public Typeface typeface;
    public int textColor;
    public int color;
    public View contentView;
    public boolean showCloseButton;
    public AnimationType animationType = AnimationType.FROM_MASTER_VIEW;
}
