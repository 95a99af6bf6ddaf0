/*
 * Shows a warning screen about the card on file and leads the user on to the card update flow. In
 * onStart it registers switchListener with the session service and asks the account controller to
 * refresh. switchListener.showData then either fades the warning in and stores the switch-related
 * flags in UserPreferences, or shows an error whose retry refreshes again. The validate button
 * takes one of three paths: switch users end the flow through the activity's SimpleCallback; when
 * the card toggle is enabled, a validation dialog runs first; otherwise screen 2003 opens with
 * this fragment's arguments. The two listeners are only set when the host activity implements
 * MenuFragment.MenuCallbacks and SimpleCallback, and the click paths call them without null
 * checks.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.circlesswitch.CirclesSwitchModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.callbacks.SimpleCallback;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.model.ProfileDataModel;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.prefs.SecurityDetails;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.dialog.AppDialogs;

public class CreditCardWarningFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "n";

    private static final boolean DEBUG = ServerConfig.loggingEnabled;
    private DashboardViews baseLayout;
    private WarningViewHolder warningViews;
    private MenuFragment.MenuCallbacks resultListener;
    private SimpleCallback activityListener;

    /**
     * Writes both flags into the given bundle, or into a new one when args is null.
     * UpdateCreditCardFragment reads is_from_warning to choose the activity's own onBackPressed
     * when it leaves.
     */
    public static CreditCardWarningFragment newInstance(boolean mIsComingFromSettings, Bundle args) {
        CreditCardWarningFragment fragment = new CreditCardWarningFragment();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("IS_FROM_SETTINGS", mIsComingFromSettings);
        args.putBoolean("is_from_warning", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handed to AppDialogs.showValidation in onClick; when run, it opens the same update screen as
     * the direct path.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            openUpdateScreen();
        }
    };

    private void openUpdateScreen() {
        // Passes this fragment's own arguments on, so IS_FROM_SETTINGS and is_from_warning reach
        // the next screen unchanged.
        resultListener.navigateTo(2003, false, getArguments());
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public String getScreenTitle() {
        if (UserPreferences.getInstance().hasCreditCard()) {
            return getString(R.string.screen_update_credit_card);
        } else {
            return getString(R.string.screen_add_credit_card);
        }
    }

    @Override
    public String getAnalyticsName() {
        // The flag defaults to false, so the settings name is used only when newInstance was
        // called with true.
        if (getArguments() != null && getArguments().getBoolean("IS_FROM_SETTINGS")) {
            return "Settings - Update Credit Card Warning";
        }
        return "Update Credit Card Warning";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        warningViews = new WarningViewHolder(inflater.inflate(R.layout.fragment_update_credit_card_warning, container, false));
        warningViews.validateButton.setOnClickListener(this);
        warningViews.root.setOnClickListener(this);

        // Starts transparent and gone so that showData can fade it in after a successful refresh;
        // until then the base layout's progress or error state fills the screen.
        warningViews.root.setAlpha(0);
        warningViews.root.setVisibility(View.GONE);

        String creditCardDetails = UserPreferences.getInstance().getCreditCardNumber();
        warningViews.cardNumberLabel.setText(creditCardDetails);
        // Like the title: with a card on file the screen updates it instead of asking for one.
        if (UserPreferences.getInstance().hasCreditCard()) {
            warningViews.messageLabel.setText(R.string.credit_card_update_dialog_subtitle);
            ((TextView) warningViews.validateButton).setText(R.string.screen_update_credit_card);
        }

        // The warning is nested in the shared base layout's contentContainer, with its list and
        // refresh views hidden, so only the warning and the base layout's states appear.
        baseLayout = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        baseLayout.listView.setVisibility(View.GONE);
        baseLayout.refreshLayout.setVisibility(View.GONE);
        baseLayout.contentContainer.addView(warningViews.root);
        return baseLayout.root;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MenuFragment.MenuCallbacks) {
            resultListener = (MenuFragment.MenuCallbacks) activity;
        }
        if (activity instanceof SimpleCallback) {
            activityListener = (SimpleCallback) activity;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before refreshState so the refresh outcome reaches this fragment, and removed
        // again in onStop so a hidden fragment gets no updates.
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(switchListener);
        refreshState();
    }

    @Override
    public void onStop() {
        super.onStop();
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(switchListener);

    }

    /**
     * Asks the account controller to refresh the account; the registered switchListener handles
     * the outcome. Also used as the retry action of the error state.
     */
    private void refreshState() {
        AmApplication.getInstance().getControllerService().getControllers().getAccountController().refreshAccount();
        baseLayout.showProgress(false);

    }

    private ScreenView switchListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showData(InternalOperationResult operResult, ProfileDataModel dataModel) {
            if (operResult.success) {
                baseLayout.hideAllStates();
                warningViews.root.setVisibility(View.VISIBLE);
                warningViews.root.animate().alpha(1).setDuration(400);
                UserPreferences.getInstance().setPlanTerminationDate(dataModel.userProfileModel.mTerminationDate);
                CirclesSwitchModel circlesSwitchModel = dataModel.userProfileModel.mCirclesSwitchModel;
                // Without switch data the stored banner and port-in flags keep their previous
                // values.
                if (circlesSwitchModel != null) {
                    UserPreferences.getInstance().putBoolean("is_portin_banner_available", circlesSwitchModel.portInBannerAvailable);
                    UserPreferences.getInstance().putBoolean("is_upgrade_banner_available", circlesSwitchModel.upgradeBannerAvailable);
                    UserPreferences.getInstance().setUpgradeBannerAvailableUntilMs(circlesSwitchModel.upgradeBannerAvailableUntil);
                    UserPreferences.getInstance().putBoolean("is_portin_pending", circlesSwitchModel.portInPending);
                }

            } else {
                // The listener stays registered while the error shows, so a retry's result comes
                // back to this same showData.
                baseLayout.showError(new DashboardViews.RetryListener() {

                    @Override
                    public void onRetry() {
                        refreshState();
                    }
                }, false, operResult);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the validate button acts; clicks on the root view, which also uses this listener,
        // do nothing.
        if (v == warningViews.validateButton) {
            boolean fingerprintEnabled = new SecurityDetails(AmApplication.getAppContext()).creditCardToggle.isEnabled();
            boolean isCirclesSwitchUser = UserPreferences.getInstance().getBoolean("is_circles_switch_user", false);
            // Switch users skip both validation and the update screen.
            if(isCirclesSwitchUser){
                activityListener.onDone();
                return;
            }
            if (fingerprintEnabled) {
                AppDialogs.showValidation(retryRunnable);
            } else {
                openUpdateScreen();
            }
        }
    }

    /**
     * Looks the views up once from the inflated layout. validateButton is kept as a plain View and
     * cast to TextView only where its text changes.
     */
    final class WarningViewHolder {

        final View root;
        final View validateButton;
        final TextView cardNumberLabel;
        final TextView messageLabel;

        public WarningViewHolder(View root) {
            this.root = root;
            messageLabel = (TextView) root.findViewById(R.id.fragment_update_credit_card_warning_message_label);
            validateButton = root.findViewById(R.id.validate_button);
            cardNumberLabel = (TextView) root.findViewById(R.id.fragment_update_credit_card_warning_card_number_label);
        }


    }
    }
