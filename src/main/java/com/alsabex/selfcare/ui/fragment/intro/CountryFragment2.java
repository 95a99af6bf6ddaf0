/*
 * Shows a searchable list of countries in the intro flow, on top of the list UI that
 * CountryListFragment builds. onCreateView starts two ControllerDataLoaders that report to
 * onLoaded and registers loadCallback as an account listener. It then shows progress and asks the
 * account controller to act; a successful showData call adds a header and footer and enables the
 * search menu item. Rows from loader id 10 fill the adapter and are kept in lastData, while id 9
 * rows reach the adapter only while a query is active. Clearing the query restores lastData,
 * header and footer, and releaseLoaders stops both loaders and drops the listener.
 */
package com.alsabex.selfcare.ui.fragment.intro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.database.common.data.DataSource;
import com.alsabex.database.common.loader.LoaderHelper;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.adapter.SelfcareDataList;
import com.alsabex.selfcare.data.loader.ControllerDataLoader;
import com.alsabex.selfcare.data.loader.DataLoader;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.ui.widget.EmptyStateView;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.List;

public class CountryFragment2 extends CountryListFragment implements LoaderHelper.LoaderListener {
    public static final String FRAGMENT_TAG = "f";
    /**
     * searchActive tracks whether the search box holds non-blank text; dataLoaded turns true after
     * the first successful load and decides whether a newly created menu starts with search
     * enabled.
     */
    private boolean searchActive = false, dataLoaded = false;
    /**
     * Handed to the error state so a retry repeats the same progress-plus-request path as the
     * first load.
     */
    private DashboardViews.RetryListener refreshCallback = new DashboardViews.RetryListener() {
        @Override
        public final void onRetry() {
            loadCountries();
        }
    };
    private DataLoader countryLoader;
    private DataLoader searchLoader;
    private MenuFragment.MenuCallbacks listener;
    /**
     * Last full list from loader 10, kept so clearing a query can put it back without reloading.
     */
    private SelfcareDataList lastData;
    private View headerView;
    private View footerView;
    /**
     * Account listener: on success it fills the list from the first list argument and ignores the
     * second; on failure it shows the error state with a retry.
     */
    private ScreenView loadCallback = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showData(InternalOperationResult result, List<CountryInfo> dataList, List<CountryInfo> dataList2) {
            if (result.success) {
                showCountries(dataList);
                dataLoaded = true;
            } else {
                showError(result);
            }
        }
    };
    private SearchView searchView;
    private MenuItem searchMenuItem;

    @Override
    public final void onLoaded(int loaderId, DataSource data) {
        // The loader's result must be a SelfcareDataList; any other DataSource throws
        // ClassCastException here.
        SelfcareDataList list = (SelfcareDataList)data;
        // 10 delivers the full country list, 9 the search results
        if(loaderId == 10 || (loaderId == 9 && searchActive)) {
            // Search results that arrive after the query was cleared fail the check above, so they
            // cannot overwrite the restored full list; only loader 10's list is remembered.
            if(adapter != null) {
                adapter.data = list;
                adapter.notifyDataSetChanged();
            }
            if(loaderId == 10) {
                lastData = list;
            }
        }
    }

    /**
     * Nothing is released on reset; the adapter keeps whatever data it last received.
     */
    @Override
    public final void onReset(int i) {
    }

    @Override
    public final String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check is against CountryListHost, but the cast below is to
        // MenuFragment.MenuCallbacks, so the host activity must be both for attach to succeed.
        if (!(activity instanceof CountryListHost)) {
            throw new ClassCastException(activity.toString() + " must implement " + CountryListHost.class.getSimpleName());
        }
        listener = (MenuFragment.MenuCallbacks) activity;
    }

    /**
     * The flag is stored in the arguments Bundle, which Android keeps across fragment recreation,
     * rather than in a field.
     */
    public static CountryFragment2 newInstance(boolean isFromSettings) {
        Bundle args = new Bundle();
        args.putBoolean("IS_FROM_SETTINGS", isFromSettings);
        CountryFragment2 fragment = new CountryFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Footer and header are inflated once per view and reused; the null checks stop a repeated
     * load from adding duplicates to the list.
     */
    protected final void showCountries(List<CountryInfo> list) {
        // Before the view exists, no header, footer or menu state is touched and the call still
        // returns normally.
        if (views != null) {
            views.hideAllStates();
            if (searchMenuItem != null)
                searchMenuItem.setEnabled(true);
            if (footerView == null) {
                footerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_button_footer_view, null, false);
                views.listView.addFooterView(footerView);
                // Tapping the footer navigates to screen 5001 and at once stops the loaders and
                // unregisters loadCallback, before the view is destroyed.
                footerView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        listener.navigateTo(5001, true);
                        releaseLoaders();
                    }
                });
            }
            if (headerView == null) {
                View headerLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_category_layout, null, false);
                TextView titleView = (TextView) headerLayout.findViewById(R.id.title);
                titleView.setText(R.string.top_countries);
                titleView.setAllCaps(true);
                views.listView.addHeaderView(headerLayout);
                headerView = headerLayout;
            }
        }
        // A list that isListEmpty reports as empty adds a placeholder to emptyLayout; the header
        // and footer added above stay in the list.
        if (GeneralUtils.isListEmpty(list)) {
            EmptyStateView emptyStateView = new EmptyStateView(getContext(), 0, R.string.no_country);
            if (views != null) {
                views.emptyLayout.addView(emptyStateView);
            }
        }
    }

    protected final void showError(InternalOperationResult internalOperationResult) {
        if (views != null) {
            views.showError(refreshCallback, false, internalOperationResult);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (views != null) {
            // White background and pull-to-refresh turned off, so on this screen a reload is
            // offered only through the error state's retry.
            views.root.setBackgroundColor(getResources().getColor(R.color.white));
            views.refreshLayout.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(inflater, viewGroup, bundle);
        // The list built on return gets its own header and footer, and shows no search results.
        headerView = footerView = null;
        searchActive = false;
        // Both loaders report to onLoaded and differ only in the boolean passed at construction;
        // they use the activity's LoaderManager, so they are stopped explicitly in releaseLoaders.
        countryLoader = new ControllerDataLoader(getActivity(), getActivity().getSupportLoaderManager(), this, true);
        countryLoader.start();

        searchLoader = new ControllerDataLoader(getActivity(), getActivity().getSupportLoaderManager(), this, false);
        searchLoader.start();

        // Registered before loadCountries so the listener is in place before the request is made;
        // the Handler is created on the thread running onCreateView.
        AmApplication.getControllerService().getInternalSender().getSessionService().addAccountListener(loadCallback, new Handler());
        loadCountries();
        // views is expected to be set up by super.onCreateView and is used here without a null
        // check.
        return views.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loaders and unregisters loadCallback so no results are delivered to a
        // destroyed view.
        releaseLoaders();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The superclass menu must contain R.id.search with a SearchView action view; otherwise
        // the lookups and casts below fail.
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_black_24dp);

        SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if (searchText != null) {
            searchText.setHintTextColor(getResources().getColor(R.color.colorEditTextHint));
            searchText.setTextColor(getResources().getColor(R.color.black));
        }
        // Search stays disabled until the first successful load; showCountries enables it if data
        // arrives after the menu exists.
        if (!dataLoaded) searchMenuItem.setEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String str) {
                // Submitting only clears focus, because filtering already runs on each text
                // change; returning false lets SearchView keep its default handling.
                searchView.clearFocus();
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String str) {
                // A non-blank query sets searchActive and clearing resets it; a rebuilt view resets it too.
                searchActive = str.trim().length() > 0;
                // Example: "  ab " is sent to the search loader as typed and hides header and
                // footer, while "   " trims to empty and restores them.
                if (str.trim().length() > 0) {
                    searchLoader.setQuery(str);
                    views.listView.removeFooterView(footerView);
                    views.listView.removeHeaderView(headerView);
                } else {
                    // The count checks stop repeated clears from adding a second footer or header.
                    if (views.listView.getFooterViewsCount() == 0)
                        views.listView.addFooterView(footerView);
                    if (views.listView.getHeaderViewsCount() == 0)
                        views.listView.addHeaderView(headerView);
                    // If no full list has loaded yet, the adapter keeps its current rows.
                    if (adapter != null && lastData != null) {
                        adapter.data = lastData;
                        adapter.notifyDataSetChanged();
                    }
                }
                // true tells SearchView the change was handled here.
                return true;
            }
        });
        searchView.setQueryHint(getResources().getString(R.string.search));
    }

    private void loadCountries() {
        if (views != null) {
            // The progress state covers the list while waiting for the account controller.
            views.showProgress(false);
        }
        // The load is triggered through the account controller; loadCallback, registered as an
        // account listener, is where this fragment handles the outcome.
        AmApplication.getControllerService().getControllers().getAccountController().onClose();
    }

    public final void releaseLoaders() {
        // The null checks allow a call before onCreateView has made the loaders; a footer tap
        // followed by onDestroyView stops and unregisters a second time.
        if(countryLoader != null)
            countryLoader.stop();
        if(searchLoader != null)
            searchLoader.stop();
        AmApplication.getControllerService().getInternalSender().getSessionService().removeAccountListener(loadCallback);
    }
}
