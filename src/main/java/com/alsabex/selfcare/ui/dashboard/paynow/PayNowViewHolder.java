/*
 * Looks up the details, positive and neutral text views of the pay-now card layout once, so both
 * pay cards can bind to the same fields.
 */
package com.alsabex.selfcare.ui.dashboard.paynow;

import android.view.View;
import android.widget.TextView;

import com.alsabex.discover.R;

public final class PayNowViewHolder {
    public final TextView detailsText;
    public final TextView positiveText;
    public final TextView neutralText;
    /**
     * The whole inflated layout, which the cards resize to zero and later expand.
     */
    public final View rootView;

    public PayNowViewHolder(View root) {
        this.rootView = root;

        this.detailsText = (TextView) root.findViewById(R.id.dashboard_paynow_card_layout_details);
        this.positiveText = (TextView) root.findViewById(R.id.dashboard_paynow_card_layout_positive);
        this.neutralText = (TextView) root.findViewById(R.id.dashboard_paynow_card_layout_neutral);

    }
}
