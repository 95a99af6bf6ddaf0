/*
 * Shows a still-pending bill in the bill-history row layout. Only the billing label and a pending
 * status remain; the amount, the PDF button and the action button are hidden. It passes a null
 * listener to the parent.
 */
package com.alsabex.selfcare.ui.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.discover.R;

public final class PendingBillItemView extends BillHistoryItemView {
    private Context context;

        private BillHistoryModel pendingBill;

        public PendingBillItemView(Context context, BillHistoryModel billHistory) {

            super(context, billHistory, null);
            this.context = context;
            this.pendingBill = billHistory;

            }

        /**
         * Replaces the parent's binding entirely, so no unpaid amount is worked out and no click
         * listeners are attached.
         */
        @Override
        protected final void bindBill() {
            viewHolder.billAmountView.setVisibility(View.GONE);

            viewHolder.billingCycleView.setText(pendingBill.mLabel);
            viewHolder.billingCycleView.setVisibility(!TextUtils.isEmpty(pendingBill.mLabel)
                    ? View.VISIBLE
                    : View.GONE);

            viewHolder.billStatusView.setText(R.string.pending_bill_title);
            viewHolder.billStatusView.setTextColor(context.getResources().getColor(R.color.secondary_text_color));

            viewHolder.pdfButton.setVisibility(View.GONE);
            viewHolder.actionButton.setVisibility(View.GONE);
        }
}
