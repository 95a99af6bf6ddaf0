package com.alsabex.selfcare.ui.adapter.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every menu row. The id is reported to the click listener, and the subclass chooses the
 * layout type and binds the view.
 */
public abstract class MenuItem2 {
    /**
     * Reported in click callbacks and used as the adapter row id.
     */
    public int id;
    /**
     * Set by MenuAdapter when the item is added, and may be null before that.
     */
    public ItemClickListener listener;

    public interface ItemClickListener {
        /**
         * The user clicked on the item.
         *
         * @param id     Unique id of this item.
         * @param extras Optional extras for additional info.
         */
        void onItemClick(int id, Bundle extras);

        /**
         * The user tried to toggle an item in a setting of toggle state
         *
         * @param id        Unique id of this item.
         * @param isChecked New state of the switch.
         * @return false if the action is supposed to be cancelled
         */
        boolean onItemCheck(int id, boolean isChecked);
    }

    public interface ValueProvider {
        /**
         * Get the current selected value id
         */
        int getValueId();
    }

    public interface ToggleListener {

        /**
         * Gets the state of this item. This is called when creating the item to see how
         * it should represent the value of the setting.
         *
         * @return state of the setting
         */
        boolean isChecked();

        /**
         * The user toggled the switch.
         *
         * @param newValue The new state of the setting.
         */
        void setChecked(boolean newValue);

        /**
         * True while the setting is busy; the item is then locked and shows progress.
         */
        boolean isEnabled();
    }

    public MenuItem2(int id) {
        this.id = id;
    }

    /**
     * Must return the constant whose layout bindView inflates, or recycling hands over the wrong
     * view.
     */
    public abstract MenuEnum getType();

    /**
     * The view is a recycled row of the same type or null; returns the row to show.
     */
    public abstract View bindView(View view, LayoutInflater inflater, ViewGroup parent);

    /**
     * Disabled rows cannot be selected in the list.
     */
    public boolean isEnabled() {
        return true;
    }
}
