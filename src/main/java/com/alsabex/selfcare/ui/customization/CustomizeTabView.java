/*
 * Shows a dashboard card with two tabs, data first and add-ons second, plus a confirm layout
 * holding confirm and reset buttons, with only one of the two visible at a time. getView inflates
 * or reuses the layout and fills the holder, which every other method reads, so it must run before
 * bindData or updateForPlanChange. A tab tap records its position in selectedTab and reports its
 * usage type, while a confirm or reset tap is routed by view id to the action listener.
 * updateForPlanChange swaps which part is shown and which listeners are attached.
 */
package com.alsabex.selfcare.ui.customization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.UsageType;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.widget.CustomTabLayut;

public final class CustomizeTabView extends DashboardItem {

    private final Context context;
    /**
     * May be null, in which case a tab selection is only recorded in selectedTab.
     */
    OnUsageTypeSelectedListener usageListener;

    /* package */ int selectedTab = 0;
    /* package */ TabViewHolder holder;
    /**
     * May be null, in which case confirm and reset clicks are ignored.
     */
    final OnPlanActionListener actionListener;

    /**
     * Create a new instance of the view.
     *
     * @param context The context to create the view with.
     * @param usageListener When Data/Plus tab is selected.
     */
    public CustomizeTabView(Context context, OnUsageTypeSelectedListener usageListener,
                            OnPlanActionListener actionListener , int selectedTab) {
        this.context = context;
        this.usageListener = usageListener;
        this.actionListener = actionListener;
        // Tab index reselected on every bind: 0 maps to the data tab and any other value to the
        // add-ons tab.
        this.selectedTab = selectedTab;
    }

    /**
     * Adjust the view according to the current plan change state.
     *
     * @param planChanged If the plan was changed.
     * @param animate If the change of state should animate.
     */
    public void updateForPlanChange(boolean planChanged, boolean animate) {
        AppLogger.logDebug("CustomizeTabView", "notifyUiOnPlanUpdate : isPlanChanged : " + planChanged);
        // determine attributes to apply
        View.OnClickListener newConfirmListener = planChanged ? confirmClickListener : null;
        // Only one set of listeners is active: in the changed state the tab strip has no listener
        // and the buttons respond, otherwise the reverse.
        CustomTabLayut.OnTabSelectedListener newTabListener = !planChanged ? tabSelectedListener : null;
        setConfirmListener(newConfirmListener);
        setTabListener(newTabListener);
        // set animation and visibility
        float newTabAlpha = !planChanged ? 1.0f : 0.0f;
        float newConfirmAlpha = planChanged ? 1.0f : 0.0f;
        // Entering the changed state both fades start at once, while returning to the tabs starts
        // them after 50 ms and the confirm layout after 200 ms.
        int tabDelay = planChanged ? 0 : 50;
        int confirmDelay = planChanged ? 0 : 200;
        int newTabVisibility = planChanged ? View.GONE : View.VISIBLE;
        int newConfirmVisibility = planChanged ? View.VISIBLE : View.GONE;
        if (animate) {
            holder.tabsLayout.setAlpha(newTabAlpha);
            holder.confirmLayout.setAlpha(newConfirmAlpha);
        } else {
            holder.tabsLayout.animate()
                    .setDuration(800)
                    .setStartDelay(tabDelay)
                    .alpha(newTabAlpha);
            holder.confirmLayout.animate()
                    .setDuration(800)
                    .setStartDelay(confirmDelay)
                    .alpha(newConfirmAlpha);
        }
        // Visibility is applied straight away, not when any fade started above ends.
        holder.tabsLayout.setVisibility(newTabVisibility);
        holder.confirmLayout.setVisibility(newConfirmVisibility);
    }

    @Override
    public int getType() {
        return R.layout.customize_tab_view;
    }

    @Override
    public void bindData( BaseDataModel data) {
        // always remove existing tabs
        CustomTabLayut l = holder.tabsLayout;
        // Children are removed from the last index down so each removal leaves the indices still
        // to visit unchanged.
        for (int i = l.tabContainer.getChildCount() - 1; i >= 0; i--) {
            l.tabContainer.removeViewAt(i);
        }
        // Clears the stored selection index before bindTabs adds both tabs again and selects
        // selectedTab, passing false for animate.
        l.selectedIndex = -1;
        bindTabs(false);
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        int type = getType();
        if (convertView == null) {
            convertView = inflater.inflate(type, parent, false);
            // A freshly inflated view gets a new holder stored as its tag, so a recycled view
            // hands the same holder back below.
            holder = new TabViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TabViewHolder) convertView.getTag();
        }
        bindTabs(true);
        return convertView;
    }

    /**
     * Adds the data tab at position 0 and the add-ons tab at 1, the same order
     * getSelectedUsageType assumes.
     */
    private void bindTabs(boolean animate) {
        String baseTabTitle = context.getString(R.string.customize_tab_title_base);
        String plusTabTitle;
        holder.tabsLayout.addTab(baseTabTitle, UsageType.data);
        plusTabTitle = context.getString(R.string.customize_tab_title_plus);
        holder.tabsLayout.addTab(plusTabTitle, UsageType.addons);
        holder.tabsLayout.setTabSelected(selectedTab);
        // Every bind returns the card to the tab state, so a pending plan change has to be
        // reapplied with updateForPlanChange(true, ...) after binding.
        updateForPlanChange(false, animate);
    }

    /**
     * Both buttons share one listener, which tells them apart by view id; passing null detaches
     * both.
     */
    private void setConfirmListener(View.OnClickListener confirmListener) {
        holder.confirmButton.setOnClickListener(confirmListener);
        holder.resetButton.setOnClickListener(confirmListener);
    }

    private void setTabListener( CustomTabLayut.OnTabSelectedListener tabListener) {
        holder.tabsLayout.setOnTabSelectedListener(tabListener);
    }

    /**
     * For example selectedTab 1, or any other non-zero value, gives addons.
     */
    public UsageType getSelectedUsageType() {
        if (selectedTab == 0) {
            return UsageType.data;
        } else {
            return UsageType.addons;
        }
    }

    /**
     * Holder class for the tab view properties.
     *
     */
    final class TabViewHolder {

        /* package */final View confirmButton;
        /* package */final CustomTabLayut tabsLayout;
        /* package */final View resetButton;
        /* package */final View confirmLayout;
        /* package */final View root;
        public TabViewHolder(View root) {
            this.root = root;
            tabsLayout = (CustomTabLayut) root.findViewById(R.id.customize_tabs_layout);
            confirmLayout = root.findViewById(R.id.confirm_layout);
            confirmButton = root.findViewById(R.id.plan_confirm_button);
            resetButton = root.findViewById(R.id.plan_reset_button);
        }
    }

    private CustomTabLayut.OnTabSelectedListener tabSelectedListener = new CustomTabLayut.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position, UsageType type) {
            // Stored so the next bind reselects the same tab.
            selectedTab = position;
            if (usageListener != null) {
                usageListener.onUsageTypeSelected(type);
            }
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener == null) {
                return;
            }
            int id = v.getId();
            // Clicks from any view other than the reset or confirm button fall through without a
            // call.
            if (id == R.id.plan_reset_button) {
                actionListener.onReset();
            } else if (id == R.id.plan_confirm_button) {
                actionListener.onConfirm();
            }
        }
    };

    /**
     * Listener for extra addon tab selected.
     */
    public interface OnUsageTypeSelectedListener {
        void onUsageTypeSelected(UsageType type);
    }

    /**
     * Listeners for plan changes, when user customizes or resets changes.
     */
    public interface OnPlanActionListener {
        void onConfirm();
        void onReset();
    }
}
