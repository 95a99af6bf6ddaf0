package com.alsabex.selfcare.ui.dashboard2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.ExtraAddonModel;
import com.alsabex.selfcare.data.model.BaseDataModel;

/**
 * One dashboard row or header that inflates its own view and binds its own data.
 */
public abstract class DashboardItem {

    /**
     * Override this method to specify the id for this viewItem
     * @return the id.
     */
    public abstract int getType();

    /**
     * Item id for this view.
     */
    public int itemId;


    /**
     * Bind the view with the specified data.
     * Note, this is the important method to update the view.
     */
    public abstract void bindData(BaseDataModel baseDataModel);

    /**
     * retrieves the view for item.
     * @param convertView the original view to reuse if possible
     * @param inf the inflator
     * @param parent the main layout where this view will be added to.
     * @return the view.
     */
    public abstract View getView(View convertView, LayoutInflater inf, ViewGroup parent);


    /**
     * Listener for adon addition.
     */
    public interface AddonSelectionListener {
        void onAddonSelected(ExtraAddonModel addonModel, boolean add);
    }

    /**
     * Called when the item's header view is removed from the list; it does nothing by default.
     */
    public void onDetach() {

    }

}
