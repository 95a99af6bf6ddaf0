/*
 * Scales its drawable through the image matrix so it covers the padded view area with no
 * translation, which pins it to the top-left and cuts any overflow off at the bottom or right.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyTopCrop();
    }

    /**
     * Runs before super.setFrame, so it still sees the old size; onLayout applies it again after
     * the frame is set.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        applyTopCrop();
        return super.setFrame(l, t, r, b);
    }

    /**
     * Comparing dwidth * vheight with dheight * vwidth compares aspect ratios without division: a
     * relatively wider drawable is scaled to the view height, otherwise to the width. Example: a
     * 300x200 view and a 600x800 drawable give 120000 against 240000, so scale 0.5 yields 300x400
     * with the lower 200 cropped.
     */
    private void applyTopCrop() {
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        Matrix matrix = getImageMatrix();

        final int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int dwidth = d.getIntrinsicWidth();
        final int dheight = d.getIntrinsicHeight();

        float scale;

        // Calculate the scale
        if (dwidth * vheight > dheight * vwidth) {
            scale = (float) vheight / (float) dheight;
        } else {
            scale = (float) vwidth / (float) dwidth;
        }

        // Apply the scale
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
