/*
 * Shows security settings as two titled sections of switch rows and applies a switch change only
 * after AppDialogs.showValidation runs refreshTask. onItemCheck checks preconditions, stores the
 * row id in pendingOption and returns false; refreshTask then flips the stored toggles for that id
 * and refreshes the adapter. Row ids are 4001 date of birth, 4002 passcode, 4003 touch ID, 4004
 * email, 4005 address, 4006 credit card, 4007 plan update and 4008 boost purchase. The switch
 * states live in SecurityDetails, shared by the rows and refreshTask.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.prefs.SecurityDetails;
import com.alsabex.selfcare.ui.adapter.menu.MenuAdapter;
import com.alsabex.selfcare.ui.adapter.menu.MenuItem2;
import com.alsabex.selfcare.ui.adapter.menu.SwitchMenuItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.settings.SettingCategoryItem;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.GeneralUtils;

public class SecurityOptionsFragment extends BaseFragment implements MenuItem2.ItemClickListener {

    public static final String TAG = "com.alsabex.selfcare.ui.fragment.ap";
    /**
     * Optional; set only when the host implements MenuFragment.MenuCallbacks, so row clicks are
     * ignored otherwise.
     */
    private MenuFragment.MenuCallbacks listener;
    private DashboardViews holder;
    /**
     * Holds the toggle states the rows show; it must be set before the adapter is built, since the
     * section constructors read it.
     */
    private SecurityDetails settingsStore;
    private SecurityAdapter adapter;
    /**
     * Set by SecurityOptionsSection; touchItem stays null when its row is not added, which is why
     * refreshTask checks both for null.
     */
    private SwitchMenuItem dobItem;
    private SwitchMenuItem touchItem;
    /**
     * Id of the row waiting for validation, read by refreshTask; a later check overwrites it.
     */
    private int pendingOption;

    @Override
    public String getTitle() {
        return AmApplication.getInstance().getString(R.string.screen_security_setting);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        holder.refreshLayout.setEnabled(false);
        settingsStore = new SecurityDetails(AmApplication.getInstance());
        // Built after settingsStore because the inner sections read its toggles while being
        // constructed.
        adapter = new SecurityAdapter(getActivity(), this);

        adapter.notifyDataSetChanged();
        holder.listView.setAdapter(adapter);
        return holder.root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MenuFragment.MenuCallbacks) {
            this.listener = (MenuFragment.MenuCallbacks) activity;
        }
    }

    @Override
    public void onItemClick(int id, Bundle bundle) {
        if (listener != null) {
            // Row clicks are forwarded as navigation to the row id.
            listener.navigateTo(id, false);
        }
    }

    /**
     * Every branch returns false, so a tap never flips the switch itself; the change happens later
     * in refreshTask. Touch ID (4003) needs the passcode on, and when
     * GeneralUtils.isConnectedToMobile() is false it may only go from on to off; if it passes, it
     * falls through to the same check as 4001 below.
     */
    @Override
    public boolean onItemCheck(int id, boolean value) {
        // Only the date of birth and touch ID options have preconditions before validation
        if (id != 4001) {
            if (id != 4003) {
                pendingOption = id;
                AppDialogs.showValidation(refreshTask);
                return false;
            }
            // Touch ID requires the passcode to be on. Enabling it also requires an enrolled
            // fingerprint; without one only turning it off is allowed.
            if (!settingsStore.passcodeToggle.isChecked()) {
                showHintDialog(getString(R.string.security_option_touchid_hint_title),
                        getString(R.string.security_option_touchid_hint_message));
                return false;
            }
            if (!GeneralUtils.isConnectedToMobile() && !settingsStore.touchIdToggle.isChecked()) {
                showHintDialog(getString(R.string.security_option_touchid_configure_hint_title),
                        getString(R.string.security_option_touchid_configure_hint_message));
                return false;
            }
        }
        // Both 4001 and 4003 need isIdentityInfo() true and the passcode toggle on; otherwise a
        // hint is shown and pendingOption is left as it was.
        if (!settingsStore.isIdentityInfo() || !settingsStore.passcodeToggle.isChecked()) {
            showHintDialog(getString(R.string.security_option_dob_hint_title),
                    getString(R.string.security_option_dob_hint_message));
            return false;
        }
        pendingOption = id;
        AppDialogs.showValidation(refreshTask);
        return false;
    }

    /**
     * Flips each toggle by reading it and writing its inverse, then redraws all rows; an id with
     * no case only redraws.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            switch (pendingOption) {
                // A passcode change flips both passcode and date of birth. The enable flags use
                // the passcode state before the flip: passcode on to off disables both rows; off
                // to on enables the date of birth row and, when isFullyConnected() is true, the
                // touch ID row.
                case 4002:
                    if (touchItem != null) {
                        touchItem.setEnabled(GeneralUtils.isFullyConnected() && !settingsStore.passcodeToggle.isChecked());
                    }
                    if (dobItem != null) {
                        dobItem.setEnabled(!settingsStore.passcodeToggle.isChecked());
                    }
                    boolean dobEnabled = settingsStore.dateOfBirthToggle.isChecked();
                    settingsStore.dateOfBirthToggle.setChecked(!dobEnabled);
                    boolean passcodeEnabled = settingsStore.passcodeToggle.isChecked();
                    settingsStore.passcodeToggle.setChecked(!passcodeEnabled);
                    break;
                // A date of birth change also flips the passcode. The date of birth row is
                // disabled when its toggle was off before the flip; touch ID is enabled from the
                // passcode state after the flip, so off to on with isFullyConnected() true enables
                // it.
                case 4001:
                    if (dobItem != null && !settingsStore.dateOfBirthToggle.isChecked()) {
                        dobItem.setEnabled(false);
                    }
                    boolean passcodeToggle = settingsStore.passcodeToggle.isChecked();

                    settingsStore.passcodeToggle.setChecked(!passcodeToggle);
                    if (touchItem != null) {
                        boolean touchIdEnabled = GeneralUtils.isFullyConnected() && settingsStore.passcodeToggle.isChecked();
                        touchItem.setEnabled(touchIdEnabled);
                    }
                    boolean dobToggle = settingsStore.dateOfBirthToggle.isChecked();
                    settingsStore.dateOfBirthToggle.setChecked(!dobToggle);
                    break;
                // This and the remaining cases flip only their own toggle.
                case 4003:
                    boolean touchIdToggle = settingsStore.touchIdToggle.isChecked();
                    settingsStore.touchIdToggle.setChecked(!touchIdToggle);
                    break;
                case 4005:
                    boolean addressUpdateToggle = settingsStore.addressUpdateToggle.isChecked();
                    settingsStore.addressUpdateToggle.setChecked(!addressUpdateToggle);
                    break;
                case 4006:
                    boolean creditCardToggle = settingsStore.creditCardToggle.isChecked();
                    settingsStore.creditCardToggle.setChecked(!creditCardToggle);
                    break;
                case 4007:
                    boolean planUpdateToggle = settingsStore.planUpdateToggle.isChecked();
                    settingsStore.planUpdateToggle.setChecked(!planUpdateToggle);
                    break;
                case 4004:
                    boolean emailUpdateToggle = settingsStore.emailUpdateToggle.isChecked();
                    settingsStore.emailUpdateToggle.setChecked(!emailUpdateToggle);
                    break;
                case 4008:
                    boolean boostPurchaseToggle = settingsStore.boostPurchaseToggle.isChecked();
                    settingsStore.boostPurchaseToggle.setChecked(!boostPurchaseToggle);
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Skips the dialog once the activity is gone or finishing.
     */
    private void showHintDialog(String title, String bodyMessage) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHelper.createSimpleDialog(activity, title, bodyMessage).show();
    }

    /**
     * This is the adapter wrapper to provide the list of items to the fragment listview
     */
    public final class SecurityAdapter extends DashboardListAdapter {

        /**
         * Initializes the adapter with the relevant sections
         *
         * @param context the hosting context
         */
        public SecurityAdapter(Context context, MenuItem2.ItemClickListener listener) {
            super(context);
            addItem(new SettingCategoryItem(context, R.string.setting_category_security_options,
                    new SecurityOptionsSection(context, listener)));
            addItem(new SettingCategoryItem(context, R.string.setting_category_security_items,
                    new SecurityItemsSection(context, listener)));
        }
    }

    /**
     * The security items section
     */
    public final class SecurityItemsSection extends MenuAdapter {

        /**
         * The credit card row title depends on whether a credit card is stored, and the plan
         * update row is left out when CredentialsPreferences reports isCirclesZero().
         */
        public SecurityItemsSection(Context context, MenuItem2.ItemClickListener listener) {
            super(context, listener);
            addItem(new SwitchMenuItem(4004, R.string.setting_security_email_title,
                    0, 0, false,
                    settingsStore.emailUpdateToggle));
            addItem(new SwitchMenuItem(4005, R.string.setting_security_address_title,
                    0, 0, false,
                    settingsStore.addressUpdateToggle));

            int creditCardTitleId = UserPreferences.getInstance().hasCreditCard()
                    ? R.string.setting_security_credit_card_title
                    : R.string.setting_security_add_credit_card_title;
            addItem(new SwitchMenuItem(4006, creditCardTitleId,
                    0, 0, false,
                    settingsStore.creditCardToggle));

            addItem(new SwitchMenuItem(4008, R.string.setting_security_boost_title,
                    0, 0, false,
                    settingsStore.boostPurchaseToggle));

            if (!CredentialsPreferences.getInstance().isCirclesZero()) {
                addItem(new SwitchMenuItem(4007, R.string.setting_security_plan_update_title,
                        0, 0, false,
                        settingsStore.planUpdateToggle));
            }
        }
    }

    /**
     * The security options section
     */
    public final class SecurityOptionsSection extends MenuAdapter {

        /**
         * Stores dobItem and touchItem in the fragment as a side effect. The date of birth row is
         * always added; passcode and touch ID only when isIdentityInfo() is true, and touch ID
         * only when GeneralUtils.isConnectedToWifi() is true.
         */
        public SecurityOptionsSection(Context context, MenuItem2.ItemClickListener listener) {
            super(context, listener);
            // Gets the current passcode state as its last argument, as the touch ID row does with
            // hasPasscode.
            dobItem = new SwitchMenuItem(4001, R.string.setting_security_dob_title,
                    R.string.setting_security_dob_subtitle, R.string.setting_security_dob_subtitle, false,
                    settingsStore.dateOfBirthToggle, settingsStore.passcodeToggle.isChecked());
            addItem(dobItem);
            if (settingsStore.isIdentityInfo()) {
                addItem(new SwitchMenuItem(4002, R.string.setting_security_passcode_title,
                        R.string.setting_security_passcode_subtitle, R.string.setting_security_passcode_subtitle, false,
                        settingsStore.passcodeToggle));
                // The touch ID row is only added when the device has fingerprint hardware. A
                // checked touch ID toggle is cleared when no fingerprint is enrolled any more.
                if (GeneralUtils.isConnectedToWifi()) {
                    boolean mobileConnected = GeneralUtils.isConnectedToMobile();
                    if (settingsStore.touchIdToggle.isChecked() && !mobileConnected) {
                        settingsStore.touchIdToggle.setChecked(false);
                    }
                    // Read after the touch ID toggle may have been cleared above, so the row is
                    // built from the updated stored state.
                    boolean hasPasscode = settingsStore.passcodeToggle.isChecked();
                    touchItem =
                            new SwitchMenuItem(4003, R.string.setting_security_touch_title,
                                    R.string.setting_security_touch_subtitle, R.string.setting_security_touch_subtitle, false,
                                    settingsStore.touchIdToggle, hasPasscode);
                    addItem(touchItem);
                }
            }
        }
    }

    @Override
    public String getAnalyticsName() {
        return "Security Options";
    }
}
