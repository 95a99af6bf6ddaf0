/*
 * Collects a four-character verification code, typed or delivered by the shared ReceiverRegistry,
 * and sends it to the registration controller, with a 60-second countdown before the resend button
 * appears. submitPin is reached by typing the fourth character, by the next button, by the done
 * menu item and by onCodeReceived. The verifying flag blocks repeat submissions until an error, a
 * re-registration result or onStop clears it. Results arrive through registrationCallback and
 * become an error dialog, a restarted countdown or a success animation. pinCode, pinCodeTip and
 * expiryTime survive recreation through the saved state.
 */
package com.alsabex.selfcare.ui.fragment.intro;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback;
import com.alsabex.selfcare.core.receiver.ReceiverRegistry;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.logging.AppLogger;
import android.animation.AnimatorListenerAdapter;
import com.alsabex.selfcare.ui.fragment.BaseFragment;
import com.alsabex.selfcare.util.ActivityUtils;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Locale;

public final class PinVerificationFragment extends BaseFragment implements TextWatcher,
        View.OnClickListener, ReceiverRegistry.SmsCodeListener {

    private static final String TAG = "AuthFragment";
    private static final boolean DEBUG = ServerConfig.loggingEnabled & true;

    /**
     * Null if the host activity does not implement PinCallback.
     */
    PinCallback callback;

    PinViews views;

    private ProgressDialog progressDialog;

    private MenuItem doneItem;

    private ReceiverRegistry smsReceiver;

    /**
     * Set by submitPin. A successful verification leaves it set, so no further code is sent after
     * success.
     */
    private boolean verifying;

    private String pinCode;

    /**
     * Wall-clock time in ms when the resend button reappears; it is saved across recreation so the
     * countdown resumes instead of restarting.
     */
    private long expiryTime;

    private String pinCodeTip;

    /**
     * Reposts itself every second while time remains. Seconds are truncated: 59,400 ms left shows
     * 00:59, and 999 ms left shows 00:00 while the timer is still visible. Once nothing remains,
     * the resend button replaces the timer and the task stops reposting.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (views == null) {
                return;
            }
            long timer = expiryTime - System.currentTimeMillis();
            if (timer > 0) {
                views.resendButton.setVisibility(View.GONE);
                views.timerText.setVisibility(View.VISIBLE);
                handler.postDelayed(this, 1000);
            } else {
                views.resendButton.setVisibility(View.VISIBLE);
                views.timerText.setVisibility(View.GONE);
            }
            views.timerText.setText(String.format(Locale.US, "00:%02d", timer > 0 ? timer / 1000 : 0));
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved expiry is kept, so requestPinCode(false) only sets up the SMS
        // receiver again; a fresh start also sets a new 60-second expiry.
        if (savedInstanceState != null) {
            pinCode = savedInstanceState.getString("pin_code");
            pinCodeTip = savedInstanceState.getString("pin_code_tip_with_phone_number");
            expiryTime = savedInstanceState.getLong("timer");
            updateDoneEnable();
            requestPinCode(false);
            if (DEBUG) AppLogger.logDebug(TAG, "onCreate: restore, mPinCode=" + maskPin(pinCode));
        } else {
            requestPinCode(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PinCallback) {
            callback = (PinCallback) activity;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        views = new PinViews(inflater.inflate(R.layout.fragment_intro_registration_auth, container, false));
        views.resendButton.setOnClickListener(this);
        views.numberInput.addTextChangedListener(this);
        // The text watcher is added first, so restoring a four-character pin here fires
        // afterTextChanged and submits it at once.
        views.setPin(pinCode);
        views.setTip(pinCodeTip);
        views.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPin();
            }
        });
        return views.root;
    }

    @Override
    public void onArgumentsChanged() {
        super.onArgumentsChanged();
        // Reads the same keys as the saved state bundle. The view is only updated if it exists;
        // otherwise onCreateView picks up the new values.
        pinCode = getArgs().getString("pin_code");
        pinCodeTip = getArgs().getString("pin_code_tip_with_phone_number");
        if (views != null) {
            views.setPin(pinCode);
            views.setTip(pinCodeTip);
        }
        updateDoneEnable();
        if (DEBUG) AppLogger.logDebug(TAG, "onParamsChanged: mPinCode=" + maskPin(pinCode));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG) AppLogger.logDebug(TAG, "onStart: register sms receiver");
        // Restarts the countdown that onStop cancelled; it reads expiryTime, so no time is added.
        handler.post(countdownTask);
        smsReceiver.setListener(this);
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .addDataListener(registrationCallback, handler);
        // Take over a code that arrived while no listener was attached
        String unhandledPin;
        // Clearing pendingCode before delivery keeps the same code from being delivered again on a
        // later onStart; lastCode records it.
        if (!TextUtils.isEmpty(smsReceiver.pendingCode)) {
            unhandledPin = smsReceiver.pendingCode;
            smsReceiver.lastCode = smsReceiver.pendingCode;
            smsReceiver.pendingCode = null;
        } else {
            unhandledPin = null;
        }
        if (!TextUtils.isEmpty(unhandledPin)) {
            if (DEBUG) AppLogger.logDebug(TAG, "onStart: unhandledPin=" + maskPin(unhandledPin));
            onCodeReceived(unhandledPin);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG) AppLogger.logDebug(TAG, "onStop: unregister sms receiver");
        // Reset so a verification started before stopping does not block a new submission when the
        // screen returns.
        verifying = false;
        handler.removeCallbacks(countdownTask);
        smsReceiver.listener = null;
        // The receiver's unregisterTask is posted 20 seconds ahead on the receiver's own handler
        // rather than run now.
        smsReceiver.handler.postDelayed(smsReceiver.unregisterTask, 20000L);
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .removeDataListener(registrationCallback);
        // Dismissing also nulls progressDialog, which stops the delayed show in submitPin from
        // displaying it later.
        dismissProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_intro_registration_auth_resend:
                if (DEBUG) AppLogger.logDebug(TAG, "doReRegistration");
                // Reuses a progress dialog that is already open instead of stacking a second one;
                // handleVerificationResult dismisses it when the re-registration result arrives.
                if (progressDialog == null) {
                    progressDialog = DialogHelper.reRegistrationProgress(getActivity());
                    progressDialog.show();
                }
                ViewUtils.hideKeyboard(views.numberInput);
                AmApplication.getControllerService().getControllers().getRegistrationController().retryRegistration();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The done menu item uses the logo_text id, the same one onCreateOptionsMenu looks up.
            case R.id.logo_text:
                submitPin();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void submitPin() {
        if (DEBUG) AppLogger.logDebug(TAG, "doVerification: mPinCode=" + maskPin(pinCode));
        // Null or empty codes, and calls made while verifying is set, are ignored.
        if (!verifying && !TextUtils.isEmpty(pinCode)) {
            // Closes any open re-registration dialog before the field is replaced by the
            // verification dialog.
            dismissProgress();
            verifying = true;
            progressDialog = DialogHelper.verificationProgress(getActivity());
            // Showing is delayed 500 ms and skipped if a result has already dismissed and nulled
            // the dialog, so fast replies never flash it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && progressDialog != null) {
                        progressDialog.show();
                    }
                }
            }, 500);
            // Attaches this fragment as the SMS listener again, since onStop detaches it.
            smsReceiver.setListener(PinVerificationFragment.this);
            ViewUtils.hideKeyboard(views.numberInput);
            AmApplication.getControllerService().getControllers().getRegistrationController()
                    .doVerification(pinCode);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        doneItem = menu.findItem(R.id.logo_text);
        updateDoneEnable();
        super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCodeReceived(String code) {
        if (DEBUG) AppLogger.logDebug(TAG, "onCodeReceived: code=" + maskPin(code));
        // Setting the text fires afterTextChanged, which submits a four-character code and sets
        // verifying, so the submitPin call below then returns without acting. A code of any other
        // length is submitted only by that call.
        if (views != null) views.setPin(code);
        ReceiverRegistry.getInstance().clearPending();
        pinCode = code;
        submitPin();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String pinCodeFormatted = s.toString();
        if (pinCodeFormatted != null) {
            pinCode = pinCodeFormatted;
            updateDoneEnable();
            if (pinCode.length() == 4) {
                submitPin();
            }
        }
    }

    private void requestPinCode(boolean updateTime) {
        if (updateTime) {
            // Sixty seconds from now; countdownTask compares this against the current time.
            expiryTime = System.currentTimeMillis() + 60000;
        }
        CredentialsPreferences credsPrefs = new CredentialsPreferences(AmApplication.getInstance());
        String callerPrefix = credsPrefs.getRegistrationPinCallerPrefix();
        // The registry is a shared instance, and the caller prefix is set on it on every call,
        // including after recreation.
        smsReceiver = ReceiverRegistry.getInstance();
        smsReceiver.setPhoneNumber(callerPrefix);
        setHasOptionsMenu(true);
    }

    @Override
    public String getTitle() {
        return AmApplication.getInstance().getString(R.string.screen_pin_code);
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
    public boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_verification_menu;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void updateDoneEnable() {
        if (DEBUG) AppLogger.logDebug(TAG, "updateDoneEnable: mPinCode=" + maskPin(pinCode));
        if (doneItem != null) {
            // Separators are removed before the length check: "12 34" strips to "1234" and enables
            // the item, while afterTextChanged counts 5 characters and does not submit it.
            String plainNumber = PhoneNumberUtils.stripSeparators(pinCode);
            doneItem.setEnabled(!TextUtils.isEmpty(plainNumber)
                    && !TextUtils.isEmpty(plainNumber) && plainNumber.length() == 4);
        }
    }

    // Keeps verification codes out of the log output
    private static String maskPin(String pin) {
        // A null pin logs as "null"; any non-empty pin, whatever its length, logs as four
        // asterisks.
        return TextUtils.isEmpty(pin) ? String.valueOf(pin) : "****";
    }

    private void handleVerificationResult(boolean registrationDone, boolean registrationAutoDone, int errorCode) {
        // Results that arrive once the activity is finishing or gone are dropped.
        if (ActivityUtils.isActivityFinishedOrNull(getActivity())) return;
        if (DEBUG)
            AppLogger.logDebug(TAG, "handleVerificationResult: verificationDone=" + registrationDone + ", errorCode=" + errorCode);
        dismissProgress();
        if (errorCode != 0) {
            // Clearing the input fires afterTextChanged with empty text, which empties pinCode and
            // disables the done item without submitting.
            verifying = false;
            views.numberInput.setText("");
            DialogHelper.createErrorDialogForCode(getActivity(), errorCode).show();
            return;
        }
        // Success fades out the resend area, fades in the success area, and calls the host 1500 ms
        // later.
        if (registrationDone) {
            views.resendContainer.animate()
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            views.resendContainer.setVisibility(View.GONE);
                            views.successContainer.setVisibility(View.VISIBLE);
                            views.successContainer.animate().alpha(1.0f);
                            views.registerButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onRegistrationComplete();
                                    }
                                }
                            }, 1500L);
                        }
                    });
        } else if (registrationAutoDone) {
            // A completed re-registration restarts the flow: submissions are allowed again, a new
            // 60-second expiry is set, and the countdown task is posted to hide the resend button.
            verifying = false;
            requestPinCode(true);
            handler.post(countdownTask);
        }
    }

    /**
     * stop() reports a successful re-registration and pause() a successful verification, while
     * setDelay() and setTimeout() both pass a failure code to the same handling.
     */
    private TransportCallback registrationCallback = new TransportCallback.TransportCallbackAdapter() {
        @Override
        public void stop() {
            if (DEBUG) AppLogger.logDebug(TAG, "onReRegistrationSuccess");
            handleVerificationResult(false, true, 0);
        }

        @Override
        public void setDelay(int errorCode) {
            if (DEBUG) {
                AppLogger.logDebug(TAG, "onRegistrationFailed: errorCode=" + errorCode);
            }
            handleVerificationResult(false, false, errorCode);
        }

        @Override
        public void pause() {
            if (DEBUG) AppLogger.logDebug(TAG, "onVerificationSuccess");
            handleVerificationResult(true, false, 0);
        }

        @Override
        public void setTimeout(int errorCode) {
            if (DEBUG) {
                AppLogger.logDebug(TAG, "onVerificationFailed: errorCode=" + errorCode);
            }
            handleVerificationResult(false, false, errorCode);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pin_code", pinCode);
        outState.putString("pin_code_tip_with_phone_number", pinCodeTip);
        // Saved under the keys that onCreate reads back.
        outState.putLong("timer", expiryTime);
        if (DEBUG) AppLogger.logDebug(TAG, "onSaveInstanceState: mPinCode=" + maskPin(pinCode));
    }

    /**
     * Besides finding the views, the constructor sets the starting state: the register button and
     * resend area animate to fully visible and the success area to transparent.
     */
    final class PinViews {

        final View root;
        final View registerButton;
        final View resendContainer;
        final View successContainer;
        final EditText numberInput;
        final TextView timerText;
        final View resendButton;
        private final TextView tipsText;
        final TextView nextButton;

        private PinViews(View rootView) {
            root = rootView;
            registerButton = root.findViewById(R.id.fragment_intro_registration_auth_register);
            resendContainer = root.findViewById(R.id.fragment_intro_registration_auth_resend_container);
            successContainer = root.findViewById(R.id.fragment_intro_registration_auth_success_container);
            numberInput = (EditText) root.findViewById(R.id.fragment_intro_registration_auth_number_edit);
            timerText = (TextView) root.findViewById(R.id.fragment_intro_registration_auth_timer_text);
            resendButton = root.findViewById(R.id.fragment_intro_registration_auth_resend);
            tipsText = (TextView) root.findViewById(R.id.fragment_intro_registration_auth_pin_code_tips);
            nextButton = (TextView) root.findViewById(R.id.fragment_intro_registration_auth_next_button);

            registerButton.animate().alpha(1.0f);
            resendContainer.animate().alpha(1.0f);
            successContainer.animate().alpha(0.0f);
        }

        final void setPin(String pin) {
            numberInput.setText(TextUtils.isEmpty(pin) ? "" : pin);
        }

        final void setTip(String pinCodeTip) {
            // The tip is HTML and is shown with its markup rendered.
            tipsText.setText(Html.fromHtml(pinCodeTip));
        }
    }

    public interface PinCallback {

        void onRegistrationComplete();

    }

}
