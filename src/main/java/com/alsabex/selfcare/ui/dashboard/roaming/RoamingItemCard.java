/*
 * A dashboard list row that shows an image, a title and a nested list of rates from a
 * RateContainerModel. getView inflates or reuses the row and binds it, and each bind creates a
 * RateListAdapter. The adapter turns every RateModel into a RateListItem, first marking as
 * selected the rates whose MCC/MNC pair matches the device's current network codes. All data is
 * fixed in the constructor, and bindData does nothing.
 */
package com.alsabex.selfcare.ui.dashboard.roaming;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.MncMccModel;
import com.alsabex.api.model.account.RateContainerModel;
import com.alsabex.api.model.account.RateItemModel;
import com.alsabex.api.model.account.RateModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.rates.RateListItem;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.List;

public final class RoamingItemCard extends DashboardItem {

    private RateContainerModel rateContainer;
    private Context context;
    private RoamingItemHolder holder;

    /**
     * Image and title resource ids; values of 0 or below skip setting them.
     */
    private int imageResId;
    private int titleResId;
    /**
     * Passed through to each RateListItem, which decides how a selected rate is shown.
     */
    private boolean highlightSelected;

    public RoamingItemCard(final Context context, final int imageResId, final int titleResId,
                           final RateContainerModel rateContainer,
                           final boolean highlightSelected) {
        this.context = context;
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.rateContainer = rateContainer;
        this.highlightSelected = highlightSelected;
    }

    @Override
    public View getView(final View convertView, final LayoutInflater inflater,
                        final ViewGroup parent) {

        // With no recycled view, a fresh view is inflated and bound.
        if (convertView == null) {
            // The layout id from getType is used as the inflated resource.
            final View baseView = inflater.inflate(getType(), parent, false);

            holder = new RoamingItemHolder(baseView);
            baseView.setTag(holder);
            bindContent();
        } else {
            // A recycled view must carry the RoamingItemHolder tag set when it was inflated.
            holder = (RoamingItemHolder) convertView.getTag();
            bindContent();
        }

        return holder.rootView;
    }

    private void bindContent() {

        // A skipped id leaves whatever image or title the layout or the recycled row already
        // showed.
        if (imageResId > 0) {
            holder.imageView.setImageResource(imageResId);
        }

        if (titleResId > 0) {
            holder.titleView.setText(titleResId);
        }

        // A new adapter is built on every bind, so selection is computed again each time;
        // rateContainer must not be null.
        final RateListAdapter adapter = new RateListAdapter(context,
                rateContainer.rateItemModelList, highlightSelected);
        holder.rateList.setAdapter(adapter);

        // Runs after setAdapter so the height helper works with the new rows.
        ViewUtils.fitListViewHeightNoPadding(holder.rateList);
    }

    @Override
    public int getType() {
        return R.layout.dashboard_roaming_item_layout;
    }

    @Override
    public void bindData(final BaseDataModel object) {

    }

    /**
     * {@link RoamingItemCard} view holder.
     */
    public final class RoamingItemHolder {

        final View rootView;
        final ImageView imageView;
        final TextView titleView;
        final ListView rateList;

        public RoamingItemHolder(final View view) {
            rootView = view;
            imageView = (ImageView) view.findViewById(R.id.roaming_item_image);
            titleView = (TextView) view.findViewById(R.id.roaming_item_title);
            rateList = (ListView) view.findViewById(R.id.roaming_item_list);
        }
    }

    public final class RateListAdapter extends DashboardListAdapter {

        protected RateListAdapter(final Context context, final List<RateItemModel> itemModels,
                                  final boolean highlightSelected) {
            super(context);

            // The device codes are read once per adapter and compared against every MCC/MNC entry
            // below.
            final int mnc = GeneralUtils.getMobileNetworkCode();
            final int mcc = GeneralUtils.getMobileCountryCode();

            // A null or empty list leaves the adapter with no items.
            if (GeneralUtils.isListEmpty(itemModels)) {
                return;
            }

            // Destinations are shown only when there are at least two rate items; a single item
            // gets an empty destination.
            final boolean showDestination = itemModels.size() > 1;

            for (final RateItemModel rateItemModel : itemModels) {
                final String destination = (showDestination ? rateItemModel.destination : "");

                for (final RateModel rateModel : rateItemModel.rateModelList) {
                    // Rates without codes keep whatever isSelected value they already had and are
                    // still added.
                    if (rateModel.mncMccList == null || rateModel.mncMccList.size() == 0) {
                        // do nothing
                    } else {
                        for (final MncMccModel mncMccModel : rateModel.mncMccList) {
                            // A zero code never matches. The break keeps the first match;
                            // otherwise the last pair leaves false. Example: with device mcc 525
                            // and mnc 1, the pairs (525,3) and (525,1) give false and then true,
                            // and the loop stops.
                            rateModel.isSelected = mncMccModel.mMcc != 0 && mncMccModel.mMnc != 0
                                    && (mncMccModel.mMcc == mcc && mncMccModel.mMnc == mnc);
                            if (rateModel.isSelected) {
                                break;
                            }
                        }
                    }
                    addItem(new RateListItem(context, rateModel, destination, highlightSelected));
                }
            }
        }
    }
}
