/*
 * Shows a titled card whose inner ListView lists the available add-ons, one AddonItemCard each.
 * Each bind, whether from getView or from bindData with a new CirclesTalkDataModel, builds a fresh
 * AddonListAdapter from the current model and sets it on the list. The adapter sorts the model's
 * add-on list and marks an add-on subscribed when its id matches one in the usage model's general
 * add-ons. The card's action listener is passed down to every row.
 */
package com.alsabex.selfcare.ui.circlestalk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.CirclesTalkDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public final class CirclesTalkAddonsCard extends DashboardItem {
    private final Context context;
    CommonActionDialog.ActionListener listener;
    CirclesTalkDataModel dataModel;
    private CardViewHolder holder;

    public CirclesTalkAddonsCard(Context context, CirclesTalkDataModel circlesTalkDataModel,
                                 CommonActionDialog.ActionListener actionListener) {
        this.context = context;
        this.listener = actionListener;
        this.dataModel = circlesTalkDataModel;
    }

    /**
     * Only a CirclesTalkDataModel replaces the model; any other type is ignored. Rebinding uses
     * the holder from the last getView call.
     */
    @Override
    public final void bindData(BaseDataModel dataModel) {
        if (dataModel instanceof CirclesTalkDataModel) {
            this.dataModel = ((CirclesTalkDataModel) dataModel);
            bindData();
        }
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.cardshape_list_layout,
                    parent,
                    false);
            holder = new CardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            Object viewHolder = convertView.getTag();
            if (viewHolder != null && viewHolder instanceof CardViewHolder) {
                holder = (CardViewHolder) viewHolder;
            } else {
                holder = new CardViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        // Rebinds on every getView, so a recycled view always gets a new adapter for the current
        // model.
        bindData();
        return convertView;
    }

    private String getTitle() {
        return context.getString(R.string.circlestalk_addons_title);
    }

    /**
     * New adapter and item cards are built each time instead of being updated in place.
     */
    private void bindData() {
        holder.title.setText(getTitle());
        AddonListAdapter adapter = new AddonListAdapter(this.context, dataModel);
        holder.list.setAdapter(adapter);
        holder.list.setDividerHeight(2);
        // Called after the adapter is set, so it works from this bind's adapter and not the
        // previous one.
        ViewUtils.fitListViewHeightNoPadding(holder.list);
    }

    @Override
    public final int getType() {
        return R.layout.cardshape_list_layout;
    }

    final class CardViewHolder {
        final ListView list;
        final TextView title;
        final View root;

        public CardViewHolder(View rootView) {
            this.root = rootView;
            this.list = (ListView) rootView.findViewById(
                    R.id.home_container);
            this.title = (TextView) rootView.findViewById(R.id.title);
        }
    }

    public final class AddonListAdapter extends DashboardListAdapter {
        public AddonListAdapter(Context context, CirclesTalkDataModel dataModel) {
            super(context);

            // A null add-on list gives an empty adapter.
            List<GeneralAddonModel> addonList = dataModel.mAddonList;
            if (addonList != null) {
                // Sorts the model's own list in place by the add-ons' natural order, so the order
                // held by the model changes as well.
                Collections.sort(addonList);
                for (GeneralAddonModel addon : addonList) {
                    // see if it's present inside the general addon list

                    boolean present = false;
                    // Matching ignores case and needs both ids to be non-blank: "ABC" matches
                    // "abc", but a blank id never counts as subscribed.
                    for (GeneralAddonModel subscribed : dataModel.mAppUsageModel.generalAddons) {
                        String subscribedId = subscribed.mId;
                        String addonId = addon.mId;
                        present = !GeneralUtils.isBlank(subscribedId) && !GeneralUtils.isBlank(addonId)
                                && subscribedId.equalsIgnoreCase(addonId);

                        if (present) {
                            break;
                        }
                    }

                    // Every row gets the same installed value, read from the outer card's current
                    // model; PlanCard uses the same isRequired flag to choose between the install
                    // button and the usage details.
                    boolean installed = CirclesTalkAddonsCard.this.dataModel.mAppUsageModel.isRequired;
                    addItem(new AddonItemCard(context, addon, present,
                            installed, listener));
                }
            }
        }
    }
}
