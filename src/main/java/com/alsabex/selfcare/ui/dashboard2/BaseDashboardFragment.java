package com.alsabex.selfcare.ui.dashboard2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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

    /** The toolbar of this page's layout; null before the views exist. */
    protected final Toolbar getToolbar() {
        return views != null ? (Toolbar) views.toolbar : null;
    }

    /** Puts the title and subtitle on the page's toolbar, if there is one, and shows it as the page's bar. */
    protected final void setTitles(String title, String subtitle) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(title);
            toolbar.setSubtitle(subtitle);
        }
    }

    /** Redraws the toolbar; pages with a toolbar of their own override it. */
    public void updateToolbar() {
    }
}
