/*
 * Shows the roaming rates from the dashboard data as a list card that never collapses, so its
 * small and large views both stay visible. The rates are read from the model's roaming field when
 * the card is built and again on each bindData call. bindView finds the list and fills it. Later
 * updates refill the list only once it exists. Each refill builds a new adapter with one row for
 * each rate container present, then rebinds the header, so the card hides once no container is
 * left.
 */
package com.alsabex.selfcare.ui.dashboard.roaming;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alsabex.api.model.account.RateContainerModel;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.util.ViewUtils;

/**
 * Dashboard card with the roaming rates for the country the phone is in: one
 * {@link RoamingItemCard} each for the data, voice and SMS rates the dashboard data holds.
 */
public final class RoamingCard extends DashboardCard {

    private RoamingRatesModel rates;
    private ListView rateList;

    public RoamingCard(Context context, DashboardDataModel model) {
        super(context);
        this.rates = model != null ? model.mProfileRoamingModel : null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_roaming_card_layout;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.dashboard_roaming_card_title);
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public boolean hasContent() {
        // Rates with no containers count as empty, so updateHeader hides the card. For example,
        // rates with only smsContainer set give true.
        return rates != null && (rates.dataContainer != null || rates.voiceContainer != null || rates.smsContainer != null);
    }

    @Override
    public void bindView(View view) {
        rateList = (ListView) view.findViewById(R.id.dashboard_roaming_card_layout_list);
        showRates();
    }

    @Override
    public void bindData(BaseDataModel model) {
        if (model instanceof DashboardDataModel) {
            // This may set rates to null. The adapter then adds no rows and hasContent turns
            // false.
            rates = ((DashboardDataModel) model).mProfileRoamingModel;
            // rateList stays null until getView has run bindView. Data that arrives before then is
            // only stored, and it is shown when bindView runs.
            if (rateList != null) {
                showRates();
                refresh();
            }
        }
    }

    private void showRates() {
        rateList.setAdapter(new RatesAdapter(context, rates));
        ViewUtils.fitListViewHeightNoPadding(rateList);
    }

    /**
     * One row for each rate container present, the current network's rates highlighted.
     */
    static final class RatesAdapter extends DashboardListAdapter {

        RatesAdapter(Context context, RoamingRatesModel rates) {
            super(context);
            if (rates != null) {
                add(context, R.string.data, rates.dataContainer);
                add(context, R.string.local_call, rates.voiceContainer);
                add(context, R.string.usage_type_sms, rates.smsContainer);
            }
        }

        private void add(Context context, int titleResId, RateContainerModel container) {
            if (container != null) {
                // A missing container is skipped, so the rows keep the data, voice, SMS order and
                // leave no gaps.
                addItem(new RoamingItemCard(context, 0, titleResId, container, true));
            }
        }
    }
}
