/*
 * Lets the user change their referral code in an edit field, with a save item in the options menu.
 * A save tap upper-cases the entry and closes the screen if it matches the current code. Otherwise
 * it asks for passcode validation and then sends the code through the account controller while a
 * progress dialog shows. The reply reaches updateListener, registered from onStart to onStop,
 * which closes the screen on success or shows an exception dialog.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alsabex.api.model.account.CodeMessagePair;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UI for editing referral code.
 */
public class ReferralCodeFragment extends BaseFragment {

	public static final String TAG = "ai";
	private static final boolean DEBUG = ServerConfig.loggingEnabled;
	
	private ReferralCodeViewHolder viewHolder;
	MenuItem saveMenuItem;
	ProgressDialog progressDialog;
	private String referralCode;

	/**
	 * Stores the current code under the key that onCreateView reads; null is accepted and means
	 * there is no code yet.
	 */
	public static ReferralCodeFragment newInstance(String referralCode) {
		ReferralCodeFragment fragment = new ReferralCodeFragment();
		Bundle args = new Bundle();
		args.putString("referral_code_key", referralCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final String getFragmentTag() {
		return TAG;
	}

	@Override
	public final int getMenuResId() {
		return R.menu.action_registration_menu;
	}

	@Override
	public final String getScreenTitle() {
		return getString(R.string.screen_edit_referral_code);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_referral_code_edit, container, false);
		viewHolder = new ReferralCodeViewHolder(rootView);

		// The save item is wired in onCreateOptionsMenu, which saveMenuItem depends on.
		setHasOptionsMenu(true);
		
		if(getArguments() != null) {
			referralCode = getArguments().getString("referral_code_key");	
		}
		// A missing argument leaves referralCode null, which sets an empty field; any code typed
		// then counts as a change.
		viewHolder.codeInput.setText(referralCode);

		return viewHolder.rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(updateListener, this.handler);
	}

	/**
	 * Unregisters the reply listener and hides the keyboard; a reply that arrives after this is
	 * not handled here.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(updateListener);
		onLeaveScreen();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.logo_text:
			// Input is trimmed and upper-cased, and the stored code is upper-cased for the
			// compare. For example, stored "abc12" and typed " Abc12 " both become "ABC12", so the
			// screen just closes without a request.
			final String code = viewHolder.codeInput.getText().toString().trim().toUpperCase();
			// An empty entry sends nothing and leaves the screen open.
			if(!TextUtils.isEmpty(code)) {
				if(referralCode == null || !code.equals(referralCode.toUpperCase())) {
					ViewUtils.hideKeyboard(viewHolder.codeInput);
					// After 300 ms, once the keyboard is hidden, the passcode check runs. Only
					// when it passes is the progress dialog shown and the code sent with
					// showChoice; the reply arrives in updateListener.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							AppDialogs.showPasscodeValidation(new Runnable() {
								@Override
								public void run() {
									progressDialog = DialogHelper.updatingProgress(getActivity());
									progressDialog.show();
									AmApplication.getInstance().getControllerService().getControllers().getAccountController().showChoice(code);
								}
							});
						}
					}, 300);

				} else {
					// no change
					ReferralCodeFragment.this.closeScreen();	
				}
			}

			// Save is disabled for 600 ms after every tap, whether or not anything was sent, so
			// repeated taps don't queue extra requests.
			if(saveMenuItem != null) {
				saveMenuItem.setEnabled(false);
				viewHolder.rootView.postDelayed(new Runnable() {
					public void run() {
						saveMenuItem.setEnabled(true);
					}
				}, 600);
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Dismisses and clears the progress dialog first. Success with status 0 closes the screen; any
	 * other result shows an exception dialog, but only while the activity is alive.
	 */
	private ScreenView updateListener = new ScreenView.ScreenViewAdapter() {

		@Override
		public final void showData(InternalOperationResult operationResult, CodeMessagePair data) {

			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if(operationResult.success && (operationResult.status == 0)) {
				ReferralCodeFragment.this.closeScreen();
			} else {
				Activity activity = getActivity();
				if(activity == null || activity.isFinishing())
					return;

				DialogHelper.createExceptionDialog(activity, operationResult.exception).show();
			}
		}
	};

	/**
	 * Hides the keyboard, moves focus off the input, and disables both save and input so no second
	 * edit can start. After 300 ms it presses back on the activity if it is still running.
	 */
	private void closeScreen() {
		// hide keyboard and go back
		ViewUtils.hideKeyboard(viewHolder.codeInput);
		viewHolder.rootView.requestFocus();
		
		setSaveEnabled(false);
		viewHolder.codeInput.setEnabled(false);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Activity activity = getActivity();
				if(activity != null && !activity.isFinishing()) {
					activity.onBackPressed();	
				}
			}
		}, 300);
	}

	@Override
	public final String getAnalyticsName() {
		return "Update Referral Code";
	}

	public final void onLeaveScreen() {
		ViewUtils.hideKeyboard(viewHolder.codeInput);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu) {
		// Keeps the save item for setSaveEnabled and the tap debounce; both skip it while it is
		// still null.
		saveMenuItem = menu.findItem(R.id.logo_text);
		setSaveEnabled(true);
		super.onCreateOptionsMenu(menu);
	}

	private void setSaveEnabled(boolean isEnabled) {
		if(saveMenuItem != null) {
			saveMenuItem.setEnabled(isEnabled);	
		}		
	}

	final class ReferralCodeViewHolder {
		final View rootView;
		EditText codeInput;

		public ReferralCodeViewHolder(View view) {
			rootView = view;
			codeInput = (EditText) view.findViewById(R.id.referral_code_input_text);
			// Add an all-caps filter to the existing filters
			List<InputFilter> filters = new ArrayList<InputFilter>(Arrays.asList(codeInput.getFilters()));
			filters.add(new InputFilter.AllCaps());
			InputFilter[] newFilters = new InputFilter[filters.size()];
			filters.toArray(newFilters);
			// setFilters replaces the whole array, which is why the field's current filters were
			// copied in before AllCaps was appended.
			codeInput.setFilters(newFilters);
		}
	}
}
