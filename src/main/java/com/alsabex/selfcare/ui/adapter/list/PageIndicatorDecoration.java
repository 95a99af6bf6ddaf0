/*
 * Draws page dots over the bottom of a RecyclerView, one dot for every six adapter items, and
 * highlights the page of the first visible item. getItemOffsets gives each item a bottom margin so
 * the dots have room. onDrawOver paints all dots in the inactive colour, then repaints one in the
 * active colour based on how far the first visible child has scrolled. The layout manager is cast
 * to LinearLayoutManager without a check.
 */
package com.alsabex.selfcare.ui.adapter.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.alsabex.discover.R;

public final class PageIndicatorDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read from the system resources once per class load, so every dp size below is fixed per
     * process.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    private int activeColor = 0xFFFFFFFF;
    private int inactiveColor = 0x66FFFFFF;
    private final int padding = (int) (16 * density);

    private final float strokeWidth = 2 * density;
    private final float dotSize = 4 * density;
    private final float dotGap = 8 * density;
    private final int minDots = 2;
    private final int maxDots = 3;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorDecoration(Context context) {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Theme colours from the given context replace the white defaults above.
        activeColor = ContextCompat.getColor(context, R.color.colorPrimary);
        inactiveColor = ContextCompat.getColor(context, R.color.colorControlHighlight);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // one dot per page of six items
        int pageCount = parent.getAdapter().getItemCount();
        // For example, 14 items give ceil(14/6f) = 3 dots, and 0 items give 0 dots, so nothing is
        // drawn.
        int selectedRow = (int) Math.ceil(pageCount / 6f);
        // Row length for 3 dots: 3×4dp + 2×8dp = 28dp. The max keeps a zero-dot row at zero
        // length.
        float totalLength = (selectedRow * dotSize) + (Math.max(0, selectedRow - 1) * dotGap);
        
        float indicatorStartX = (parent.getWidth() - totalLength) / 2f;
        // Dots sit padding/2, i.e. 8dp, above the bottom edge, inside the band that getItemOffsets
        // reserves.
        float indicatorPosY = parent.getHeight() - (padding / 2f);

        paint.setColor(inactiveColor);
        float itemWidth = dotSize + dotGap;
        float startX = indicatorStartX;
        for (int i = 0; i < selectedRow; i++) {
            c.drawCircle(startX, indicatorPosY, dotSize / 2, paint);
            startX += itemWidth;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // With no visible item, only the inactive dots remain.
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }

        View firstChild = layoutManager.findViewByPosition(firstVisiblePosition);
        // Scroll of the first visible child measured against three child widths. A child 100px
        // wide, scrolled 50px past the left edge, gives 50/300 ≈ 0.17. The value is 0 only when
        // its left edge is exactly 0.
        float sc = ((float) (firstChild.getLeft() * -1) / (firstChild.getWidth() * 3));
        float interpolation = interpolator.getInterpolation(sc);
        // The page holding the first visible item: position 13 gives 13/6 = 2, the third dot.
        int posX = firstVisiblePosition / 6;

        paint.setColor(activeColor);
        itemWidth = dotSize + dotGap;
        // The interpolator maps 0 to 0, so this branch runs only when the first child is flush
        // with the left edge; its own page's dot is then highlighted.
        if (interpolation == 0.0f) {
            c.drawCircle(indicatorStartX + (posX * itemWidth), indicatorPosY, dotSize / 2, paint);
        } else {
            float startPosX = indicatorStartX + (posX * itemWidth);
            // While scrolled part-way, the next page's dot is highlighted instead. On the last
            // page no active dot is drawn.
            if (posX < selectedRow-1) {
                c.drawCircle(startPosX + itemWidth, indicatorPosY, dotSize / 2, paint);
            }
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves 16dp below every item for the dots.
        outRect.bottom = padding;
    }

}
