package com.alsabex.selfcare.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * One page of a HorizontalPager: a subclass builds its view in onCreateView, from the bundle it was
 * given. The pager stores the built view in container and numbers the page in pageId.
 */
public abstract class PageView {

    protected final Activity activity;

    protected final LayoutInflater inflater;

    protected final Bundle bundle;

    int pageId;

    ViewGroup container;

    public PageView(Activity activity) {
        this(activity, new Bundle());
    }

    public PageView(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.bundle = bundle;
    }

    /**
     * Builds the page's view.
     */
    public abstract ViewGroup onCreateView();

    public final ViewGroup getView() {
        return onCreateView();
    }
}
