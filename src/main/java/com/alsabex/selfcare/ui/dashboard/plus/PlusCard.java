/*
 * Shows the user's current plan add-ons on a pinned dashboard card. A small view shows how many
 * add-ons are marked current, and a large view lists one PlusItem per current add-on. bindView
 * finds both holders and calls updateList with a one-second delay; bindData takes a new plan model
 * from a DashboardDataModel and updates with no delay. updateList sorts the add-ons, sets the
 * count text at once and posts the list adapter. A generation counter lets only the most recently
 * posted update take effect. The card is expandable only when at least one add-on is current.
 */
package com.alsabex.selfcare.ui.dashboard.plus;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.SubscribedAddon;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public final class PlusCard extends DashboardCard {
    LargeCardHolder largeCard;
    private SmallCardHolder smallCard;
    private UserPlanModel planModel;
    /**
     * Incremented on each updateList call; a posted runnable applies its list only if the value it
     * captured still matches.
     */
    private int updateGeneration;

    public PlusCard(Context context, DashboardDataModel model, ToggleListener listener) {
        super(context);
        super.setListener(listener);
        this.planModel = model.mPlanModel;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.dashboard_plus_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_plus_cardview;
    }

    @Override
    public void bindView(View cardView) {
        largeCard = new LargeCardHolder(cardView.findViewById(R.id.large_cardview));
        smallCard = new SmallCardHolder(cardView.findViewById(R.id.small_cardview));

        updateList(planModel, true);
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    @Override
    public void bindData(BaseDataModel model) {
        // Models of any other type are ignored and leave the card unchanged.
        if (model instanceof DashboardDataModel) {
            DashboardDataModel dashboardData = (DashboardDataModel) model;
            planModel = dashboardData.mPlanModel;
            updateList(planModel, false);
        }
    }

    private void updateList(UserPlanModel planModel, boolean withDelay) {
        clearItems();

        final List<GeneralAddonModel> addons = getAddons(planModel);

        int counter = 0;

        if (!GeneralUtils.isListEmpty(addons)) {
            // Sorts in place the list that getAddons returns, which is the plan model's own add-on
            // list; the order comes from GeneralAddonModel.
            Collections.sort(addons);
            counter = countCurrent(addons);
        }

        // The count text is set straight away, before the delayed list update. For example, two
        // current add-ons give "2 " followed by the plan_plus_added_text string.
        smallCard.detailsValue.setText(counter + " " + context.getString(R.string.plan_plus_added_text));

        long delay = 0L;
        if (withDelay) {
            delay = 1000L;
        }

        // Example: bindView posts generation 1 with a 1000 ms delay. A bindData call 300 ms later
        // posts generation 2 with no delay. Generation 2 sets the adapter first; when generation 1
        // runs later it sees the mismatch and returns without replacing the newer list.
        final int generation = ++updateGeneration;
        largeCard.root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != updateGeneration) {
                    return;
                }
                largeCard.listView.setAdapter(new PlusAdapter(context, addons));
                // The height is fitted after the adapter is set, so the list is sized to its
                // actual rows.
                ViewUtils.fitListViewHeightNoPadding(largeCard.listView);

                refresh();
            }
        }, delay);
    }

    /**
     * Counts the add-ons flagged current, which is the same filter PlusAdapter uses to create
     * rows.
     */
    private static int countCurrent(List<GeneralAddonModel> addons) {
        int counter = 0;
        for (GeneralAddonModel addon : addons) {
            if (addon.current) {
                counter++;
            }
        }
        return counter;
    }

    @Override
    public boolean isExpandable() {
        final List<GeneralAddonModel> addons = getAddons(planModel);

        // A null or empty add-on list, or one with no current entries, makes the card not
        // expandable.
        return !GeneralUtils.isListEmpty(addons) && countCurrent(addons) > 0;
    }

    @Override
    public void trackExpanded() {
        // Analytics are sent only while expanded is false.
        if (!expanded) {
            AmApplication.getControllerService().getControllers().getAnalytics().onItemSelected("dashboardPlusExpanded", "Dashboard", "Plus Expanded");
        }
    }

    /**
     * Returns null when the plan has no subscribed add-ons; callers check with isListEmpty before
     * iterating.
     */
    private static List<GeneralAddonModel> getAddons(UserPlanModel planModel) {
        final SubscribedAddon subscribedAddon = planModel.mSubscribeAddons;
        return subscribedAddon != null ? subscribedAddon.mGeneralAddonList : null;
    }

    public final class PlusAdapter extends DashboardListAdapter {
        private final List<GeneralAddonModel> addons;

        public PlusAdapter(Context context, List<GeneralAddonModel> addons) {
            super(context);
            this.addons = addons;

            // Adds a row only for current add-ons, so the row count matches the number shown in
            // the small view.
            if (!GeneralUtils.isListEmpty(this.addons)) {
                for (GeneralAddonModel addon : this.addons) {
                    if (addon.current) {
                        addItem(new PlusItem(this.context, addon));
                    }
                }
            }
        }
    }

    /**
     * Holds the list shown in the large view; its root is also used to post the delayed list
     * update.
     */
    final class LargeCardHolder {
        final View root;
        final ListView listView;

        public LargeCardHolder(View root) {
            this.root = root;
            this.listView = (ListView) root.findViewById(R.id.plus_list_view);
        }
    }

    /**
     * Holds the text view that shows the count of current add-ons.
     */
    final class SmallCardHolder {
        final View root;
        final TextView detailsValue;

        public SmallCardHolder(View root) {
            this.root = root;
            this.detailsValue = (TextView) root.findViewById(R.id.plus_details_value);
        }
    }
}
