package com.alsabex.selfcare.ui.adapter.menu.flag;

import com.alsabex.database.common.prefs.BooleanPreference;
import com.alsabex.selfcare.ui.adapter.menu.MenuItem2;

/**
 * Menu toggle whose checked state is read from and stored in a
 * {@link BooleanPreference}. It never reports itself as enabled.
 */
public final class MenuFlagAdapter implements MenuItem2.ToggleListener {

    private final BooleanPreference mDelegate;

    public MenuFlagAdapter(BooleanPreference pref) {
        mDelegate = pref;
    }


    /**
     * @see MenuItem2.ToggleListener#isEnabled()
     */
    @Override
    public final boolean isEnabled() {
        // This toggle always reports itself disabled, whatever the stored preference holds.
        return false;
    }

    /**
     * @see MenuItem2.ToggleListener#isChecked()
     */
    @Override
    public final boolean isChecked() {
        // The checked state is read from the preference on every call, so it reflects writes made
        // elsewhere.
        return mDelegate.get();
    }

    /**
     * @see MenuItem2.ToggleListener#setChecked(boolean)
     */
    @Override
    public final void setChecked(boolean check) {
        // Writes straight through to the preference; nothing is cached here.
        mDelegate.set(check);
    }

}
