/*
 * A LinearLayoutManager that sizes each item along the scroll axis to the RecyclerView's width or
 * height divided by columnCount, so columnCount items fill the visible extent. New layout params
 * get this size from both generate methods. checkLayoutParams compares the width with the computed
 * size and makes RecyclerView regenerate params that differ.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private int columnCount;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int columnCount) {
        super(context, orientation, reverseLayout);
        this.columnCount = columnCount;
    }

    @Override
    public final boolean checkLayoutParams(RecyclerView.LayoutParams layoutParams) {
        return super.checkLayoutParams(layoutParams) && layoutParams.width == this.computeItemSize();
    }

    private int computeItemSize() {
        // Orientation 0 is horizontal, so width is divided; otherwise height is. For example, a
        // vertical list 1920 px tall with columnCount 3 gives items 640 px tall.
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
        // Only the size along the scroll axis is set; the other dimension keeps what the parent
        // params carried.
        if (this.getOrientation() == 0) {
            layoutParams.width = itemSize;
        } else {
            layoutParams.height = itemSize;
        }

        return layoutParams;
    }
}
