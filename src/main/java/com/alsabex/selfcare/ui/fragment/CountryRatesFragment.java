/*
 * Shows call and roaming rates for one country, named and coded by the fragment arguments, as a
 * list with one row per rate category. onStart registers ratesListener with the session service
 * and calls fetchRates, which asks the account controller for that country's rates.
 * Pull-to-refresh and the error view's retry call fetchRates again. The reply arrives in
 * ratesListener.showData, which on success builds a RateCategoryAdapter after a short delay (or
 * only refreshes headers once a row presenter exists), and on failure shows the error state.
 * onStop unregisters the listener.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.RateContainerModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.RatesModel;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.rates.RateContainerItem;
import com.alsabex.selfcare.ui.widget.EmptyStateView;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to view rates by country.
 */
public class CountryRatesFragment extends BaseDashboardFragment implements SwipeRefreshLayout.OnRefreshListener {

	public static final String TAG = "ah";

	private String countryName;
	private String countryIso;

	@Override
	public final String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both fields stay null, so the screen title is null and the rate
		// request is sent with a null country code.
		Bundle args = getArguments();
		if(args != null) {
			countryIso = args.getString("country_iso");
			countryName = args.getString("country_name");
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		views = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));

		views.refreshLayout.setOnRefreshListener(this);
		views.addHeaderFooter(inflater);

		views.markListReady();

		// The empty-state view takes the activity as its context, so it is added only when one is
		// attached and not finishing; otherwise the empty layout stays bare.
		Activity activity = getActivity();
		if(activity != null && !activity.isFinishing()) {
			EmptyStateView emptyStateView = new EmptyStateView(getActivity(), 0, R.string.empty_rate_message);
			views.emptyLayout.addView(emptyStateView);
		}

		// Track event
		AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent("roamingIDDCountryRatesViewed", "Country Rates", 
				"Roaming/IDD Country Rates Viewed", countryName, 0);
		
		return views.root;
	}

	/**
	 * Runs the base handling, then returns false whatever the base did.
	 */
	@Override
	public final boolean onBackPressed() {
		super.onBackPressed();
		return false;
	}

	/**
	 * Pull-to-refresh entry; passes true so the swipe spinner stays visible until showData turns
	 * it off.
	 */
	@Override
	public final void onRefresh() {
		fetchRates(true);
	}

	@Override
	public final String getScreenTitle() {
		return countryName;
	}

	/**
	 * The listener is registered with the fragment's handler before the request goes out, so the
	 * reply to this request can reach showData; onStop removes it, so replies after the screen
	 * stops are not handled here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(ratesListener, this.handler);
		fetchRates(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(ratesListener);
	}
	
	/**
	 * Shows progress, passing whether data has already been shown once, and resets the base state.
	 * It then shows the swipe spinner only for a swipe and asks the account controller for the
	 * rates of countryIso. The result comes back through ratesListener, not as a return value.
	 */
	private void fetchRates(boolean isSwipe) {
		views.showProgress(dataLoaded);
		resetState();
		setRefreshing(isSwipe);
		AmApplication.getInstance().getControllerService().getControllers().getAccountController().showDialog(countryIso);
	}

	private void setRefreshing(boolean isSwipe) {
		views.refreshLayout.setRefreshing(isSwipe);
	}

	/**
	 * Handed to the error view; a retry reloads without the swipe spinner.
	 */
	private DashboardViews.RetryListener refreshListener = new DashboardViews.RetryListener() {

		@Override
		public final void onRetry() {
			fetchRates(false);
		}
	};

	private ScreenView ratesListener = new ScreenView.ScreenViewAdapter() {
		@Override
		public final void showData(InternalOperationResult operationResult, final RatesModel model) {
			if (operationResult.success) {
				dataLoaded = true;
				AppLogger.logDebug(TAG, "onRatesDataReceived ratesModel " + model);
				onDataShown(views.refreshLayout, true);
				setRefreshing(false);
				views.hideAllStates();
				// The list is filled 200 ms later on the handler; the activity check drops the
				// update if the screen was closed in the meantime.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Activity activity = getActivity();
						if(activity == null || activity.isFinishing())
							return;
						
						// Once a row has created a presenter, later results only refresh its
						// headers instead of rebuilding the adapter.
						if(rateCategoryPresenter != null) {
							rateCategoryPresenter.updateHeaders(model);
						} else {
							// Categories are added in a fixed order and nulls are skipped: with
							// only roaming and gentwo rates present, the list has two rows,
							// roaming first.
							ArrayList<RateContainerModel> rateList = new ArrayList<RateContainerModel>();
							if(model.roamingRates != null) {
								rateList.add(model.roamingRates);
							}
							if(model.idd021Rates != null) {
								rateList.add(model.idd021Rates);
							}
							if(model.idd002Rates != null) {
								rateList.add(model.idd002Rates);
							}
							if(model.gentwoRates != null) {
								rateList.add(model.gentwoRates);
							}

							// With all four categories null, the empty state is shown and the
							// adapter below is given an empty list.
							if(model.roamingRates == null && model.idd021Rates == null && model.idd002Rates == null && model.gentwoRates == null) {
								// no rates to display
								boolean isEmpty = rateCategoryPresenter == null;
								views.showEmpty(isEmpty);
							} 
							
							views.listView.setAdapter(new RateCategoryAdapter(activity, rateList));
						}
					}
				}, 200);

			} else {
				// The error view offers a retry through refreshListener. If data was shown before,
				// the HTTP code (0 when there is no exception) and the status are also reported
				// over the existing content.
				views.showError(refreshListener, dataLoaded, operationResult);

				setRefreshing(false);
				if (dataLoaded) {
					showHttpError(views.refreshLayout, 
							operationResult.exception != null ? operationResult.exception.httpCode : 0);
					showError(operationResult.status, operationResult.exception);
				}
			}
		}
	};

	@Override
	public final String getAnalyticsName() {
		return "Rates";
	}

	/**
	 * Set in RateCategoryAdapter.getView, so it holds the presenter of whichever row was drawn
	 * last; showData checks it to choose between updating headers and building the list.
	 */
	RateContainerItem rateCategoryPresenter;
	public final class RateCategoryListAdapter extends DashboardListAdapter {

		protected RateCategoryListAdapter(Context context) {
			super(context);
		}
	}

	/**
	 * One row per rate category: a title, an optional subtitle and a nested list of that
	 * category's rates.
	 */
	final class RateCategoryAdapter extends ArrayAdapter<RateContainerModel> {

		private List<RateContainerModel> rates;
		private Context context;

		protected RateCategoryAdapter(Context context, ArrayList<RateContainerModel> items) {
			super(context, 0, items);
			this.rates = items;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			context = parent.getContext();

			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_category_layout, parent, false);

			TextView title = (TextView) v.findViewById(R.id.title);
			TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
			ListView list = (ListView) v.findViewById(R.id.home_container);

			title.setText(rates.get(position).title);

			if (rates.get(position).description != null && rates.get(position).description.length() > 0) {
				subtitle.setText(rates.get(position).description);
				subtitle.setVisibility(View.VISIBLE);
			} else {
				subtitle.setVisibility(View.GONE);
			}
			
			rateCategoryPresenter = new RateContainerItem(getContext(), rates.get(position));
			rateCategoryPresenter.setListView(list);
			
			RateCategoryListAdapter adapter = new RateCategoryListAdapter(context);
			list.setAdapter(adapter);
			ViewUtils.fitListViewHeightNoPadding(list);

			return v;
		}
	}
}
