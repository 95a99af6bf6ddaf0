/*
 * A GridLayoutManager that forces each item's size along the scroll axis to the RecyclerView's
 * extent divided by columnCount, independent of spanCount. Both generate methods stamp this size
 * onto new layout params. checkLayoutParams rejects params whose width no longer matches, which
 * makes RecyclerView regenerate them. For example, a horizontal (orientation 0) list 1080 px wide
 * with columnCount 4 gives items 270 px wide.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class CustomGridLayoutManager extends GridLayoutManager {
    private int columnCount;

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, int columnCount) {
        super(context, spanCount, orientation, reverseLayout);
        this.columnCount = columnCount;
    }

    @Override
    public final boolean checkLayoutParams(RecyclerView.LayoutParams layoutParams) {
        return super.checkLayoutParams(layoutParams) && layoutParams.width == this.computeItemSize();
    }

    private int computeItemSize() {
        // The size is recomputed on every call from the current width or height, so it follows
        // size changes. Math.round rounds 1080/7 = 154.29 down to 154.
        return Math.round((float) (this.getOrientation() == 0 ? this.getWidth() : this.getHeight()) / (float) this.columnCount);
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return this.applyItemSize(super.generateDefaultLayoutParams());
    }

    @Override
    public final RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return this.applyItemSize(super.generateLayoutParams(params));
    }

    private RecyclerView.LayoutParams applyItemSize(RecyclerView.LayoutParams layoutParams) {
        int itemSize = this.computeItemSize();
        if (this.getOrientation() == 0) {
            layoutParams.width = itemSize;
        } else {
            layoutParams.height = itemSize;
        }

        return layoutParams;
    }

}
