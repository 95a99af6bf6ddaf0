/*
 * Wraps a SettingAddonItem as an entry in the menu list under the fixed id 3017. The first
 * bindView builds the add-on item once from customizeData and failed, and every later bind reuses
 * it. Changes made after that reach the row only through addonItem.
 */
package com.alsabex.selfcare.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.selfcare.data.model.CustomizeDataModel;
import com.alsabex.selfcare.ui.adapter.menu.MenuEnum;
import com.alsabex.selfcare.ui.adapter.menu.MenuItem2;
import com.alsabex.selfcare.ui.customization.CustomizeAddonItem;
import com.alsabex.selfcare.ui.customization.CustomizedPlanObserver;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.util.GeneralUtils;

public final class SettingAddonMenuItem extends MenuItem2 {

    public boolean isSelected;
    public boolean isExpanded;
    /**
     * Read only on the first bindView; null gives the add-on item no data helper.
     */
    public CustomizeDataModel customizeData;
    private final Context context;
    private int menuId;
    private final CustomizeAddonItem.ControllerCallback stateListener;
    private final CommonActionDialog.ActionListener dialogListener;
    /**
     * Created lazily by bindView and kept from then on; it is public so other code can bind a
     * model to it or mark an error.
     */
    public SettingAddonItem addonItem;
    private SettingAddonItem.RetryCallback retryListener;
    /** Set when the add-on failed to load, so a row built later starts in its error state. */
    public boolean failed;

    public SettingAddonMenuItem(Context context, CommonActionDialog.ActionListener dialogListener, CustomizeAddonItem.ControllerCallback stateListener,
                                SettingAddonItem.RetryCallback retryListener) {
        super(3017);
        this.context = context;
        // Kept equal to the id passed to the superclass and handed on as the add-on item's id.
        this.menuId = 3017;
        this.stateListener = stateListener;
        this.dialogListener = dialogListener;
        this.retryListener = retryListener;
    }

    @Override
    public MenuEnum getType() {
        return MenuEnum.EMPTY;
    }

    @Override
    public View bindView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if(addonItem == null) {
            // Built only once, so customizeData must be set before the first bind.
            CustomizedPlanObserver dataHelper = customizeData == null ? null : new CustomizedPlanObserver(customizeData);
            GeneralAddonModel addonModel  = GeneralUtils.getPlanAddon(customizeData);
            addonItem = new SettingAddonItem(context,menuId,addonModel,dataHelper,
                    dialogListener, stateListener, retryListener);
            if (failed) {
                addonItem.markDataError();
            }
        }


        // Each bind hands view creation to the same add-on item, which draws its current state
        // again.
        return addonItem.getView(convertView,inflater,parent);
    }
}
