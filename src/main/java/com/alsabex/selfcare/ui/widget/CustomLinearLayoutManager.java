package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Same item-sizing rule as CustomGridLayoutManager: each item gets the available size divided by
 * columnCount, rounded, along the orientation axis.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private int columnCount;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int columnCount) {
        super(context, orientation, reverseLayout);
        this.columnCount = columnCount;
    }

    @Override
    public final boolean a(RecyclerView.f layoutParams) {
        return super.a(layoutParams) && layoutParams.width == this.computeItemSize();
    }

    private int computeItemSize() {
        // A columnCount of 0 divides by zero in floats and yields a meaningless size instead of
        // throwing.
        return Math.round((float) (this.i == 0 ? this.C : this.D) / (float) this.columnCount);
    }

    @Override
    public final RecyclerView.f b() {
        return this.applyItemSize(super.b());
    }

    @Override
    public final RecyclerView.f a(ViewGroup.LayoutParams params) {
        return this.applyItemSize(super.a(params));
    }

    private RecyclerView.f applyItemSize(RecyclerView.f layoutParams) {
        int itemSize = this.computeItemSize();
        if (this.i == 0) {
            layoutParams.width = itemSize;
        } else {
            layoutParams.height = itemSize;
        }

        return layoutParams;
    }
}
