/*
 * Builds a debug settings screen as a list of two titled sections, one for PaaS server options and
 * one for general items. Each section is backed by its own menu adapter that reads the shared
 * DebugSettings instance. The fragment is the click and check listener for every menu item. Clicks
 * are forwarded by tag to the hosting activity's navigation callback. Switch checks are filtered
 * in onItemCheck, which ties the local PaaS switch to the override switch.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.prefs.DebugSettings;
import com.alsabex.selfcare.ui.adapter.menu.MenuItem2.ItemClickListener;
import com.alsabex.selfcare.ui.adapter.menu.MenuAdapter;
import com.alsabex.selfcare.ui.adapter.menu.SettingsMenuItem;
import com.alsabex.selfcare.ui.adapter.menu.SwitchMenuItem;
import com.alsabex.selfcare.ui.adapter.menu.flag.MenuFlagAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.settings.SettingCategoryItem;
import com.alsabex.selfcare.util.DialogHelper;

public class DebugSettingFragment extends BaseFragment implements ItemClickListener {

    private static final String TAG = "com.alsabex.selfcare.ui.fragment.q";

    /**
     * Shared settings object read by both menus and by onItemCheck; it is null until onCreateView
     * runs.
     */
    private DebugSettings config;
    private DashboardViews binding;
    private DebugSectionAdapter adapter;
    /**
     * Kept so the override switch handler can change its enabled state later; it is assigned when
     * DebugPaasMenu is constructed.
     */
    private SwitchMenuItem localOverrideItem;
    /**
     * Stays null when the host activity does not implement MenuCallbacks, and then item clicks do
     * nothing.
     */
    private MenuFragment.MenuCallbacks callback;

    public final class DebugPaasMenu extends MenuAdapter {

        public DebugPaasMenu(Context context, ItemClickListener listener) {
            super(context, listener);
            // Server selection
            String titleServer = DebugSettingFragment.this.getString(R.string.setting_debug_server_paas_title) + ": " + config.getServerPaas().toUpperCase();
            addItem(new SettingsMenuItem(titleServer));

            // Override PaaS
            addItem(new SwitchMenuItem(9004, R.string.setting_debug_local_paas_override_title, 0, 0, true, new MenuFlagAdapter(config.overridePaasSetting)));

            // The last argument is the override flag's current value, the same flag whose inverse
            // the 9004 handler later passes to setEnabled.
            localOverrideItem = new SwitchMenuItem(9003, R.string.setting_debug_local_paas_title, 0, 0, true, new MenuFlagAdapter(config.localPaasSetting), config.overridePaasSetting.get());
            addItem(localOverrideItem);
        }
    }

    public final class DebugGeneralMenu extends MenuAdapter {

        public DebugGeneralMenu(Context context, ItemClickListener listener) {
            super(context, listener);
            // Report issue
            SettingsMenuItem reportItem = new SettingsMenuItem(9001, 0, R.string.menu_report_issue, true);
            addItemAt(reportItem, -1, true);

            // Location based marketing status
            SettingsMenuItem lbsItem = new SettingsMenuItem(3019, 0, R.string.setting_debug_map_location_based_marketing_title, true);
            addItem(lbsItem);
            // The status row text depends on whether the location service is enabled; both
            // variants take the last status timestamp as their format argument.
            boolean isRunning = DebugSettings.getInstance().isLbsLocationServiceEnabled();
            String timestamp = DebugSettings.getInstance().getLbsLocationServiceStatusLastTimestamp();
            String status = isRunning ?
                    context.getString(R.string.setting_debug_map_location_based_marketing_status_running, timestamp) :
                    context.getString(R.string.setting_debug_map_location_based_marketing_status_not_running, timestamp);
            SettingsMenuItem statusItem = new SettingsMenuItem(9005,
                    DebugSettingFragment.this.getString(R.string.setting_debug_map_location_based_marketing_status_header), status);
            addItem(statusItem);
        }
    }

    public final class DebugSectionAdapter extends DashboardListAdapter {

        public DebugSectionAdapter(Context context, ItemClickListener listener) {
            super(context);
            // Section order is fixed here, PaaS first and then general, and both menus report to
            // the same listener, which is this fragment.
            addItem(new SettingCategoryItem(context, R.string.setting_category_debug_paas, new DebugPaasMenu(context, listener)));
            addItem(new SettingCategoryItem(context, R.string.setting_category_debug_general, new DebugGeneralMenu(context, listener)));
        }
    }

    @Override
    public final String getAnalyticsName() {
        return null;
    }

    @Override
    public final String getTitle() {
        return AmApplication.getInstance().getString(R.string.setting_debug_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        // Pull-to-refresh is switched off because nothing on this screen is reloaded.
        binding.refreshLayout.setEnabled(false);
        // Must come before the adapter is created below, because the menu constructors read
        // config.
        config = DebugSettings.getInstance();
        adapter = new DebugSectionAdapter(getActivity(), this);
        adapter.notifyDataSetChanged();
        binding.listView.setAdapter(adapter);
        return binding.root;
    }

    @Override
    public final void onItemClick(int tag, Bundle arguments) {
        // The item tag is passed straight through as the navigation target, with the same false
        // argument for every item.
        if (callback != null) {
            callback.navigateTo(tag, false);
        }
    }

    @Override
    public final boolean onItemCheck(int tag, boolean checked) {
        boolean result = false;
        // Returns true for a handled check, and false for unknown tags and for a refused local
        // PaaS check.
        switch (tag) {
            case 9003:
                // The local PaaS switch needs the override enabled first
                result = true;
                // With override off, a hint dialog is shown, but only while the activity is live,
                // and the result flips back to false.
                if (!config.overridePaasSetting.get()) {
                    String title = getString(R.string.debug_setting_payment_hint_title);
                    String message = getString(R.string.debug_setting_payment_hint_message);
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        DialogHelper.createSimpleDialog(activity, title, message).show();
                    }
                    result = false;
                }
                break;
            case 9004:
                // The local switch's enabled state becomes the inverse of the override flag as
                // read at this moment; the list is then redrawn so the change shows.
                if (localOverrideItem != null) {
                    localOverrideItem.setEnabled(!config.overridePaasSetting.get());
                }
                adapter.notifyDataSetChanged();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement MenuCallbacks are accepted silently, unlike
        // LeaderboardFragment, which throws.
        if (activity instanceof MenuFragment.MenuCallbacks) {
            callback = (MenuFragment.MenuCallbacks) activity;
        }
    }
}
