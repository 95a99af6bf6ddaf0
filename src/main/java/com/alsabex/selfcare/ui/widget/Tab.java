package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsabex.api.model.account.UsageType;
import com.alsabex.selfcare.util.ViewUtils;

/**
 * One tab of CustomTabLayut: a centred title taking an equal share of the row, with the usage
 * type it selects and its index in the row. Edge tabs (first alone, last) sit on rounded shapes;
 * their title is inset by the corner radius so it clears the rounded end.
 */
public class Tab extends TextView {

    /** Corner radius of the edge shapes, in dp. */
    private static final float CORNER_DP = 8f;

    private final UsageType usageType;
    private int position;

    public Tab(Context context, UsageType usageType) {
        super(context);
        this.usageType = usageType;
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    public final void setTitle(String title) {
        setText(title);
    }

    public final UsageType getUsageType() {
        return usageType;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setTabTextColor(int color) {
        setTextColor(color);
    }

    /** Insets the title from the rounded ends of an edge shape. */
    public final void applyEdgeCorners() {
        final int inset = ViewUtils.dpToPx(getContext(), CORNER_DP);
        setPadding(inset, getPaddingTop(), inset, getPaddingBottom());
    }

    /** Back to a square tab: no inset. */
    public final void resetCorners() {
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
    }
}
