/*
 * Draws one dot per page, centred in the view, with the current page in the selected colour.
 * HorizontalPager calls setCurrentPage when a page is selected, and each call redraws the dots.
 * Radius and spacing are given in dp and stored in pixels. The view is hidden when there is
 * exactly one page.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alsabex.discover.R;

public class PagerController extends View {

    private int pageCount;
    /**
     * Starts in dp; the constructor replaces both values with pixels.
     */
    private int dotRadius = 3;
    private int dotSpacing = 8;
    private int dotsStartX;
    private int dotsY;

    private int currentPage = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int selectedDotColor;
    private int unselectedDotColor;

    public PagerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // At densityDpi 320 the factor is 2, so the defaults become 6 px radius and 16 px spacing.
        dotRadius = dpToPx(dotRadius, context);
        dotSpacing = dpToPx(dotSpacing, context);

        selectedDotColor = context.getResources().getColor(R.color.white);
        unselectedDotColor = context.getResources().getColor(R.color.gray);
    }

    private static int dpToPx(float f, Context ctx) {
        // The int cast truncates: 3 dp at 240 dpi is 4.5, stored as 4 px.
        return (int) (f * ((float) ctx.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }


    private HorizontalPager pager;

    public HorizontalPager getPager() {
        return pager;
    }

    public void setPager(HorizontalPager pager) {
        this.pager = pager;
        // The count is read once; pages added later are not counted until setPagerCount is called.
        setPageCount(pager.getPageCount());
    }

    public void setPagerCount(int count) {
        setPageCount(count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres are 2r+s apart, so half the span from the first centre to the last is
        // (n-1)(r+s/2). With width 200, 3 pages, r=6 and s=16, the first centre is 100-2*14=72,
        // then 100 and 128.
        dotsStartX = (getWidth() / 2) - ((pageCount - 1) * (dotRadius + (dotSpacing / 2)));
        int color, startX;
        for (int i = 0; i < pageCount; i++) {
            color = (i == currentPage) ?
                    selectedDotColor : unselectedDotColor;
            paint.setColor(color);
            startX = dotsStartX + ((dotRadius * 2 + dotSpacing) * i);
            dotsY = getHeight() / 2;
            canvas.drawCircle(startX, dotsY, dotRadius, paint);
        }
        super.onDraw(canvas);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Zero is accepted and draws nothing. Exactly 1 makes the view INVISIBLE, which keeps its
     * space in the layout.
     */
    void setPageCount(int pageCount) {
        if (pageCount < 0) {
            throw new IllegalArgumentException("Page count must be a positive number");
        }
        this.pageCount = pageCount;
        setVisibility((this.pageCount == 1) ? View.INVISIBLE : View.VISIBLE);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Not range-checked; an index with no dot leaves every dot unselected.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public int getSelectedDotColor() {
        return selectedDotColor;
    }

    public int getUnSelectedDotColor() {
        return unselectedDotColor;
    }

    /** Radius in pixels. */
    public int getDotRadius() {
        return dotRadius;
    }

    /** Spacing in pixels. */
    public int getDotSpacing() {
        return dotSpacing;
    }

    /**
     * The colour setters do not redraw; the change shows on the next draw.
     */
    public void setSelectedDotColor(int selectedDotColor) {
        this.selectedDotColor = selectedDotColor;
    }

    public void setUnSelectedDotColor(int selectedDotColor) {
        this.unselectedDotColor = selectedDotColor;
    }

    /**
     * Takes dp and converts it; like the spacing setter, it does not redraw.
     */
    public void setDotRadius(int radius) {
        dotRadius = dpToPx(radius, getContext());
    }

    public void setDotSpacing(int spacing) {
        dotSpacing = dpToPx(spacing, getContext());
    }


}
