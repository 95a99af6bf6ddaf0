/*
 * Collects a phone number for registration, enables Next only for numbers of plausible length, and
 * asks the registration controller to register it once phone-state and contacts permissions are
 * held. Country ISO, country code and number are taken from saved state, otherwise from
 * preferences, then from the network country, then "US". When the view binds, bindPhoneNumber sets
 * the code to 65 and the ISO to SG. doRegistration persists the fields, schedules a progress
 * dialog and sends the request. The outcome returns through registrationCallback, which is
 * registered only between onStart and onStop, into handleRegistrationResult; that method shows
 * dialogs by error code and notifies the host activity's RegistrationListener. Permissions go from
 * a rationale dialog to a system request with code 0, and on denial to a dialog that opens app
 * settings with code 1013; declining either dialog finishes the activity.
 */
package com.alsabex.selfcare.ui.fragment.intro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback;
import com.alsabex.selfcare.core.controller.transport.Result;
import com.alsabex.selfcare.core.controller.transport.TransportLayerException;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dialog.CustomDialog;
import com.alsabex.selfcare.ui.dialog.NonCirclesUserDialog;
import com.alsabex.selfcare.ui.fragment.BaseFragment;
import com.alsabex.selfcare.util.ActivityUtils;
import com.alsabex.selfcare.util.DeviceUtils;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.ViewUtils;

public final class RegistrationFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    static final boolean DEBUG = ServerConfig.loggingEnabled;

    private static final String TAG = "RegistrationFragment";

    /**
     * Implemented by the host activity; onAttach picks it up only when the activity implements it,
     * otherwise no outcome is reported.
     */
    public interface RegistrationListener {
        void onRegistrationDone();
        void onNonCirclesUser();
        void onRegistrationComplete();
    }

    RegistrationViewHolder viewHolder;

    private RegistrationListener listener;
    ProgressDialog progressDialog;
    private MenuItem nextItem;

    /**
     * Shared between the text watcher, bindPhoneNumber, saved state, preferences and the
     * registration request; whichever writer ran last decides what is sent.
     */
    String countryIso;
    String countryCode;
    String phoneNumber;

    private TransportCallback registrationCallback = new TransportCallback.TransportCallbackAdapter() {

        // Success path: the number is cached under login_cached_number, and onCreateView puts that
        // cached number back into the field the next time the view is created.
        @Override
        public void stop() {
            if (DEBUG) AppLogger.logDebug(TAG, "onRegistrationSuccess");

            final CredentialsPreferences prefs = CredentialsPreferences.getInstance();
            prefs.putString("login_cached_number", phoneNumber);

            handleRegistrationResult(true, false, 0, null);
        }


        // Reports the number as already registered, which leads to onRegistrationComplete rather
        // than onRegistrationDone.
        @Override
        public void pause() {
            if (DEBUG) AppLogger.logDebug(TAG, "onVerificationSuccess");

            handleRegistrationResult(false, true, 0, null);
        }

        @Override
        public void resume() {
            if (DEBUG) AppLogger.logDebug(TAG, "onDeactivationSuccess");
        }

        // Passes the error object along, which the 93–95 branch needs for the port-in numbers and
        // the dialog texts.
        @Override
        public void handleResult(int resultCode, Result result) {
            handleRegistrationResult(false, false, resultCode, result.error);
        }

        // Failure without an error object; the 93–95 branch needs one, so it must not receive
        // those codes from here.
        @Override
        public void setDelay(int errorCode) {
            if (DEBUG) AppLogger.logDebug(TAG, "onRegistrationFailed: errorCode=" + errorCode);

            handleRegistrationResult(false, false, errorCode, null);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over preferences so that a re-created fragment keeps the values it had
        // before.
        if (savedInstanceState != null) {
            countryIso = savedInstanceState.getString("country_iso");
            countryCode = savedInstanceState.getString("country_code");
            phoneNumber = savedInstanceState.getString("phone_number");

            if (DEBUG) AppLogger.logDebug(TAG, "onCreate: restore, mIso=" + countryIso);
        }
        else {
            final Context context = AmApplication.getInstance();
            if (context != null) {
                final CredentialsPreferences prefs = new CredentialsPreferences(context);

                countryIso = prefs.getCountryIso();
                countryCode = prefs.getCountryCode();
                phoneNumber = prefs.getPhoneNumber();

                if (DEBUG) AppLogger.logDebug(TAG, "restoreDataFromPreferences: mIso=" + countryIso + ", mCode=" + countryCode + ", mNumber=" + phoneNumber);
            }

            // Falls back to the network country and upper-cases it, so a network value of "sg"
            // becomes "SG".
            if (TextUtils.isEmpty(countryIso)) {
                final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                countryIso = manager.getNetworkCountryIso();
                if (countryIso != null) countryIso = countryIso.toUpperCase();
            }
            // Last fallback; countryIso is never empty after this line.
            if (TextUtils.isEmpty(countryIso)) countryIso = "US";

            if (DEBUG) AppLogger.logDebug(TAG, "onCreate: init, mIso=" + countryIso);
        }

        // Needed for onCreateOptionsMenu to run and supply the Next menu item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Listener stays null when the activity does not implement RegistrationListener, and every
        // outcome callback is then skipped.
        if (activity instanceof RegistrationListener) listener = (RegistrationListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewHolder = new RegistrationViewHolder(inflater.inflate(R.layout.fragment_intro_registration, container, false));

        // title with the highlighted part in bold
        final String highlighted = getString(R.string.registration_title_highlighted);
        final String literal = getString(R.string.registration_title, highlighted);
        // The formatted title must contain the highlighted text. For example, if highlighted is
        // "abc" and the title is "Join abc now", the bold span covers indices 5 to 8.
        final int start = literal.indexOf(highlighted);
        final int end = start + highlighted.length();
        final SpannableString spannable = new SpannableString(literal);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.titleView.setText(spannable);

        // The watcher is added before the setText calls below, so each of them runs onTextChanged,
        // which updates phoneNumber and the Next button state.
        viewHolder.numberEdit.addTextChangedListener(this);
        // Besides filling the field, this sets countryCode to 65 and countryIso to SG, replacing
        // whatever onCreate chose.
        viewHolder.bindPhoneNumber(phoneNumber);

        viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration starts only when both permissions are held; otherwise the rationale
                // dialog is shown instead.
                if(hasPhonePermissions()) {
                doRegistration(phoneNumber);
            }}
        });

        // A number cached by an earlier successful registration replaces the restored one, and its
        // setText runs the watcher again.
        final String cachedPhone = CredentialsPreferences.getInstance().getLoginCachedNumber();
        if (!TextUtils.isEmpty(cachedPhone)) {
            viewHolder.numberEdit.setText(cachedPhone);
        }
    // The result is ignored here; the call only shows the permission prompt as soon as the screen
    // opens.
    hasPhonePermissions();
        return viewHolder.rootView;
    }

    /**
     * Returns true on devices below Marshmallow. On newer devices, missing either permission
     * returns false and opens the rationale dialog as a side effect.
     */
    private boolean hasPhonePermissions() {
        boolean permissionsGranted = true;
        if (DeviceUtils.isMarshmallowOrAbove()) {

            if (ContextCompat.checkSelfPermission(AmApplication.getAppContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(AmApplication.getAppContext(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
                requestPhonePermissions();
            }
        }
        return permissionsGranted;
    }
    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so results are delivered on handler while
        // the screen is visible. Results arriving while stopped are not delivered here.
        AmApplication.getControllerService().getInternalSender().getSessionService().addDataListener(registrationCallback, handler);
    }

    @Override
    public void onStop() {
        super.onStop();

        AmApplication.getControllerService().getInternalSender().getSessionService().removeDataListener(registrationCallback);
        // A dialog left open would outlive the visible screen, and no result can close it once the
        // listener is removed.
        dismissProgress();

        final Context context = getActivity();
        // Persists the current fields so that a later onCreate without saved state reads them back
        // from preferences.
        storeDataToPreferences(context);
    }

    @Override
    public void onArgumentsChanged() {
        super.onArgumentsChanged();

        // bindPhoneNumber resets countryIso to SG, so this argument value only lasts when no view
        // exists yet.
        countryIso = getArgs().getString("country_iso");

        if (viewHolder != null)
        {
            viewHolder.bindPhoneNumber(phoneNumber);
            updateNextButton();
        }

        if (DEBUG) AppLogger.logDebug(TAG, "onParamsChanged: mIso=" + countryIso + ", mCode=" + countryCode + ", mNumber=" + phoneNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1013 is the code used when showPermissionDenied opens the settings screen. On return
        // both permissions are checked again, and the dialog reappears while either is still
        // missing.
        if (requestCode == 1013)    {
            if (ContextCompat.checkSelfPermission(AmApplication.getAppContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(AmApplication.getAppContext(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                showPermissionDenied(getActivity());
            }
        }
        else if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {

            // Country result: the ISO comes from the extra, and then bindPhoneNumber resets it to
            // SG and the code to 65 while refilling the field.
            countryIso = data.getStringExtra("country_iso");

            viewHolder.bindPhoneNumber(phoneNumber);

            updateNextButton();

            if (DEBUG) AppLogger.logDebug(TAG, "onActivityResult: mIso=" + countryIso + ", mCode=" + countryCode + ", mNumber=" + phoneNumber);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    private void requestPhonePermissions() {
        if (DEBUG) AppLogger.logDebug(TAG, "Reading phone number permission has not been granted, requesting now!! ");


        final Activity activity = getActivity();
        // Skips the dialog when there is no live activity to show it in.
        if (ActivityUtils.isActivityFinishedOrNull(activity)) {
            return;
        }

        showPermissionRationale(activity);
    }

    /**
     * Requests the phone state and contacts permissions.
     */
    public static void requestPermissions(final Activity activity) {
        if (ActivityUtils.isActivityFinishedOrNull(activity)) {
            return;
        }

        // Uses request code 0, the same code onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(activity,
                new String[] { android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CONTACTS }, 0);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        AppLogger.logDebug(TAG, "onRequestPermissionsResult");
        // 0 matches the request made from the rationale dialog. Any other code goes to the
        // superclass.
        if (requestCode == 0) {
            AppLogger.logDebug(TAG, "Received response for Phone State permission request.");

            // Nothing more is needed when both are granted; the user then presses Next again to
            // register.
            if (DeviceUtils.areAllPermissionsGranted(grantResults)) {
                return;
            }

            // We do not have the permissions, so prompt user to manually turn on permissions
            AppLogger.logDebug(TAG, "Read Phone State permission was NOT granted.");
            showPermissionDenied(getActivity());

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Yes asks for both permissions through the fragment so that the answer reaches
     * onRequestPermissionsResult; No finishes the activity.
     */
    private void showPermissionRationale(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setCancelable(true);
        builder.setMessage(R.string.read_phone_state_text);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!ActivityUtils.isActivityFinishedOrNull(getActivity())) {
                    RegistrationFragment.this.requestPermissions(new String[] { android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CONTACTS }, 0);
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The screen is not usable without these permissions, so refusing them closes the
                // activity.
                activity.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Yes opens this package's app details settings, and the return is handled in onActivityResult
     * under 1013; No finishes the activity.
     */
    private void showPermissionDenied(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setCancelable(true);
        builder.setMessage(R.string.read_phone_state_disabled);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1013);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activity.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Each edit updates phoneNumber directly, so the field and the value sent on Next stay the
        // same.
        phoneNumber = s.toString();

        updateNextButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field also stops the delayed show in doRegistration: a result that
            // arrives within 500 ms means the dialog is never shown.
            progressDialog = null;
        }
    }

    private void updateNextButton() {
        // Enabled only when the number and country code are non-empty and the number has 8 to 13
        // characters once separators are stripped. For example, "555-123-4567" becomes
        // "5551234567", which has 10 characters and enables the button.
        final String trimmed = PhoneNumberUtils.stripSeparators(phoneNumber);
        viewHolder.nextButton.setEnabled(!TextUtils.isEmpty(phoneNumber)
                && !TextUtils.isEmpty(countryCode)
                && (trimmed.length() > 7) && (trimmed.length() < 14));
        // The bar's OK follows Next's rule.
        if (nextItem != null) {
            nextItem.setEnabled(viewHolder.nextButton.isEnabled());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are the ones onCreate reads back from the saved state.
        outState.putString("country_iso", countryIso);
        outState.putString("country_code", countryCode);
        outState.putString("phone_number", phoneNumber);

        if (DEBUG) AppLogger.logDebug(TAG, "onSaveInstanceState: mIso=" + countryIso + ", mCode=" + countryCode + ", mNumber=" + phoneNumber);
    }

    private void storeDataToPreferences(Context context) {
        // getActivity() can be null in onStop after detach; nothing is stored in that case.
        if (context == null) return;

        final CredentialsPreferences prefs = new CredentialsPreferences(context);

        prefs.putString("country_iso", countryIso);
        prefs.putString("country_code", countryCode);
        prefs.putString("phone_number", phoneNumber);

        if (DEBUG) AppLogger.logDebug(TAG, "storeDataToPreferences: mIso=" + countryIso + ", mCode=" + countryCode + ", mNumber=" + phoneNumber);
    }

    @Override
    public String getTitle() {
        return AmApplication.getInstance().getString(R.string.screen_registration);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_registration_menu;
    }

    @Override
    public boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // The menu item may be built before or after the view, so the state is synced here only
        // when viewHolder exists, because updateNextButton reads it.
        nextItem = menu.findItem(R.id.logo_text);
        if (viewHolder != null) {
            updateNextButton();
        }
        super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logo_text) {
            // Same path as the Next button; the event counts as handled even when the permission
            // dialog appears instead.
            if (hasPhonePermissions()) {
                doRegistration(phoneNumber);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleRegistrationResult(boolean isRegistrationDone, boolean alreadyRegistered, final int errorCode, final TransportLayerException error) {
        // A result that arrives after detach is ignored, because the dialogs and strings below
        // need an activity.
        if (getActivity() == null) return;

        if (DEBUG) AppLogger.logDebug(TAG, "handleRegistrationResult: registrationDone=" + isRegistrationDone + ", alreadyRegistered=" + alreadyRegistered + ", errorCode=" + errorCode);

        // Any delivered result ends the wait, whether it is a success or an error.
        dismissProgress();

        // Code 67 stores the number as "+" + code + number, for example "+6591234567", and hands
        // off to onNonCirclesUser.
        if (errorCode == 67) {
            CredentialsPreferences mCredentialsPreferences = new CredentialsPreferences(getContext());
            mCredentialsPreferences.putString("normalized_phone_number", "+" + countryCode + phoneNumber);
            if (listener != null) listener.onNonCirclesUser();
        } else if (errorCode == 69) {

            // event: Registration | Registration Number Invalid
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(countryCode)) {
                // Tracked only when both parts are present, so the event never carries a bare "+".
                final String phoneNumberForAnalytics = "+" + countryCode + phoneNumber;
                AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("registrationFailure", "Registration", "Registration Number Invalid", phoneNumberForAnalytics, 0);
            }

            final Activity activity = getActivity();
            // Notify user phone number is invalid
            if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                final NonCirclesUserDialog.NonCirclesUserDialogState dialogState = new NonCirclesUserDialog.NonCirclesUserDialogState();
                dialogState.dialogTitle = getString(R.string.register);
                dialogState.dialogBody = getString(R.string.non_circle_user_tips);
                dialogState.show(activity);
            }
        } else if (errorCode == 93 || errorCode == 94 || errorCode == 95) {
            // Shown only while the activity and fragment are active. Its secondary action puts a
            // port-in number into the field and retries the registration.
            if (ActivityUtils.isActivityAndFragmentActive(getActivity(), this)) {
                final CustomDialog.CustomDialogState dialogState = new CustomDialog.CustomDialogState();
                dialogState.setSecondaryAction(new Runnable() {
                    @Override
                    public void run() {

                        // Code 95 always retries with portinNumber. For 93 and 94, when inputType
                        // is "portin" the retry uses tempNumber.
                        if (errorCode == 95) {
                            phoneNumber = error.errorData.portinNumber;
                            viewHolder.numberEdit.setText(phoneNumber);
                        } else if (errorCode == 93 || errorCode == 94) {
                            // The alternate number is the other one of the port-in pair.
                            phoneNumber = "portin".equals(error.errorData.inputType) ? error.errorData.tempNumber : error.errorData.portinNumber;
                            viewHolder.numberEdit.setText(phoneNumber);
                        }

                        // Registers again right away with the chosen number, without checking
                        // permissions again.
                        doRegistration(phoneNumber);
                    }
                });
                dialogState.buttonsEnabled = true;

                dialogState.title = getString(R.string.login_portin_error_dialog_positive_button);
                dialogState.body = getString(R.string.login_portin_error_dialog_secondary_button);
                dialogState.centerText = true;
                dialogState.backgroundColorRes = R.color.ncl_toolbar_bg_color;
                dialogState.textColorRes = R.color.ncl_textColorPrimary;
                dialogState.dialogTitle = error.errorTitle;
                dialogState.dialogBody = error.errorMessage;
                dialogState.show(getActivity());
            }
        } else if (errorCode != 0) {
            // Any other non-zero code gets a generic dialog; code 0 shows no dialog.
            final Activity activity = getActivity();
            if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                DialogHelper.createErrorDialogForCode(activity, errorCode).show();
            }
        }

        // Outcome callbacks run after the error handling; at most one of them fires, and the
        // success case takes priority.
        if (isRegistrationDone) {
            if (listener != null) listener.onRegistrationDone();
        }
        else if (alreadyRegistered) {
            if (listener != null) listener.onRegistrationComplete();
        }
    }

    private void doRegistration(String number) {

        final Context context = AmApplication.getAppContext();
        // Stores the fields before sending, so that the preferences match the request even if the
        // process dies mid-request.
        storeDataToPreferences(context);

        if (DEBUG) AppLogger.logDebug(TAG, "onOptionsItemSelected: doRegistration, mIso=" + countryIso + ", mCode=" + countryCode + ", mNumber=" + number);


        final Activity activity = getActivity();
        if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
            progressDialog = DialogHelper.registrationProgress(activity);
            // The 500 ms delay keeps a fast result from flashing the dialog; dismissProgress nulls
            // the field so the delayed show is skipped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && progressDialog != null) {
                        progressDialog.show();
                    }
                }
            }, 500);
        }

        final EditText view = viewHolder.numberEdit;
        ViewUtils.hideKeyboard(view);

        // The result comes back through registrationCallback, and only while the fragment is
        // between onStart and onStop.
        AmApplication.getControllerService().getControllers().getRegistrationController().requestRegistration(countryIso, countryCode, number);
    }

    /**
     * Inner class, so bindPhoneNumber writes directly to the fragment's fields.
     */
    final class RegistrationViewHolder {
        final View rootView;
        final TextView titleView;
        private final TextView countryCodeView;
        final EditText numberEdit;
        final TextView nextButton;

        private RegistrationViewHolder(View rootView) {
            this.rootView = rootView;

            titleView = (TextView) rootView.findViewById(R.id.fragment_intro_registration_title);
            countryCodeView = (TextView) rootView.findViewById(R.id.fragment_intro_registration_country_code);
            numberEdit = (EditText) rootView.findViewById(R.id.fragment_intro_registration_number_edit);
            nextButton = (TextView) rootView.findViewById(R.id.fragment_intro_registration_next_button);

            // The server option view is shown only when verbose logging is enabled.
            if (BuildFlags.verboseLogging) {
                rootView.findViewById(R.id.fragment_intro_registration_server_option_view).setVisibility(View.VISIBLE);
            }
        }

        /**
         * The displayed prefix is always +65. A null number clears the field, and because setText
         * runs the watcher, phoneNumber is then overwritten with the number passed in.
         */
        final void bindPhoneNumber(String number) {
            final String code = "+" + "65";
            countryCodeView.setText(code);

            numberEdit.setText(number != null ? number : "");

            countryCode = "65";
            phoneNumber = number;
            countryIso = "SG";
        }
    }
}
