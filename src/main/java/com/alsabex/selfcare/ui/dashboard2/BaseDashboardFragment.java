package com.alsabex.selfcare.ui.dashboard2;

import android.os.Bundle;
import android.view.View;

import com.alsabex.selfcare.ui.fragment.ShareFragment;

/**
 * Top class for fragment in this package.
 */
public abstract class BaseDashboardFragment extends ShareFragment {

    /**
     * The main views for this page.
     */
    public DashboardViews views;

    public boolean dataLoaded;


    /**
     * The timer for minimum delay.
     */
    public MinimumDelayTimer delayTimer;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The timer is recreated on every view creation, so a new view starts with a fresh
        // timestamp rather than one left over from an earlier view.
        delayTimer = new MinimumDelayTimer();
    }
}
