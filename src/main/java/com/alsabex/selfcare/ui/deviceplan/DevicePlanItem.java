/*
 * Renders one device installment plan as a dashboard list row. getView inflates device_plan_item
 * only when no recycled view is given, caching its widgets in a ViewHolder stored as the view tag.
 * It then fills each field from the DeviceModel, substituting the localized "not available" text
 * for missing values, and loads the device image with a placeholder. getType reports the layout id
 * as the row type. bindData is empty, so the model passed to the constructor is the only data
 * source.
 */
package com.alsabex.selfcare.ui.deviceplan;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.DeviceModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.PicassoHolder;

public final class DevicePlanItem extends DashboardItem {

    private Context context;
    private DeviceModel plan;
    
    /**
     * Overwritten on every getView call, so it refers to the holder of the row bound most
     * recently.
     */
    private ViewHolder holder;
    
    public DevicePlanItem(Context context, DeviceModel plan) {
        this.context = context;
        this.plan = plan;
    }
    
    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // A non-null convertView must carry a ViewHolder tag from this layout, because the cast
        // below relies on it.
        if(null == convertView) {
            convertView = inflater.inflate(R.layout.device_plan_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        String na = context.getString(R.string.not_available);

        String title = TextUtils.isEmpty(plan.name) ? na : plan.name.toUpperCase();
        String from = (null == plan.planDate) ? na : GeneralUtils.formatDayMonthYear(plan.planDate).toUpperCase();
        String capacity = TextUtils.isEmpty(plan.capacity) ? na : plan.capacity;

        // All three start as the "not available" text. Without an installmentPlan they stay that
        // way; with a plan but no monthly price, only installment stays unavailable while upfront
        // and months are still filled.
        String upfront = na, installment = na, installmentMonths = na;

        if (null != plan.installmentPlan) {
            PriceModel upfontModel = plan.installmentPlan.upfrontPrice;
            upfront = null == upfontModel ? na : DisplayFormatter.formatPriceAdjusted(upfontModel, false);
            PriceModel monthlyModel = plan.installmentPlan.monthlyPrice;
            if(null != monthlyModel) {
                installment =  DisplayFormatter.formatPriceAdjusted(monthlyModel, false) + context.getString(R.string.monthly_postfix);
            }
            // A plan of 12 months shows "12 " followed by the months label resource.
            installmentMonths = plan.installmentPlan.months + " " + context.getString(R.string.device_plan_installment_months);
        }

        // The fallback is opaque black. Color.parseColor throws IllegalArgumentException on an
        // unparseable value, which is caught and leaves black; "#FF0000" gives red.
        int color = 0xFF000000;

        if (!TextUtils.isEmpty(plan.color)) {
            try {
                color = Color.parseColor(plan.color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.title.setText(title);
        holder.date.setText(from);
        holder.capacity.setText(capacity);
        holder.upfront.setText(upfront);
        holder.installment.setText(installment);
        holder.duration.setText(installmentMonths);
        holder.color.setBackgroundColor(color);

        // An empty URL is passed as null, so the image loader shows only the placeholder drawable.
        PicassoHolder.getPicasso().load(TextUtils.isEmpty(plan.imageUrl) ? null : plan.imageUrl).placeholder(R.drawable.ic_device_image_empty).into(holder.image, null);
        return convertView;
    }

    @Override
    public final int getType() {
        return R.layout.device_plan_item;
    }

    @Override
    public final void bindData(BaseDataModel dataModel) {

    }

    /**
     * Caches the view lookups once per inflated row, so recycled rows skip findViewById.
     */
    final class ViewHolder {

        final View rootView;
        
        final TextView title;
        final TextView date;
        final ImageView image;
        final TextView color;
        final TextView capacity;
        final TextView upfront;
        final TextView installment;
        final TextView duration;
        final ImageView emptyImage;

        public ViewHolder(View view) {
            rootView = view;
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.device_plan_date);
            image = (ImageView) view.findViewById(R.id.device_image_available);
            color = (TextView) view.findViewById(R.id.device_color);
            capacity = (TextView) view.findViewById(R.id.device_capacity);
            upfront = (TextView) view.findViewById(R.id.device_upfront);
            installment = (TextView) view.findViewById(R.id.device_installment);
            duration = (TextView) view.findViewById(R.id.device_plan_duration);
            emptyImage = (ImageView) view.findViewById(R.id.device_image_empty);
        }
    }

}
