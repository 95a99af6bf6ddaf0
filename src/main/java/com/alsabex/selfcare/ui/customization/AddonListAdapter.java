/*
 * Feeds the customization list from one of two item lists, chosen by the usageType field: plan
 * items for the data, calls and SMS extras, or one item per general add-on. setData rebuilds both
 * lists from a CustomizeDataModel. It rebinds plan items that already exist, keeps add-on items
 * whose id is still offered, and drops the rest. The count, item, id and view-type overrides all
 * read whichever list usageType selects, so the owner must call notifyDataSetChanged after
 * switching it.
 */
package com.alsabex.selfcare.ui.customization;

import android.content.Context;
import android.text.TextUtils;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.CustomizeDataModel;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dialog.UpdateRoamingSettingsDialog;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AddonListAdapter extends DashboardListAdapter {
    /**
     * Read by setData to decide which plan items exist, and handed to every item the adapter
     * creates.
     */
    private CustomizedPlanObserver addonState;
    private CustomizeDataModel customizeData;
    private DashboardItem.AddonSelectionListener planChangeListener;
    /**
     * Holds only CustomizeAddonItem entries; shown whenever usageType is anything but data.
     */
    public List<DashboardItem> addonItems;
    /**
     * Holds only CustomizePlanItem entries, added through addAddon; removeAddon and findAddon cast
     * every entry on that basis.
     */
    private List<DashboardItem> dataItems;
    private final CommonActionDialog.ActionListener actionListener;
    /**
     * Selects the list that all overrides read; the container assigns it directly when the tab
     * changes.
     */
    UsageType usageType = UsageType.data;
    private CustomizeAddonItem.ControllerCallback planCallback;
    private UpdateRoamingSettingsDialog.Callback2 settingsCallback;

    public AddonListAdapter(Context context, CustomizedPlanObserver addonState, DashboardItem.AddonSelectionListener planChangeListener, CommonActionDialog.ActionListener actionListener, CustomizeAddonItem.ControllerCallback planCallback, UpdateRoamingSettingsDialog.Callback2 settingsCallback) {
        super(context);
        this.addonState = addonState;
        this.planChangeListener = planChangeListener;
        this.actionListener = actionListener;
        this.dataItems = new ArrayList();
        this.addonItems = new ArrayList();
        this.planCallback = planCallback;
        this.settingsCallback = settingsCallback;
    }

    /**
     * Routes an item to dataItems for UsageType.data and to addonItems for any other type.
     */
    private void addItem(DashboardItem item, UsageType usageType) {
        if (usageType == UsageType.data) {
            this.dataItems.add(item);
        } else {
            this.addonItems.add(item);
        }
    }

    /**
     * One view type per list, whatever the position: 0 while data is shown, 1 otherwise.
     */
    @Override
    public final int getItemViewType(int position) {
        return this.usageType == UsageType.data ? 0 : 1;
    }

    @Override
    public final DashboardItem getItemAt(int position) {
        return (this.usageType == UsageType.data ? this.dataItems : this.addonItems).get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return getItemAt(position).itemId;
    }

    @Override
    public final int getCount() {
        return (this.usageType == UsageType.data ? this.dataItems : this.addonItems).size();
    }

    /**
     * customizeData is stored first because addAddon passes it to new plan items and rebinds
     * existing ones with it.
     */
    public final void setData(CustomizeDataModel customizeData) {
        this.customizeData = customizeData;
        UsageType dataUsage = UsageType.data;
        // Each observer flag maps to one plan item: primary to data, secondary to calls, tertiary
        // to SMS. The item is created or rebound while its flag is set and removed once it is
        // cleared.
        if (this.addonState.hasExtraDataPrimary()) {
            addAddon(AddonType.data, dataUsage);
        } else {
            removeAddon(AddonType.data);
        }
        if (this.addonState.hasExtraDataSecondary()) {
            addAddon(AddonType.calls, dataUsage);
        } else {
            removeAddon(AddonType.calls);
        }
        if (this.addonState.hasExtraDataTertiary()) {
            addAddon(AddonType.sms, dataUsage);
        } else {
            removeAddon(AddonType.sms);
        }
        List<GeneralAddonModel> generalAddons = this.customizeData.mGeneralAddonList;
        if (!GeneralUtils.isListEmpty(generalAddons)) {
            // Sorts the model's own list in place, so new add-on items are appended in that order
            // while items already present keep their positions.
            Collections.sort(generalAddons);
            List<String> addonIds = new ArrayList<>();
            for (GeneralAddonModel addon : generalAddons) {
                String addonId = addon.mId;
                // Existing items are matched case-insensitively and left untouched, but every
                // offered id is still recorded for the pruning pass below.
                if (!containsAddonId(addonId)) {
                    addItem(new CustomizeAddonItem(this.context, addon, this.addonState, this.actionListener, this.planCallback, this.settingsCallback), UsageType.addons);
                }
                addonIds.add(addonId);
            }
            // The add-on matching the roaming add-on id from server settings is taken out of the
            // shown list even when it is offered.
            removeAddonById(new ServerSettings(AmApplication.getAppContext()).getRoamingAddonId());
            // Drop add-on items that are no longer in the offered list
            for (int i = this.addonItems.size() - 1; i >= 0; i--) {
                DashboardItem item = this.addonItems.get(i);
                if (item instanceof CustomizeAddonItem) {
                    String addonId = ((CustomizeAddonItem) item).getAddonId();
                    if (!TextUtils.isEmpty(addonId) && !addonIds.contains(addonId)) {
                        this.addonItems.remove(i);
                    }
                }
            }
            return;
        }
        // With no general add-ons offered, every add-on item is discarded while the plan items
        // stay as set above.
        this.addonItems.clear();
    }

    /**
     * Keeps at most one plan item per add-on type: a new CustomizePlanItem is made only when
     * findAddon finds none.
     */
    private void addAddon(AddonType addonType, UsageType usageType) {
        DashboardItem item = findAddon(addonType);
        if (item == null) {
            addItem(new CustomizePlanItem(this.context, this.customizeData, addonType, this.planChangeListener, this.addonState), usageType);
        } else {
            item.bindData(this.customizeData);
        }
    }

    /**
     * Removes only the first item of that type and returns at once, so the for-each loop never
     * continues over the changed list.
     */
    private void removeAddon(AddonType addonType) {
        for (DashboardItem item : this.dataItems) {
            if (((CustomizePlanItem) item).addonType == addonType) {
                this.dataItems.remove(item);
                return;
            }
        }
    }

    private DashboardItem findAddon(AddonType addonType) {
        for (DashboardItem item : this.dataItems) {
            if (((CustomizePlanItem) item).addonType == addonType) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes at most the first case-insensitive match and returns straight away, so the cached
     * count is never used after the list shrinks.
     */
    private void removeAddonById(String addonId) {
        int count = this.addonItems.size();
        for (int i = 0; i < count; i++) {
            DashboardItem item = this.addonItems.get(i);
            if (item instanceof CustomizeAddonItem && addonId.equalsIgnoreCase(((CustomizeAddonItem) item).getAddonId())) {
                this.addonItems.remove(i);
                return;
            }
        }
    }

    private boolean containsAddonId(String addonId) {
        for (DashboardItem item : this.addonItems) {
            if (item instanceof CustomizeAddonItem && addonId.equalsIgnoreCase(((CustomizeAddonItem) item).getAddonId())) {
                return true;
            }
        }
        return false;
    }
}
