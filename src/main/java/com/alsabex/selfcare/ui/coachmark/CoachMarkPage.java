/*
 * Builds one page of a coach-mark tour that shows a title, a subtitle, an image and two info
 * lines. The constructor only stores the values. onCreateView inflates the layout and shows each
 * part only when its value is set, hiding the rest with GONE so they take no space.
 */
package com.alsabex.selfcare.ui.coachmark;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.widget.PageView;

public final class CoachMarkPage extends PageView {
    private int backgroundRes = R.drawable.intro_bg_gradient;
    private ImageView imageView;
    private RelativeLayout layoutContainer;
    private String subTitle;
    private TextView subTitleView;
    private String info1;
    private TextView info1View;
    private String info2;
    private TextView info2View;
    private int imageResId;
    private String title;
    private TextView titleView;

    /**
     * Views are not created here. They are built later in onCreateView from these stored values.
     */
    public CoachMarkPage(Activity activity, String title, String subTitle, int imageResId, String info1, String info2) {
        super(activity);
        this.title = title;
        this.subTitle = subTitle;
        this.imageResId = imageResId;
        this.info1 = info1;
        this.info2 = info2;
    }

    @Override
    public ViewGroup onCreateView() {
        // The layout is inflated with no parent, so it is returned unattached and the caller
        // decides where to place it.
        ViewGroup layout = (ViewGroup) this.inflater.inflate(R.layout.coach_mark_page, null);
        this.layoutContainer = (RelativeLayout) layout.findViewById(R.id.guided_tour_layout);
        this.titleView = (TextView) layout.findViewById(R.id.title_text);
        this.subTitleView = (TextView) layout.findViewById(R.id.sub_title_text);
        this.imageView = (ImageView) layout.findViewById(R.id.primary_image);
        this.info1View = (TextView) layout.findViewById(R.id.info_text1);
        this.info2View = (TextView) layout.findViewById(R.id.info_text2);
        // TextUtils.isEmpty is true for both null and "", so either one hides the title. The same
        // rule holds for the subtitle and both info lines.
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(this.title);
        } else {
            this.titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.subTitle)) {
            this.subTitleView.setText(this.subTitle);
            this.subTitleView.setVisibility(View.VISIBLE);
        } else {
            this.subTitleView.setVisibility(View.GONE);
        }
        // Any id of zero or below hides the image. Zero is the value Android never uses for a real
        // resource.
        if (this.imageResId > 0) {
            this.imageView.setImageResource(this.imageResId);
            this.imageView.setVisibility(View.VISIBLE);
        } else {
            this.imageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.info1)) {
            this.info1View.setText(this.info1);
            this.info1View.setVisibility(View.VISIBLE);
        } else {
            this.info1View.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.info2)) {
            this.info2View.setText(this.info2);
            this.info2View.setVisibility(View.VISIBLE);
        } else {
            this.info2View.setVisibility(View.GONE);
        }
        return layout;
    }
}
