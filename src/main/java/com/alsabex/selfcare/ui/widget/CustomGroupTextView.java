/*
 * A compound view that inflates custom_group_text_view into this FrameLayout and exposes its three
 * TextViews as a pre text, a main text and a post text. When XML attributes are present, init
 * gives each TextView its own text, size, colour and four paddings from fixed styleable indexes.
 * Each value falls back to a shared default size and colour, or to the padding the layout already
 * gave that view. The public setters afterwards change one TextView at a time, and the text
 * setters also make it visible.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.util.GeneralUtils;

public class CustomGroupTextView extends FrameLayout {
    protected LayoutInflater inflater;
    public TextView preTextView;
    public TextView textView;
    public TextView postTextView;

    public CustomGroupTextView(Context context) {
        super(context);

        init(context, null);
    }

    public CustomGroupTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CustomGroupTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the three TextViews are found inside it and must
        // exist under these ids.
        View conversionView = inflater.inflate(R.layout.custom_group_text_view, this, true);

        preTextView = (TextView) conversionView.findViewById(R.id.pre_text_view);
        textView = (TextView) conversionView.findViewById(R.id.text_view);
        postTextView = (TextView) conversionView.findViewById(R.id.post_text_view);

        // Without attrs, a view built in code keeps the layout's own texts, sizes and paddings.
        if(attrs != null){
            // These fallbacks are read once and shared by all three TextViews.
            int defaultSize = context.getResources().getDimensionPixelSize(R.dimen.default_text_size);
            int defaultColor = context.getResources().getColor(R.color.secondary_text_color);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGroupTextView);
            String text = a.getString(13);
            // getDimension returns pixels but setTextSize(float) takes sp, so the value is
            // converted with toSp. For example, 42 px at a scaled density of 3 becomes 14 sp,
            // which renders as 42 px again.
            float textSize = a.getDimension(12, defaultSize);
            int color = a.getColor(7, defaultColor);

            bindText(preTextView, text, toSp(context, textSize), color);

            // The current paddings serve as defaults, so an attribute left out of XML keeps the
            // layout's padding for that side. The same pattern repeats for the main and post views
            // with their own indexes.
            int leftCurrent = preTextView.getPaddingLeft();
            int topCurrent = preTextView.getPaddingTop();
            int rightCurrent = preTextView.getPaddingRight();
            int bottomCurrent = preTextView.getPaddingBottom();

            int left = (int) a.getDimension(9, leftCurrent);
            int top = (int) a.getDimension(11, topCurrent);
            int right = (int) a.getDimension(10, rightCurrent);
            int bottom = (int) a.getDimension(8, bottomCurrent);

            setPaddings(preTextView, left, top, right, bottom);

            text = a.getString(20);
            textSize = a.getDimension(19, defaultSize);
            color = a.getColor(14, defaultColor);

            bindText(textView, text, toSp(context, textSize), color);

            leftCurrent = textView.getPaddingLeft();
            topCurrent = textView.getPaddingTop();
            rightCurrent = textView.getPaddingRight();
            bottomCurrent = textView.getPaddingBottom();

            left = (int) a.getDimension(16, leftCurrent);
            top = (int) a.getDimension(18, topCurrent);
            right = (int) a.getDimension(17, rightCurrent);
            bottom = (int) a.getDimension(15, bottomCurrent);

            setPaddings(textView, left, top, right, bottom);

            text = a.getString(6);
            textSize = a.getDimension(5, defaultSize);
            color = a.getColor(0, defaultColor);

            bindText(postTextView, text, toSp(context, textSize), color);

            leftCurrent = postTextView.getPaddingLeft();
            topCurrent = postTextView.getPaddingTop();
            rightCurrent = postTextView.getPaddingRight();
            bottomCurrent = postTextView.getPaddingBottom();

            left = (int) a.getDimension(2, leftCurrent);
            top = (int) a.getDimension(4, topCurrent);
            right = (int) a.getDimension(3, rightCurrent);
            bottom = (int) a.getDimension(1, bottomCurrent);

            setPaddings(postTextView, left, top, right, bottom);
        }
    }

    private static void setPaddings(TextView textView, int left, int top, int right, int bottom){
        textView.setPadding(left, top, right, bottom);
    }

    private static float toSp(Context context, float px){
        float factor = context.getResources().getDisplayMetrics().scaledDensity;

        return px / factor;
    }

    private static void bindText(TextView textView, String text, float textSize, int color){
        // Empty or missing text leaves the visibility and text as the layout set them, but the
        // size and colour are always applied.
        if(!TextUtils.isEmpty(text)){
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }

        textView.setTextSize(textSize);
        textView.setTextColor(color);
    }

    /**
     * The text setters force the view visible even for null or empty text.
     */
    public void setPreText(String text){
        preTextView.setVisibility(VISIBLE);
        preTextView.setText(text);
    }

    public void setText(String text){
        textView.setVisibility(VISIBLE);
        textView.setText(text);
    }

    public void setPostText(String text){
        postTextView.setVisibility(VISIBLE);
        postTextView.setText(text);
    }

    /**
     * These colour setters take a colour resource id, not an ARGB value.
     */
    public void setPreTextColorRes(int colorId){
        preTextView.setTextColor(getResources().getColor(colorId));
    }

    public void setTextColor(int colorId){
        textView.setTextColor(getResources().getColor(colorId));
    }

    public void setPostTextColor(int colorId){
        postTextView.setTextColor(getResources().getColor(colorId));
    }

    /**
     * The typeface is whatever GeneralUtils.getAppFont returns for the bold flag.
     */
    public void setPreTextBold(boolean isBold){
        preTextView.setTypeface(GeneralUtils.getAppFont(isBold));
    }

    public void setTextBold(boolean isBold){
        textView.setTypeface(GeneralUtils.getAppFont(isBold));
    }

    public void setPostTextBold(boolean isBold){
        postTextView.setTypeface(GeneralUtils.getAppFont(isBold));
    }

}
