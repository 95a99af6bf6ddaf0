/*
 * Shows a full list of referral entries, passed in as a serialized argument, sorted and drawn as
 * BonusHistoryItem rows. The list is rebuilt from the arguments when the view is created and again
 * on every resume. Leaving the screen, on pause or when the view is destroyed, records the current
 * time as last viewed and clears the unread counts in NotificationPreferences.
 */
package com.alsabex.selfcare.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.prefs.NotificationPreferences;
import com.alsabex.selfcare.ui.bonus.BonusHistoryItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.widget.HomeListView;
import com.alsabex.selfcare.util.ActivityUtils;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * UI for viewing a list of users friends.
 */
public class ReferralListFragment extends BaseFragment {

	public static final String TAG = "aj";
	private ReferralListViewHolder viewHolder;
	private List<BonusHistoryModel> referrals;

	/**
	 * The list must be a Serializable implementation such as ArrayList, or this cast throws
	 * ClassCastException.
	 */
	public static ReferralListFragment newInstance(List<BonusHistoryModel> referrals) {
		ReferralListFragment fragment = new ReferralListFragment();
		Bundle args = new Bundle();
		args.putSerializable("referral_list", (Serializable) referrals);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final String getFragmentTag() {
		return TAG;
	}

	@Override
	public final String getScreenTitle() {
		return getString(R.string.screen_referral_list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.referral_list_full_fragment, container, false);
		viewHolder = new ReferralListViewHolder(rootView);

		loadReferrals();
		return viewHolder.rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void loadReferrals() {
		if(getArguments() != null) {
			referrals = (List<BonusHistoryModel>) getArguments().getSerializable("referral_list");
		}
		showReferrals(referrals);
	}

	@Override
	public void onResume() {
		// Rebuilds the adapter from the arguments on every resume, on top of the build done in
		// onCreateView.
		super.onResume();
		loadReferrals();
	}

	@Override
	public void onPause() {
		super.onPause();
		markReferralsSeen();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		markReferralsSeen();
	}

	/**
	 * Stores the current time in milliseconds as last viewed for both the referral history and the
	 * overall bonus history, and sets both unread counts to zero. It runs on pause and again when
	 * the view is destroyed; each call just overwrites the values with a newer time.
	 */
	private static void markReferralsSeen() {
		long lastViewed = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
		NotificationPreferences.getInstance().setBonusHistoryReferralsLastViewed(lastViewed);
		NotificationPreferences.getInstance().setBonusHistoryLastViewed(lastViewed);
		
		NotificationPreferences.getInstance().setBonusHistoryReferralsUnreadCount(0);
		NotificationPreferences.getInstance().setBonusHistoryUnreadCount(0);
	}
	
	/**
	 * Does nothing when the list is null or the activity is gone, which leaves the list view
	 * without an adapter. Otherwise it sets the adapter and fits the list height to its rows.
	 */
	private void showReferrals(List<BonusHistoryModel> friends) {
		FragmentActivity activity = getActivity();
		if (friends == null || ActivityUtils.isActivityFinishedOrNull(getActivity()))
			return;

		ReferralAdapter adapter = new ReferralAdapter(activity, referrals);
		viewHolder.referralListView.setAdapter(adapter);
		ViewUtils.fitListViewHeightNoPadding(viewHolder.referralListView);
		return;
	}


	final class ReferralAdapter extends DashboardListAdapter {

		/**
		 * Sorts the given list in place by BonusHistoryModel's natural order and adds one
		 * BonusHistoryItem per entry; a null or empty list gives an empty adapter.
		 */
		private ReferralAdapter(Context context, List<BonusHistoryModel> referrals) {
			super(context);
			if(!GeneralUtils.isListEmpty(referrals)) {
				Collections.sort(referrals);
				for(int i = 0, size = referrals.size(); i < size; i++) {
					addItem(new BonusHistoryItem(context, referrals.get(i), true));
				}
			}
		}
	}

	@Override
	public final String getAnalyticsName() {
		return "Leaderboard Full";
	}

	public final class ReferralListViewHolder {

		final View rootView;
		final HomeListView referralListView;

		public ReferralListViewHolder(View view) {
			rootView = view;
			referralListView = (HomeListView) view.findViewById(R.id.referral_list);
		}
	}
}
