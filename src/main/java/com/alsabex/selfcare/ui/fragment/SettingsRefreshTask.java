/*
 * Runnable that calls refreshAdapter on its fragment; settingsListener posts it after a 400 ms
 * delay.
 */
package com.alsabex.selfcare.ui.fragment;

public final class SettingsRefreshTask implements Runnable {

    final SettingsFragment fragment;

    public SettingsRefreshTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.refreshAdapter();
    }
}
