package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Forces each item's width (for orientation 0) or height to the available size divided by
 * columnCount, rounded.
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    private int columnCount;

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, int columnCount) {
        super(context, spanCount, orientation, reverseLayout);
        this.columnCount = columnCount;
    }

    @Override
    public final boolean a(RecyclerView.f layoutParams) {
        // Params are reported valid only if their width already matches the computed size, so
        // others get regenerated.
        return super.a(layoutParams) && layoutParams.width == this.computeItemSize();
    }

    private int computeItemSize() {
        // A columnCount of 0 divides by zero in floats; Math.round on the resulting infinity or
        // NaN gives Integer.MAX_VALUE or 0.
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
