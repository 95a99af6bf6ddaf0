/*
 * Renders the subscriber's current plan as a dashboard row: monthly price, totals for data, calls
 * and SMS, a count of future general add-ons, and an optional effective-from date. The plan comes
 * from the constructor and is replaced whenever bindData receives a CustomizeDataModel. Both
 * bindData and getView go through bindPlan, which writes into the holder field. Only getView sets
 * that holder, so getView must run once before bindData is called. Each quantity is the basic plan
 * amount plus the matching subscribed extra add-on amount, with any missing part counted as 0.
 */
package com.alsabex.selfcare.ui.customization;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.BasicPlanModel;
import com.alsabex.api.model.account.BillingCycle;
import com.alsabex.api.model.account.ExtraAddonModel;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.SubscribedAddon;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.CustomizeDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.widget.CustomGroupTextView;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.Calendar;
import java.util.List;

public final class CurrentPlanAdapter extends DashboardItem {
    private final Context context;

    /**
     * Replaced on every getView call and read by bindPrice and bindAddon, so it always points at
     * the row view bound most recently.
     */
    public PlanViewHolder holder;

    /**
     * bindPlan reads mSubscribeAddons from this field rather than from its parameter; in the calls
     * shown here, both hold the same object.
     */
    UserPlanModel userPlan;

    public CurrentPlanAdapter(Context context, UserPlanModel userPlanModel) {
        this.context = context;
        this.userPlan = userPlanModel;
    }

    @Override
    public void bindData(BaseDataModel dataModel) {
        if (dataModel instanceof CustomizeDataModel) {
            // Keeping the new plan in the field lets later getView calls redraw with it; models of
            // any other type are ignored.
            userPlan = ((CustomizeDataModel) dataModel).mUserPlanModel;
            bindPlan(userPlan);
        }
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // A recycled view is assumed to come from this same layout, since getType returns the
        // layout id; its holder is taken back from the tag instead of repeating the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customize_current_plan_item, parent, false);
            holder = new PlanViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PlanViewHolder) convertView.getTag();
        }

        bindPlan(userPlan);
        return convertView;
    }

    @Override
    public int getType() {
        // The layout resource id doubles as the view type, so only rows built from this layout are
        // handed back as convertView.
        return R.layout.customize_current_plan_item;
    }

    private void bindPlan(final UserPlanModel userPlan) {
        // userPlan.mBill must be non-null; there is no check before it is used.
        bindPrice(userPlan.mBill.mPrice, false);

        // Example: a basic data value of 1048576 plus an extra data add-on of 524288 gives
        // 1572864, which bindAddon formats as kilobytes; getAddonValue's int result is widened to
        // double.
        double basicData = getAddonValue(userPlan, AddonType.data) + getSubscribedAddonValue(userPlan, AddonType.data);
        bindAddon(AddonType.data, basicData, false);

        double basicCall = getAddonValue(userPlan, AddonType.calls) + getSubscribedAddonValue(userPlan, AddonType.calls);
        bindAddon(AddonType.calls, basicCall, false);

        double basicSms = getAddonValue(userPlan, AddonType.sms) + getSubscribedAddonValue(userPlan, AddonType.sms);
        bindAddon(AddonType.sms, basicSms, false);

        // Only general add-ons flagged future are counted; a missing add-on set or list leaves 0,
        // so the text reads "0 " followed by the string resource.
        int numOfAddon = 0;
        SubscribedAddon subscribedAddon = this.userPlan.mSubscribeAddons;
        if (subscribedAddon != null) {
            List<GeneralAddonModel> generalAddonModels = subscribedAddon.mGeneralAddonList;
            if (generalAddonModels != null) {
                for (GeneralAddonModel generalAddonModel : generalAddonModels) {
                    if (generalAddonModel.future) { numOfAddon++;}
                }
            }
        }

        String addonText = numOfAddon + " " + context.getString(R.string.plan_plus_added_text);
        holder.basicAddonValue.setText(addonText);

        String effectiveText = "";
        final BasicPlanModel basicPlan = userPlan.mBasicPlan;
        // basicPlan must be non-null here, whereas getAddonValue accepts a null basic plan.
        if (basicPlan.mComponentChanged) {
            BillingCycle cycle = userPlan.mBillingCycle;
            // The date is shown only when the component changed and the cycle's end date lies
            // after the current time; otherwise effectiveText stays empty and the view is hidden
            // below.
            if (cycle != null && cycle.mEndDate != null && cycle.mEndDate.after(Calendar.getInstance().getTime()))
                effectiveText = context.getString(
                        R.string.customize_plan_effective_from,
                        GeneralUtils.formatDayMonth(cycle.mEndDate) );
        }

        if (!TextUtils.isEmpty(effectiveText)) {
            holder.effectiveFromText.setText(effectiveText);
            holder.effectiveFromText.setVisibility(View.VISIBLE);
        } else {
            holder.effectiveFromText.setVisibility(View.GONE);
        }
    }

    /**
     * highlight chooses blue or the secondary text colour, and this file passes only false. The
     * colour resource id itself goes to CustomGroupTextView, unlike bindAddon, which resolves the
     * colour first.
     */
    final void bindPrice(final PriceModel price, boolean highlight) {
        int textColorId = highlight ? R.color.blue : R.color.secondary_text_color;
        String priceText = DisplayFormatter.formatPriceAdjusted(price, false);
        String priceSuffix = context.getString(R.string.monthly_postfix);

        holder.monthlyPlanPrice.setText(priceText);
        holder.monthlyPlanPrice.setPostText(priceSuffix);
        holder.monthlyPlanPrice.setTextColor(textColorId);
        holder.monthlyPlanPrice.setPostTextColor(textColorId);
    }

    /**
     * Data is formatted in kilobytes, calls in seconds and SMS as a message count; any other
     * add-on type leaves every view unchanged.
     */
    final void bindAddon(final AddonType addonType, double value, boolean highlight) {
        int textColor = context.getResources().getColor(highlight? R.color.blue : R.color.secondary_text_color);
        switch (addonType) {
            case data: {
                String basicDataText = DisplayFormatter.formatQuantity(value, UnitType.kilobyte);
                holder.basicDataValue.setText(basicDataText);
                holder.basicDataValue.setTextColor(textColor);
                break;
            }
            case calls: {
                String basicCallText = DisplayFormatter.formatQuantity(value, UnitType.seconds);
                holder.basicCallValue.setText(basicCallText);
                holder.basicCallValue.setTextColor(textColor);
                break;
            }
            case sms: {
                String basicSmsText = DisplayFormatter.formatQuantity(value, UnitType.sms);
                holder.basicSmsValue.setText(basicSmsText);
                holder.basicSmsValue.setTextColor(textColor);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the basic plan's amount for the type, or 0 when the plan, the matching model or a
     * supported type is missing.
     */
    static int getAddonValue(final UserPlanModel userPlan, final AddonType addonType) {
        BasicDataModel basicDataModel = null;
        final BasicPlanModel basicPlan = userPlan.mBasicPlan;
        if (basicPlan != null) {
            if (addonType == AddonType.data)      basicDataModel = basicPlan.mData;
            else if (addonType == AddonType.calls) basicDataModel = basicPlan.mCalls;
            else if (addonType == AddonType.sms)   basicDataModel = basicPlan.mSms;
            if (basicDataModel != null) return basicDataModel.mValue;
        }
        return 0;
    }

    /**
     * Mirrors getAddonValue for the subscribed extra add-ons, returning 0 when the add-on set or
     * the matching add-on is absent.
     */
    private static double getSubscribedAddonValue(final UserPlanModel userPlan, final AddonType addonType) {
        ExtraAddonModel extraAddonModel = null;
        final SubscribedAddon addon = userPlan.mSubscribeAddons;
        if (addon != null) {
            if (addonType == AddonType.data)      extraAddonModel = addon.mDataAddon;
            else if (addonType == AddonType.calls) extraAddonModel = addon.mCallAddon;
            else if (addonType == AddonType.sms)   extraAddonModel = addon.mSmsAddon;
            if (extraAddonModel != null) return extraAddonModel.mValue;
        }
        return 0;
    }

    /**
     * Caches the child views of one inflated row so that rebinding skips findViewById.
     */
    public final class PlanViewHolder {
        final TextView basicDataValue;
        final TextView basicCallValue;
        final TextView basicSmsValue;
        final TextView basicAddonValue;
        final TextView effectiveFromText;

        final CustomGroupTextView monthlyPlanPrice;

        final View rootView;
        public final View headerProgressBar;

        public PlanViewHolder(View view) {
            rootView = view;
            basicDataValue  = (TextView) view.findViewById(R.id.basic_data_value);
            basicCallValue  = (TextView) view.findViewById(R.id.basic_call_value);
            basicSmsValue   = (TextView) view.findViewById(R.id.basic_sms_value);
            basicAddonValue = (TextView) view.findViewById(R.id.basic_addon_value);
            effectiveFromText = (TextView) view.findViewById(R.id.effective_from_text);

            monthlyPlanPrice = (CustomGroupTextView) view.findViewById(R.id.monthly_plan_price);
            headerProgressBar = rootView.findViewById(R.id.header_progress_bar);
            // Set once when the holder is created, because recycled rows keep this holder and its
            // price view.
            monthlyPlanPrice.setTextBold(true);
        }
    }
}
