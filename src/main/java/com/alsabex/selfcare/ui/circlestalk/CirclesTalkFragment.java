/*
 * Shows the talk app's cards in a list that is built from the first successful data. onStart
 * registers talkListener with the session service on the fragment's handler and onStop removes it,
 * so data is only taken while started. onStart then calls onDismissed to request data.
 * talkListener creates CirclesTalkSectionList once per view and afterwards only updates its
 * headers, while failures go to showError.
 */
package com.alsabex.selfcare.ui.circlestalk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.model.CirclesTalkDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.fragment.BaseFragment;

/**
 * The Circles Talk screen (menu and other-usage card, screen 1006): the cards of
 * CirclesTalkSectionList filled from the talk app's usage, add-ons and top-ups; a closed subscribe
 * or top-up dialog loads them again.
 */
public class CirclesTalkFragment extends BaseFragment implements CommonActionDialog.ActionListener {

    public static final String TAG = CirclesTalkFragment.class.getSimpleName();

    private DashboardViews views;
    /**
     * Null until the first successful data for the current view; onCreateView clears it because
     * the list is bound to that view's listView.
     */
    private CirclesTalkSectionList sectionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        // A new view (e.g. Back from a later page) gets its list built again.
        sectionList = null;
        // Pull-to-refresh is off; data is requested on start and from onDismissed instead.
        views.refreshLayout.setEnabled(false);
        return views.root;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return AmApplication.getInstance().getString(R.string.screen_circles_talk);
    }

    @Override
    public void onStart() {
        super.onStart();
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .addAccountListener(talkListener, handler);
        // The progress state shows only until the first data arrives, so a later start keeps the
        // cards on screen while new data loads.
        if (!isDataLoaded()) {
            views.showProgress(false);
        }
        // Reuses the dialog-closed path so that every start requests data as well.
        onDismissed();
    }

    @Override
    public void onStop() {
        super.onStop();
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .removeAccountListener(talkListener);
    }

    @Override
    public void onDismissed() {
        AmApplication.getControllerService().getControllers().getAccountController().onSelect();
    }

    /** The first data builds the cards; later data updates them. */
    private final ScreenView talkListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showData(InternalOperationResult result, CirclesTalkDataModel model) {
            // A failed result and a null model both end in showError, leaving any list already
            // built untouched.
            if (result.success && model != null) {
                if (sectionList == null) {
                    sectionList = new CirclesTalkSectionList(getActivity(), model, CirclesTalkFragment.this);
                    sectionList.setListView(views.listView);
                    views.listView.setAdapter(new ArrayAdapter<String>(getActivity(), 0));
                }
                // Runs right after creation too, so a new list gets its header values the same way
                // as later updates.
                sectionList.updateHeaders(model);
                setDataLoaded(true);
                views.hideAllStates();
            } else {
                showError(result);
            }
        }
    };
}
