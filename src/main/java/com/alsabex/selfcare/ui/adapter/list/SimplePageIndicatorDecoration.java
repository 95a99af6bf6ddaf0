/*
 * Draws one small dot per adapter item near the bottom of a RecyclerView and fills the dot at the
 * first visible item's position in the active colour. Both colours keep their built-in defaults,
 * because nothing assigns them. Like the paged variant, it casts the layout manager to
 * LinearLayoutManager and stops after the inactive dots when no item is visible.
 */
package com.alsabex.selfcare.ui.adapter.list;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public final class SimplePageIndicatorDecoration extends RecyclerView.ItemDecoration {
    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    private int activeColor = 0xFFFFFFFF;
    private int inactiveColor = 0x66FFFFFF;
    /**
     * Used only as the distance of the dot row above the bottom edge, 24dp.
     */
    private final int dotSize = (int) (24 * density);

    private final float strokeWidth = 2 * density;
    /**
     * Serves as each dot's diameter: circles are drawn with radius dotGap/2, and dotSpacing
     * separates neighbours.
     */
    private final float dotGap = 4 * density;
    private final float dotSpacing = 8 * density;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private final Paint paint = new Paint();

    public SimplePageIndicatorDecoration() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int pageCount = parent.getAdapter().getItemCount();
        // For 5 items: 5×4dp + 4×8dp = 52dp, centred in the parent's width.
        float totalLength = (pageCount * dotGap) + (Math.max(0, pageCount - 1) * dotSpacing);

        float indicatorStartX = (parent.getWidth() - totalLength) / 2f;
        // No item offsets are reserved, so the dots are drawn over the item content 24dp above the
        // bottom.
        float indicatorPosY = parent.getHeight() - dotSize;

        this.paint.setColor(inactiveColor);
        float itemWidth = this.dotGap + this.dotSpacing;
        float startX = indicatorStartX;
        for (int i = 0; i < pageCount; i++) {
            c.drawCircle(startX, indicatorPosY, this.dotGap / 2, paint);
            startX += itemWidth;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }

        int currentPosition = firstVisiblePosition;
        View firstChild = layoutManager.findViewByPosition(currentPosition);
        float sc = ((float) (firstChild.getLeft() * -1) / (firstChild.getWidth()));
        float interpolation = interpolator.getInterpolation(sc);

        this.paint.setColor(activeColor);
        itemWidth = this.dotGap + this.dotSpacing;
        // Each slot is 12dp wide, so position 2 puts the active dot at indicatorStartX + 24dp.
        float startPosX = indicatorStartX + (currentPosition * itemWidth);

        c.drawCircle(startPosX, indicatorPosY, this.dotGap / 2, paint);
    }

}
