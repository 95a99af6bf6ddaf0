/*
 * Carries the text, optional styled prefixes and anchor for one tooltip while it is being built,
 * plus an inner holder for the views of the inflated tooltip layout.
 */
package com.alsabex.selfcare.ui.tooltip;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.alsabex.discover.R;

public final class TooltipContent {
    /**
     * The show handler appends the plain title to this builder before displaying it, so the
     * builder is changed in place.
     */
    SpannableStringBuilder styledTitle;
    SpannableStringBuilder styledBody;
    final String title;
    final String body;
    final View anchorView;

    //Flags
    boolean shown; //flag to check a tip is shown.

    public TooltipContent(View anchorView, String title, String body,
                          SpannableStringBuilder titleSpannable, SpannableStringBuilder
                                  bodySpannable) {
        this.anchorView = anchorView;
        this.title = title;
        this.body = body;
        this.styledTitle = titleSpannable;
        this.styledBody = bodySpannable;
    }

    /**
     * Non-static, so it is created through an existing content instance, as the show handler does.
     */
    final class TooltipViews {
        final View rootView;
        final View closeButton;
        final TextView bodyText;
        final TextView titleText;

        public TooltipViews(View rootView) {
            this.rootView = rootView;
            closeButton = rootView.findViewById(R.id.close_button);
            bodyText = (TextView) rootView.findViewById(R.id.dialog_description);
            titleText = (TextView) rootView.findViewById(R.id.dialog_title);
        }
    }
}
