/*
 * Base for screens that list countries. The host activity must implement both CountryListHost and
 * CountryListCallback. The list is filled from a CountryListAdapter seeded with the country_iso
 * argument, and a tap reports the chosen entry's ISO code and name back to the host.
 */
package com.alsabex.selfcare.ui.fragment.intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.data.model.ParcelableEntry;
import com.alsabex.selfcare.ui.adapter.CountryListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.fragment.BaseFragment;
import com.alsabex.selfcare.util.ViewUtils;

public abstract class CountryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "c";

    private static final boolean DEBUG = ServerConfig.loggingEnabled & true;

    private CountryListHost hostListener;

    private CountryListCallback callback;

    protected DashboardViews views;

    protected CountryListAdapter adapter;

    private String countryIso;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CountryListHost) {
            hostListener = (CountryListHost) activity;
        } else {
            // Attaching to an activity without both interfaces fails at once, so callback is set
            // whenever onAttach returns normally.
            throw new ClassCastException(activity.toString()
                    + " must implement " + CountryListHost.class.getSimpleName());
        }
        if (activity instanceof CountryListCallback) {
            callback = (CountryListCallback) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement " + CountryListCallback.class.getSimpleName());
        }
    }

    @Override
    public final String getSubtitle() {
        // IS_FROM_SETTINGS only changes this subtitle text; a missing argument bundle counts as
        // false.
        if (getArguments() != null && getArguments().getBoolean("IS_FROM_SETTINGS")) {
            return "Settings - Rates Country List";
        } else {
            return "Rates Country List";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments takes priority, and getArgs from the base class is read only when there is
        // no argument bundle. countryIso stays null if neither has a bundle.
        if (getArguments() != null) {
            countryIso = getArguments().getString("country_iso");
        } else if (getArgs() != null) {
            countryIso = getArgs().getString("country_iso");
        }
        views = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        views.listView.expandToContent = true;
        // The adapter gets the ISO code read just above, so a new value takes effect only when the
        // view is created again.
        adapter = new CountryListAdapter(getActivity(), countryIso);
        views.listView.setAdapter(adapter);
        views.listView.setOnItemClickListener(this);
        return views.root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (callback != null) {
            // The item at the tapped position must be a ParcelableEntry, which is assignable to
            // CountryInfo. A null item skips the callback, but the keyboard is still hidden.
            CountryInfo info = (ParcelableEntry) views.listView.getItemAtPosition(position);
            if (info != null) callback.onCountrySelected(info.countryIso, info.countryName);
            ViewUtils.hideKeyboard(views.root);
        }
    }

    @Override
    public final String getTitle() {
        return AmApplication.getInstance().getString(R.string.screen_country);
    }

    @Override
    public final boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public final int getMenuResId() {
        return R.menu.action_search_menu;
    }

    /**
     * Empty marker interface; onAttach only checks that the host implements it.
     */
    public interface CountryListHost {
    }

    public interface CountryListCallback {
        void onCountrySelected(String countryISO, String displayName);
    }
}
