/*
 * Shows the plan card. When the usage model's isRequired flag is false it offers an install
 * button; otherwise it shows used and balance amounts and the billing cycle. The card keeps the
 * usage model from construction or from bindData with a new CirclesTalkDataModel, and bindData()
 * draws it into the holder set by getView. The icon and the install button both launch through
 * CirclesTalkLauncher. The view holder also sizes the background image to half the screen width.
 */
package com.alsabex.selfcare.ui.circlestalk;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.AddonBundle;
import com.alsabex.api.model.account.BillingCycle;
import com.alsabex.api.model.account.BillingSummary;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.CirclesTalkDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

public final class PlanCard extends DashboardItem {
    Context context;
    /**
     * Must be non-null when binding; the section list creates this card only when the usage model
     * exists.
     */
    private AddonBundle usage;
    private PlanViewHolder holder;

    public PlanCard(Context context, CirclesTalkDataModel dataModel) {
        this.context = context;
        this.usage = dataModel.mAppUsageModel;
    }

    @Override
    public final void bindData(BaseDataModel dataModel) {
        if (dataModel instanceof CirclesTalkDataModel) {
            this.usage = ((CirclesTalkDataModel) dataModel).mAppUsageModel;
            bindData();
        }
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.circlestalk_plan_item,
                    parent, false);
            holder = new PlanViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            Object viewHolder = convertView.getTag();
            if (viewHolder != null && viewHolder instanceof PlanViewHolder) {
                holder = (PlanViewHolder) viewHolder;
            } else {
                holder = new PlanViewHolder(convertView);
                convertView.setTag(holder);
            }
        }

        bindData();

        return convertView;
    }

    private void bindData() {
        // The flag picks the layout: false hides the usage details and shows the install button,
        // true does the reverse.
        boolean required = usage.isRequired;
        // The icon's click handler is set on every bind, whatever the flag says.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CirclesTalkLauncher.launch(context);
            }
        });

        if (!required) {
            holder.usageDetails.setVisibility(View.GONE);
            holder.installButton.setVisibility(View.VISIBLE);
            holder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    CirclesTalkLauncher.launch(context);
                }
            });
        } else {
            holder.installButton.setVisibility(View.GONE);
            holder.usageDetails.setVisibility(View.VISIBLE);

            BillingSummary summary = usage.billingSummary;
            // Without a billing summary the method returns after the visibility change, so a
            // reused view keeps its earlier amounts and cycle text.
            if (summary == null) {
                return;
            }

            PriceModel used = summary.recurringPrice;
            holder.usedValue.setText(DisplayFormatter.formatPriceAdjusted(used, false));
            PriceModel balance = summary.totalPrice;
            holder.balanceValue.setText(DisplayFormatter.formatPriceAdjusted(balance, false));
            BillingCycle billingCycle = summary.billingCycle;

            String startDate = GeneralUtils.formatDayMonth(billingCycle.mStartDate);
            String endDate = GeneralUtils.formatDayMonth(billingCycle.mEndDate);

            // The cycle text is set only when both dates format to non-blank text; formatted
            // values "A" and "B" give "A - B". Otherwise the view keeps its previous text.
            if (!(GeneralUtils.isBlank(startDate) || GeneralUtils.isBlank(endDate))) {
                String cycle = startDate + " - " + endDate;
                holder.cycleView.setText(cycle);
            }
        }
    }


    @Override
    public final int getType() {
        return R.layout.circlestalk_plan_item;
    }

    final class PlanViewHolder {
        final View root;
        final View usageDetails;
        final TextView usedValue;
        final TextView balanceValue;
        final TextView cycleView;
        final TextView installButton;
        final ImageView backgroundImage;
        final View iconView;

        /**
         * Reads the outer card's context, so a holder can only be created through a PlanCard
         * instance.
         */
        public PlanViewHolder(View rootView) {
            this.root = rootView;
            this.usageDetails = rootView.findViewById(R.id.circlestalk_usage_details);

            this.usedValue = (TextView) rootView.findViewById(R.id.used_value);
            this.balanceValue = (TextView) rootView.findViewById(R.id.balance_value);
            this.cycleView = (TextView) rootView.findViewById(R.id.plan_cycle);
            this.installButton = (TextView) rootView.findViewById(R.id.circlestalk_install);
            this.backgroundImage = (ImageView) rootView.findViewById(R.id.circlestalk_bg);
            this.iconView = rootView.findViewById(R.id.circlestalk_icon);

            // background image height is half the screen width
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Example: a display 1080 pixels wide gives a height of 540; integer division drops
            // the half pixel for odd widths.
            final int height = dm.widthPixels / 2;

            // The existing layout params are changed and set back so the view picks up the new
            // height.
            ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
            params.height = height;
            backgroundImage.setLayoutParams(params);
        }
    }
}
