/*
 * Forwards a click on a sub-addon row to the owner's click listener with the owner's addon, unless
 * the row was built as already subscribed or the owner has no listener.
 */
package com.alsabex.selfcare.ui.customization;

import android.view.View;

/**
 * Item click listener for the extra addon.
 */
final class PlusItemClickListener implements View.OnClickListener {

    final boolean isSubscribed;
    final PlusSubAddonItem owner;

    PlusItemClickListener(PlusSubAddonItem owner, boolean isSubscribed) {
        this.owner = owner;
        this.isSubscribed = isSubscribed;
    }

    @Override
    public void onClick(View v) {
        if (owner.clickListener != null && !isSubscribed) {
            owner.clickListener.onAddonClicked(owner.addon);
        }
    }
}
