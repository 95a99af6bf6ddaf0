/*
 * Shows the country picker screen and keeps its list, search box and loading states in step with
 * the account data. On view creation it starts a ControllerDataLoader that hands rows to the
 * inherited adapter through onLoaded, registers countriesCallback with the session service, and
 * triggers a refresh. countriesCallback sends a successful result to onCountriesLoaded and a
 * failed one to onCountriesError, whose retry button calls refreshCountries again. Each change in
 * the search text is passed to the loader as its query. onDestroyView unregisters the callback and
 * stops and drops the loader, undoing what onCreateView set up.
 */
package com.alsabex.selfcare.ui.fragment.intro;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.alsabex.selfcare.ui.widget.EmptyStateView;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.List;

public class CountryFragment extends CountryListFragment implements LoaderHelper.LoaderListener {
    public static final String TAG4 = "e";

    private SearchView searchView;
    private MenuItem searchItem;
    private DataLoader dataLoader;
    /**
     * Becomes true after the first successful countries result; onCreateOptionsMenu reads it so
     * the search item starts disabled until data has arrived.
     */
    private boolean countriesLoaded = false;

    private DashboardViews.RetryListener refreshListener = new DashboardViews.RetryListener() {
        @Override
        public void onRetry() {
            refreshCountries();
        }
    };
    /**
     * Only the unselected list is shown; the selected list is ignored. The flag is set after
     * onCountriesLoaded, so onCountriesLoaded itself cannot see the new value.
     */
    private ScreenView countriesCallback = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showData(InternalOperationResult result, List<CountryInfo> selected, List<CountryInfo> unselected) {

            if (result.success) {
                onCountriesLoaded(unselected);
                countriesLoaded = true;
            } else {
                onCountriesError(result);

            }

        }
    };


    @Override
    public void onLoaded(final int id, DataSource data) {
        SelfcareDataList dataList = (SelfcareDataList) data;
        if (adapter != null) {
            adapter.data = dataList;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG4;
    }

    public static CountryFragment newInstance(boolean isFromSettings) {

        Bundle args = new Bundle();
        // The flag is passed only through the fragment arguments, so it survives re-creation by
        // the framework.
        args.putBoolean("IS_FROM_SETTINGS", isFromSettings);
        CountryFragment fragment = new CountryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected final void onCountriesLoaded(List<CountryInfo> countryList) {
        if (views != null) {
            views.hideAllStates();
            // searchItem is null when the menu has not been built yet; in that case
            // onCreateOptionsMenu enables search itself from countriesLoaded.
            if (null != searchItem) {
                searchItem.setEnabled(true);
            }
        }
        // An empty result still counts as loaded and enables search, but it also adds an
        // empty-state view with the no-country text.
        if (GeneralUtils.isListEmpty(countryList)) {
            EmptyStateView mEmptyStateView = new EmptyStateView(getContext(), 0, R.string.no_country);
            if (null != views) views.emptyLayout.addView(mEmptyStateView);
        }
    }

    protected final void onCountriesError(InternalOperationResult result) {
        if (views != null)
            views.showError(refreshListener, false, result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // white background, refreshing disabled
        if (null != views) {
            views.root.setBackgroundColor(getResources().getColor(R.color.white));
            views.refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        searchItem = menu.findItem(R.id.search);
        searchItem.setIcon(R.drawable.ic_search_black_24dp);
        // Search stays disabled while no result has arrived, so queries cannot reach a loader
        // whose first load is still pending.
        if (!countriesLoaded)
            searchItem.setEnabled(false);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_black_24dp);
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setHintTextColor(getResources().getColor(R.color.colorEditTextHint));
            searchEditText.setTextColor(getResources().getColor(R.color.black));
        }
        // Set on query text listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Returning false leaves the submit action to the SearchView's default handling
                // after focus is cleared.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The loader is null after onDestroyView, and late query changes are then ignored.
                if (null != dataLoader) dataLoader.setQuery(newText);
                return true;
            }
        });
        searchView.setQueryHint(getResources().getString(R.string.search));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new loader is built on each view creation and pairs with the stop in onDestroyView.
        dataLoader = new ControllerDataLoader(getActivity(), getActivity().getSupportLoaderManager(), this, false);
        dataLoader.start();

        // Paired with removeAccountListener in onDestroyView; results are delivered on the
        // inherited handler.
        AmApplication.getControllerService().getInternalSender().getSessionService().addAccountListener(countriesCallback, handler);

        // The result arrives on handler through countriesCallback.
        refreshCountries();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AmApplication.getControllerService().getInternalSender().getSessionService().removeAccountListener(countriesCallback);
        if (null != dataLoader) {
            dataLoader.stop();
            // The search view's last query change comes after this; a stopped loader must not restart.
            dataLoader = null;
        }
    }

    /**
     * Shows the progress state first; the account controller call that follows produces the result
     * that arrives at countriesCallback.
     */
    private void refreshCountries() {
        if (views != null)
            views.showProgress(false);

        AmApplication.getControllerService().getControllers().getAccountController().onClose();
    }

    @Override
    public void onReset(int id) {

    }

}
