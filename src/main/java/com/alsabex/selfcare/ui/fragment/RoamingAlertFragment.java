/*
 * Lets the user pick a roaming spending alert cap from five fixed amounts, with a check on the
 * current one. onStart registers profileListener and refreshes the account. A successful reply
 * keeps the profile and, 200 ms later, fills the list and adds a footer with the notice and
 * disclaimer. A tapped row updates the selection, redraws the check and passes the amount to the
 * host activity through SpendingCapListener. Failures show the error view with a retry that
 * reloads the profile.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.model.ProfileDataModel;
import com.alsabex.selfcare.data.prefs.SupportDetails;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;

import java.util.Arrays;
import java.util.List;

/**
 * UI for list of spending cap.
 */
public class RoamingAlertFragment extends BaseFragment {

	public static final String TAG = "an";

	/**
	 * Cap amounts by row position. Position 0 is shown as "Off" and the rest as dollar amounts;
	 * selectedIndex and click positions refer to this order.
	 */
	List<Integer> capOptions = Arrays.asList(0, 20, 40, 60, 80);
	DashboardViews contentView;

	int selectedValue;
	int selectedIndex;
	ProfileDataModel profile;
	SpendingCapListener capListener;
	
	View footerView;
	
	private boolean dataLoaded;

	/**
	 * The int is stored as a cap value, not an index; onCreateView looks up its position in
	 * capOptions.
	 */
	public static RoamingAlertFragment newInstance(int selectedIndex) {
		RoamingAlertFragment fragment = new RoamingAlertFragment();
		Bundle args = new Bundle();
		args.putInt("port_in_form_item", selectedIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final String getFragmentTag() {
		return TAG;
	}

	@Override
	public final String getScreenTitle() {
		return getResources().getString(R.string.setting_roaming_notification_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{

		if(getArguments() != null) {
			selectedValue = getArguments().getInt("port_in_form_item");
			// A value of 40 gives index 2. A value not in capOptions, such as 50, gives -1 and no
			// row is checked. With no arguments both stay 0, so "Off" is checked.
			selectedIndex = capOptions.indexOf(selectedValue);
		}

		contentView = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
		contentView.listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.divider_color)));
		contentView.listView.setDividerHeight(1);
		contentView.listView.setBackgroundResource(R.color.white);
		// Pull-to-refresh is turned off; loading happens only in onStart and through the retry
		// listener.
		contentView.refreshLayout.setEnabled(false);

		return contentView.root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SpendingCapListener, or this cast throws
		// ClassCastException.
		capListener = (SpendingCapListener) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener is registered before the account refresh is requested, so the reply reaches
		// profileListener.
		AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(profileListener, this.handler);
		loadProfile();
	}

	@Override
	public void onStop() {
		super.onStop();
		AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(profileListener);
	}

	/**
	 * On success it keeps the profile, clears the loading states and marks the tip shown before
	 * building the list. On failure it shows the error view with a retry, and also a status error
	 * if data was shown before.
	 */
	private ScreenView profileListener = new ScreenView.ScreenViewAdapter() {
		@Override
		public final void showData(InternalOperationResult operationResult, ProfileDataModel model) {
			if (operationResult.success) {
				dataLoaded = true;
				AppLogger.logDebug(TAG, "onProfileDataReceived profileDataModel " + model);
				profile = model;
				hideRefreshing();
				contentView.hideAllStates();
				
				// Mark the roaming settings tip as shown
				UserGuide prefs = new UserGuide(AmApplication.getAppContext());
				prefs.markRoamingSettingsTipShown();
				
				// The list is built 200 ms after the data arrives; it is skipped if the fragment
				// has been detached by then.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (getContext() == null) {
							return;
						}
						SpendingCapAdapter adapter = new SpendingCapAdapter(getContext(), selectedIndex);
						for(int i = 0; i < capOptions.size(); i++) {
							// Row 0 reads "Off", row 2 reads "$40".
							String cap = i == 0 ? "Off" : "$" + String.valueOf(capOptions.get(i));
							adapter.add(cap);
						}

						contentView.listView.setAdapter(adapter);
						contentView.listView.setBackgroundResource(R.color.gray_light);
						contentView.listView.setFooterDividersEnabled(false);
						contentView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// The footer is a list row too, at position 5 just past the last
								// option, so this bounds check ignores taps on it.
								if(position < capOptions.size() && position >= 0) {
									selectedIndex = position;
									selectedValue = capOptions.get(selectedIndex);
									// The listener sends the new choice to the server; the rows are
									// redrawn so the check mark moves to it at once.
									capListener.onSpendingCapSelected(selectedValue);
									adapter.notifyDataSetChanged();
								}
							}
						});
						
						// Removes the footer from an earlier successful load, so repeated loads
						// don't stack footers.
						if(footerView != null) {
							contentView.listView.removeFooterView(footerView);
						}
						
						LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
							      (Context.LAYOUT_INFLATER_SERVICE);
						footerView = inflater.inflate(R.layout.list_footer_view, null, false);
						
						TextView textView = (TextView) footerView.findViewById(R.id.text_label);
						new SupportDetails(getContext()).getEmail();
						PriceModel price = profile.userProfileModel.roamingCapAmount;
						String prefix = "";
						if(price != null && !TextUtils.isEmpty(price.mPrefix)) {
							prefix = price.mPrefix;
						}
						String roamingCap = price == null ? prefix + "0" : prefix + String.valueOf((int)price.mValue);
						// Remove the asterisk
						String disclaimer = getContext().getResources().getString(R.string.payasuse_roaming_disclaimer).replace("* ", "");
						String notice = getContext().getResources().getString(R.string.setting_roaming_notificaiton_footer_message);
						// The notice and the disclaimer are joined by a blank line;
						// LinkMovementMethod lets links in the text be tapped.
						String footerMessage = notice + "\n\n" + disclaimer;
						textView.setText(footerMessage);
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						contentView.listView.addFooterView(footerView);
					}
				}, 200);

			} else {
				contentView.showError(refreshListener, dataLoaded, operationResult);
				hideRefreshing();
				if (dataLoaded) {
					showError(operationResult.status, operationResult.exception);
				}
			}
		}
	};

	private DashboardViews.RetryListener refreshListener = new DashboardViews.RetryListener() {

		@Override
		public final void onRetry() {
			loadProfile();
		}
	};

	/**
	 * Shows progress, resets the base state and makes sure no spinner shows, then asks the account
	 * controller to refresh the account. The profile comes back through profileListener.
	 */
	private void loadProfile() {
		contentView.showProgress(dataLoaded);
		resetState();
		hideRefreshing();
		AmApplication.getInstance().getControllerService().getControllers().getAccountController().refreshAccount();
	}

	private void hideRefreshing() {
		contentView.refreshLayout.setRefreshing(false);
	}

	public final class SpendingCapAdapter extends ArrayAdapter<String> {

		private Context context;
		private LayoutInflater inflater;
		private int layoutId;
		private int textId;
		private int selectedIndex;

		public SpendingCapAdapter(Context context, int selectedIndex) {
			super(context, R.layout.list_item_option, R.id.text_value);
			this.context = context;
			this.textId = R.id.text_value;
			this.layoutId = R.layout.list_item_option;
			this.inflater = LayoutInflater.from(context);
			this.selectedIndex = selectedIndex;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = this.inflater;
			int layoutRes = layoutId;
			if (convertView == null) {
				convertView = inflater.inflate(layoutRes, parent, false);
			}
			TextView viewText = (TextView) convertView.findViewById(textId);
			ImageView check = (ImageView) convertView.findViewById(R.id.check);
			String item = getItem(position);
			viewText.setText(item);
			if (check != null) {
				check.setVisibility(position == RoamingAlertFragment.this.selectedIndex ? View.VISIBLE : View.GONE);
			}
			return convertView;

		}
	}

	/**
	 * Implemented by the host activity, as onAttach requires; it receives the cap amount, such as
	 * 40, not the row index.
	 */
	public interface SpendingCapListener {

		/**
		 * Notify that a spending cap was selected. 
		 * 
		 * @param capValue the selected spending cap amount.
		 */
		void onSpendingCapSelected(int capValue);
	}

	@Override
	public final String getAnalyticsName() {
		return "Settings - Data Roaming Spending Alerts";
	}
}
