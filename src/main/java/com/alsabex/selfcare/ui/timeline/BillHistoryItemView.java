/*
 * Shows one bill-history row: the billing label, the amount, a paid or unpaid status, and buttons
 * that report the bill to a BillHistoryListener. getView inflates or reuses the row and always
 * calls bindBill, which subclasses can override to fill the same holder differently. The action
 * button reports the bill id and date, and the PDF button reports the bill id; both first check
 * that the listener is not null.
 */
package com.alsabex.selfcare.ui.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;

import java.util.Date;

public class BillHistoryItemView extends DashboardItem {

    private final Context context;

    private static final String TAG = "a";

    /**
     * Public and read at click time, so replacing the model changes what later clicks report.
     */
    public BillHistoryModel billHistory;

    BillHistoryListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (listener != null) {
                listener.onBillActionClicked(billHistory.mId, billHistory.mDate);
            }
        }

    };

    public BillHistoryItemView(Context context, BillHistoryModel billHistory, BillHistoryListener billHistoryListener) {
        this.context = context;
        this.billHistory = billHistory;
        this.listener = billHistoryListener;
    }

    /**
     * Set by getView; bindBill and setActionEnabled both need it, so neither works before the
     * first getView call.
     */
    protected BillHistoryItemViewHolder viewHolder;

    @Override
    public final View getView(View convertView, LayoutInflater vi, ViewGroup parent) {
        if (convertView == null) {
            View view = vi.inflate(getType(), parent, false);
            viewHolder = new BillHistoryItemViewHolder(view);
            view.setTag(viewHolder);
            bindBill();
            convertView = view;
        } else {
            viewHolder = ((BillHistoryItemViewHolder)convertView.getTag());
            bindBill();
        }
        // Returns the holder's root view, which is the same object as the newly inflated or reused
        // view.
        return viewHolder.rootView;
    }

    protected void bindBill() {
        // A corrected price, when present, is shown instead of the original one.
        PriceModel price = billHistory.mCorrectedPrice != null
                ? billHistory.mCorrectedPrice
                : billHistory.mPrice;
        viewHolder.billAmountView.setText(DisplayFormatter.formatPriceAdjusted(price, false));

        // INVISIBLE keeps the amount's space in the row, while an empty label below uses GONE and
        // collapses.
        viewHolder.billAmountView.setVisibility(billHistory.showPrice ? View.VISIBLE : View.INVISIBLE);

        String billLabel = billHistory.mLabel;
        viewHolder.billingCycleView.setText(billLabel);

        viewHolder.billingCycleView.setVisibility(!TextUtils.isEmpty(billLabel)
                ? View.VISIBLE
                : View.GONE);

        Resources res = context.getResources();

        PriceModel paid = billHistory.mPaid;
        PriceModel due = billHistory.mPrice;
        // Null prices count as 0: a due amount of 50 with 20 paid leaves 30 unpaid, and with no
        // paid model the whole due amount is unpaid. The due amount here is mPrice even when a
        // corrected price is displayed.
        double unpaidAmount = getPriceValue(due) - getPriceValue(paid);
        // Currency prefix and postfix come from the paid model, falling back to "$" and "SGD"; the
        // discount comes from the due price.
        PriceModel unpaidPrice = new PriceModel(
                paid != null ? paid.mPrefix : "$",
                unpaidAmount,
                paid != null ? paid.mPostfix : "SGD",
                due != null ? due.mDiscount : 0d
        );

        int billAmountColor;
        String billStatus;

        // Any positive remainder shows in red with the formatted unpaid amount appended; zero or
        // overpayment shows in green as paid.
        if (unpaidAmount > 0d) {
            billAmountColor = res.getColor(R.color.red);
            billStatus = res.getString(R.string.timeline_bill_unpaid) + " - " + DisplayFormatter.formatPriceAdjusted(unpaidPrice, false);
        } else {
            billAmountColor = res.getColor(R.color.green);
            billStatus = res.getString(R.string.timeline_bill_paid);
            viewHolder.actionButton.setVisibility(View.GONE);

        }

        viewHolder.actionButton.setVisibility(View.VISIBLE);
        // The action button's clickListener reports the bill id and date.
        viewHolder.actionButton.setOnClickListener(clickListener);

        viewHolder.billStatusView.setText(billStatus);
        viewHolder.billAmountView.setTextColor(billAmountColor);
        viewHolder.billStatusView.setTextColor(billAmountColor);
        // A new listener is attached on every bind, replacing the one left by the previous item
        // that used this view.
        viewHolder.pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPdfRequested(billHistory.mId);
                }
            }
        });

    }

    @Override
    public final void bindData(BaseDataModel baseDataModel) {
    }

    @Override
    public final int getType() {
        return R.layout.bill_history_list_item;
    }

    /**
     * Only valid after getView has bound a view.
     */
    public final void setActionEnabled(boolean enabled) {
        viewHolder.actionButton.setEnabled(enabled);
    }

    private static double getPriceValue(PriceModel price) {
        return price != null ? price.mValue : 0;
    }

    protected final class BillHistoryItemViewHolder {
        final View rootView;

        final TextView billingCycleView;

        final TextView billAmountView;

        final TextView billStatusView;

        final TextView actionButton;

        final View pdfButton;

        public BillHistoryItemViewHolder(View rootView) {
            this.rootView = rootView;
            this.billingCycleView = (TextView) rootView.findViewById(R.id.billing_cycle);
            this.billAmountView = (TextView) rootView.findViewById(R.id.bill_amount);
            this.billStatusView = (TextView) rootView.findViewById(R.id.bill_status);
            this.actionButton = (TextView) rootView.findViewById(R.id.bill_history_list_item_action_button);
            this.pdfButton = rootView.findViewById(R.id.bill_history_list_item_bill_pdf_button_view);
        }
    }

    /**
     * This class calls onPdfRequested and onBillActionClicked; it does not call onBillSelected.
     */
    public interface BillHistoryListener {
        void onBillSelected(BillHistoryModel bill);

        void onPdfRequested(String billId);

        void onBillActionClicked(String billId, Date billDate);
    }
}
