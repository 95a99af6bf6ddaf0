/*
 * While started, profileListener is registered for account answers, and each start asks the
 * account controller to refresh the account. The first successful answer for a view builds a
 * ProfileCardList on the list view; every answer, the first included, then updates the cards'
 * headers. The card list receives pageFactory, which opens edit pages with the profile attached,
 * and this fragment as its PortNumberListener, which opens the port-in page. Navigation goes
 * through the host's MenuCallbacks and does nothing for a host without them.
 */
package com.alsabex.selfcare.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.model.ProfileDataModel;
import com.alsabex.selfcare.noncircles.ui.fragment.ProfileEditFragment;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.profile.PortNumberCard;
import com.alsabex.selfcare.ui.profile.ProfileCardList;

/**
 * The profile screen: the profile cards (personal details, billing address, credit card) of
 * ProfileCardList, filled from the loaded profile. The cards' edit actions open the edit pages
 * 2004-2006 and the port-in page 2009 through the host's MenuCallbacks.
 */
public class ProfileFragment extends BaseFragment implements PortNumberCard.PortNumberListener {

    public static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Opens an edit page of the profile: 2004 credit card, 2005 billing address, 2006 personal
     * details.
     */
    public interface ProfilePageFactory {
        void createPage(int pageId, UserProfileModel profile, boolean clearAll, Bundle args);
    }

    private DashboardViews views;
    private ProfileCardList cardList;

    /**
     * The caller's bundle is copied, never changed. The profile goes in under both the address and
     * the profile edit keys so whichever edit page opens finds it; a null profile navigates with
     * the arguments alone.
     */
    private final ProfilePageFactory pageFactory = new ProfilePageFactory() {
        @Override
        public void createPage(int pageId, UserProfileModel profile, boolean clearAll, Bundle args) {
            Bundle params = args != null ? new Bundle(args) : new Bundle();
            if (profile != null) {
                params.putSerializable(AddressEditFragment.KEY_PROFILE, profile);
                params.putSerializable(ProfileEditFragment.Companion.getProfileModelKey(), profile);
            }
            if (getActivity() instanceof MenuFragment.MenuCallbacks) {
                ((MenuFragment.MenuCallbacks) getActivity()).navigateTo(pageId, clearAll, params);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        // Pull to refresh is off; the refresh comes from onStart instead.
        views.refreshLayout.setEnabled(false);
        // A new view (e.g. Back from an edit page) gets its cards built again on its own list.
        cardList = null;
        return views.root;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        super.onStart();
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .addAccountListener(profileListener, handler);
        // The progress state shows only before the first data; later starts keep the current cards
        // on screen while the refresh runs.
        if (!isDataLoaded()) {
            views.showProgress(false);
        }
        // The account is refreshed on every start, e.g. when returning from an edit page, so the
        // cards show saved changes.
        AmApplication.getControllerService().getControllers().getAccountController().refreshAccount();
    }

    @Override
    public void onStop() {
        super.onStop();
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .removeAccountListener(profileListener);
    }

    @Override
    public PortInFragment openPortIn(boolean clearAll) {
        if (getActivity() instanceof MenuFragment.MenuCallbacks) {
            // Returns the page only when the host opened a PortInFragment; otherwise, including a
            // host without MenuCallbacks, the result is null.
            BaseFragment page = ((MenuFragment.MenuCallbacks) getActivity()).navigateTo(2009, clearAll);
            if (page instanceof PortInFragment) {
                return (PortInFragment) page;
            }
        }
        return null;
    }

    /** The first profile builds the cards; later ones update them. */
    private ScreenView profileListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showData(InternalOperationResult result, ProfileDataModel model) {
            if (result.success && model != null) {
                // The cards are built once per view, because onCreateView clears cardList.
                if (cardList == null) {
                    cardList = new ProfileCardList(getActivity(), model, pageFactory, ProfileFragment.this);
                    cardList.setListView(views.listView);
                    views.listView.setAdapter(new ArrayAdapter<String>(getActivity(), 0));
                }
                cardList.updateHeaders(model);
                setDataLoaded(true);
                // Hides the progress and error states once cards are on screen.
                views.hideAllStates();
            } else {
                // A failed answer or a null model shows the error.
                showError(result);
            }
        }
    };
}
