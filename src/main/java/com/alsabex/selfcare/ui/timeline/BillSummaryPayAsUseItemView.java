/*
 * Shows the pay-as-you-use part of a bill: a title, a total price, and separate data, call and SMS
 * rows, each shown only when the plan has that part. Tapping the call or SMS row opens the bill
 * usage screen for that add-on type. The intent carries the bill id, bill date and usage category
 * given at construction. The class is its own click listener and tells the rows apart by view id.
 */
package com.alsabex.selfcare.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.BasicPlanModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageCategoryType;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.BillUsageIntents;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;

import java.util.Date;

public class BillSummaryPayAsUseItemView extends DashboardItem implements View.OnClickListener {

    private static final String TAG = "e";

    private Context context;

    /**
     * Its mData, mCalls and mSms parts may each be null; a null part hides its row.
     */
    private BasicPlanModel planModel;

    private BillSummaryPayAsUseViewHolder viewHolder;

    private String title;

    /**
     * May be null, in which case taps on the call and SMS rows open nothing.
     */
    private String billId;

    private UsageCategoryType usageCategory;

    private Date billDate;

    public BillSummaryPayAsUseItemView(Context context, BasicPlanModel planModel, String title, String billId, UsageCategoryType usageCategory, Date billDate) {
        this.context = context;
        this.planModel = planModel;
        this.title = title;
        this.billId = billId;
        this.usageCategory = usageCategory;
        this.billDate = billDate;
    }


    @Override
    public final View getView(View convertView, LayoutInflater vi, ViewGroup parent) {
        if (convertView == null) {
            View view = vi.inflate(R.layout.bill_summary_payasuse_item, parent, false);
            viewHolder = new BillSummaryPayAsUseViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = ((BillSummaryPayAsUseViewHolder)convertView.getTag());
        }
        viewHolder.subtitleView.setText(title);

        viewHolder.totalPriceView.setText(DisplayFormatter.formatPriceAdjusted(planModel.mPrice, false));

        // The data row gets no click listener, so only the call and SMS rows lead to the detail
        // screen.
        if (planModel.mData != null) {
            viewHolder.dataLayout.setVisibility(View.VISIBLE);
            viewHolder.dataValueView.setText(DisplayFormatter.formatQuantity(planModel.mData.mValue, planModel.mData.mUnit));
            viewHolder.dataPriceView.setText(DisplayFormatter.formatPriceAdjusted(planModel.mData.mPrice, false));
        } else {
            viewHolder.dataLayout.setVisibility(View.GONE);
        }
        if (planModel.mCalls != null) {
            viewHolder.callLayout.setVisibility(View.VISIBLE);
            // Joins the call count, a label and the total duration formatted as seconds: a count
            // of 12 and a value of 300 give "12", the label, a comma, then 300 formatted as
            // seconds.
            viewHolder.callValueView.setText((planModel.mCalls != null) ? planModel.mCalls.mCount + " " + context.getString(R.string.bill_summary_payasuse_calls) + ", " +
                    DisplayFormatter.formatQuantity(planModel.mCalls.mValue, UnitType.seconds)
                    : "");
            viewHolder.callPriceView.setText(DisplayFormatter.formatPriceAdjusted(planModel.mCalls.mPrice, false));
            // onClick switches on this row's id, call_layout.
            viewHolder.callLayout.setOnClickListener(this);
        } else {
            viewHolder.callLayout.setVisibility(View.GONE);
        }
        if (planModel.mSms != null) {
            viewHolder.smsLayout.setVisibility(View.VISIBLE);
            // The SMS count is shown as a plain integer, without unit formatting.
            viewHolder.smsValueView.setText(new Integer(planModel.mSms.mValue).toString());
            viewHolder.smsPriceView.setText(DisplayFormatter.formatPriceAdjusted(planModel.mSms.mPrice, false));
            viewHolder.smsLayout.setOnClickListener(this);
        } else {
            viewHolder.smsLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Any other id falls through and nothing happens.
        switch (view.getId()) {
            case R.id.call_layout:
                launchBillDetail(AddonType.calls);
                break;
            case R.id.sms_layout:
                launchBillDetail(AddonType.sms);
                break;
        }
    }


    /**
     * Does nothing without a bill id. The extras are read by key on the detail screen, which lists
     * the records of the month ending at the bill date.
     */
    private void launchBillDetail(AddonType addonType) {
        Intent billUsageIntent = BillUsageIntents.createIntent(context);
        if (billId != null) {
            AppLogger.logDebug(TAG,"launchBillDetailActivity mBillId : " + billId);
            billUsageIntent.putExtra("bill_id", billId);
            billUsageIntent.putExtra("bill_date", billDate);
            // Category and add-on type travel as extras next to the id and date; these keys must
            // match the ones the detail screen reads.
            billUsageIntent.putExtra("usage_Category_type", usageCategory);
            billUsageIntent.putExtra("add_on_type", addonType);
            context.startActivity(billUsageIntent);
        }
    }
    @Override
    public final void bindData(BaseDataModel baseDataModel) {

    }

    final class BillSummaryPayAsUseViewHolder {
        final View rootView;

        final TextView subtitleView;

        final TextView totalPriceView;

        final TextView dataValueView;

        final TextView dataPriceView;

        final TextView callValueView;

        final TextView callPriceView;

        final TextView smsValueView;

        final TextView smsPriceView;

        final LinearLayout dataLayout;

        final LinearLayout callLayout;

        final LinearLayout smsLayout;

        /**
         * Finds every view once per inflated layout; the three rows are cast to LinearLayout, so
         * the layout file must use that type for them.
         */
        public BillSummaryPayAsUseViewHolder(View rootView) {
            this.rootView = rootView;
            this.subtitleView = (TextView) rootView.findViewById(R.id.payuse_sub_title);
            this.totalPriceView = (TextView) rootView.findViewById(R.id.payuse_total_price);
            this.dataValueView = (TextView) rootView.findViewById(R.id.data_value);
            this.dataPriceView = (TextView) rootView.findViewById(R.id.data_price);
            this.callValueView = (TextView) rootView.findViewById(R.id.call_value);
            this.callPriceView = (TextView) rootView.findViewById(R.id.call_price);
            this.smsValueView = (TextView) rootView.findViewById(R.id.sms_value);
            this.smsPriceView = (TextView) rootView.findViewById(R.id.sms_price);
            this.dataLayout = (LinearLayout) rootView.findViewById(R.id.data_layout);
            this.callLayout = (LinearLayout) rootView.findViewById(R.id.call_layout);
            this.smsLayout = (LinearLayout) rootView.findViewById(R.id.sms_layout);
        }
    }

    @Override
    public final int getType() {
        return R.layout.bill_summary_payasuse_item;
    }

}
