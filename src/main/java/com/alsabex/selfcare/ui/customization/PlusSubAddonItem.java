package com.alsabex.selfcare.ui.customization;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;

/**
 * Item class for the addon or sub-addon selection in the plan changes.
 *
 */
public final class PlusSubAddonItem extends DashboardItem {

    public Context context;
    public GeneralAddonModel addon;
    public String addonId;
    public CustomizedPlanObserver planObserver;
    public OnAddonClickListener clickListener;
    private String subtitle;
    private AddonItemViewHolder holder;

    /**
     * Create a new instance of the addon/sub-addon selectable item.
     *
     * @param context The context to create the view with.
     * @param addonId The parent group addon id or a regular addon.
     * @param addon The addon or sub-addon.
     * @param planObserver The plan changes observer.
     * @param clickListener Click listener for the plan item.
     * @param addonSubtitle The subtitle to use.
     */
    public PlusSubAddonItem(Context context, String addonId, GeneralAddonModel addon,
                            CustomizedPlanObserver planObserver,
                            OnAddonClickListener clickListener, String addonSubtitle) {
        this.context = context;
        this.addon = addon;
        this.addonId = addonId;
        this.planObserver = planObserver;
        this.clickListener = clickListener;
        this.subtitle = addonSubtitle;
    }


    @Override
    public int getType() {
        return R.layout.plus_sub_addon_list_item;
    }

    @Override
    public void bindData(BaseDataModel data) {
        // do nothing
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        int type = getType();
        // A recycled view is used only if its tag is an AddonItemViewHolder; any other tag means a
        // fresh inflate.
        if (convertView == null
                || (convertView.getTag() == null)
                || (convertView.getTag() != null && !(convertView.getTag() instanceof AddonItemViewHolder))) {
            convertView = inflater.inflate(type, parent, false);
            holder = new AddonItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AddonItemViewHolder) convertView.getTag();
        }
        // Selected means the sub-addon id is already in the group's inner list; those rows get no
        // click listener and show the indicator.
        boolean isSelectedAddon = planObserver.hasSubAddon(addonId, addon.mId);
        View.OnClickListener confirmClickListener = new PlusItemClickListener(this, isSelectedAddon);
        View.OnClickListener currentClickListener = isSelectedAddon ? null : confirmClickListener;
        holder.root.setOnClickListener(currentClickListener);
        holder.titleView.setText(addon.mTitle);
        // The subtitle view is hidden when this item has none, so a recycled row does not keep an
        // old subtitle.
        if (!TextUtils.isEmpty(subtitle)) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subtitle);
        } else {
            holder.subtitleView.setText(null);
            holder.subtitleView.setVisibility(View.GONE);
        }
        holder.selectedIndicator.setVisibility(!isSelectedAddon ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Holder class for addon item's properties.
     *
     */
    public final class AddonItemViewHolder {
        final View root;
        final TextView titleView;
        final TextView subtitleView;
        final ImageView selectedIndicator;

        public AddonItemViewHolder(View v) {
            this.root = v;
            this.titleView = v.findViewById(R.id.title_text);
            this.subtitleView = v.findViewById(R.id.subtitle_text);
            this.selectedIndicator = v.findViewById(R.id.selected_indicator);
        }
    }

    /**
     * Interface for item click on selectable addons.
     */
    public interface OnAddonClickListener {
        void onAddonClicked(GeneralAddonModel addon);
    }
}
