/*
 * Drives one fingerprint scan and its feedback on an icon and a hint text, and reports success to
 * an AuthCallback. startListening begins a cancellable scan; stopListening cancels it and sets
 * paused so later help messages are dropped. Help, error and failure callbacks show a red error
 * message, which a shared runnable resets to the hint after 1600 ms. Success cancels that reset,
 * shows green success text and calls back 1300 ms later.
 */
package com.alsabex.selfcare.ui.dialog.touchid;

import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;

public final class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {

    final ImageView icon;
    final TextView hintView;
    final FingerprintManagerCompat fingerprintManager;
    final AuthCallback callback;
    CancellationSignal cancellationSignal;
    boolean paused;

    FingerprintHelper(FingerprintManagerCompat fingerprintManager,
                              ImageView icon, TextView hintView, AuthCallback callback) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.hintView = hintView;
        this.callback = callback;
    }

    // Starts a fingerprint scan when the hardware is present and a fingerprint is enrolled
    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        // Without hardware or an enrolled fingerprint no scan starts and no callback fires, so the
        // icon keeps its previous image.
        if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
            // Each scan gets a fresh signal, because a cancelled signal stays cancelled. paused is
            // cleared so help messages show again.
            cancellationSignal = new CancellationSignal();
            paused = false;
            // Flags 0 and a null handler; results arrive through the callbacks this object
            // overrides.
            fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, this, null);
            icon.setImageResource(R.drawable.ic_fp_40px);
        }
    }

    // Cancels a running scan and marks it as paused
    public void stopListening() {
        // Calling this twice, or before startListening, does nothing, since the signal is cleared
        // after cancelling.
        if (cancellationSignal != null) {
            paused = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    // Shows the message unless the scan was cancelled by stopListening()
    @Override
    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            if (!paused) {
                showMessage(helpString);
                icon.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 1600);
            }
    }

    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Unlike help messages, errors are shown regardless of paused.
            showMessage(errString);
    }

    // Fingerprint was read but not recognized
    @Override
    public final void onAuthenticationFailed() {
        CharSequence message = icon.getResources().getString(R.string.fingerprint_not_recognized);
        showMessage(message);
    }

    // Fingerprint was recognized
    @Override
    public final void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // Drops any pending reset, so an earlier message's 1600 ms timer cannot replace the
        // success state with the hint.
        hintView.removeCallbacks(resetHintRunnable);
        icon.setImageResource(R.drawable.ic_fingerprint_success);
        hintView.setTextColor(ContextCompat.getColor(AmApplication.getAppContext(), R.color.green));
        hintView.setText(hintView.getResources().getString(R.string.fingerprint_success));
        // The 1300 ms pause keeps the success state visible before the callback runs.
        icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onAuthenticated();
            }
        }, 1300);
    }

    private void showMessage(CharSequence message) {
        icon.setImageResource(R.drawable.ic_fingerprint_error);
        hintView.setText(message);
        hintView.setTextColor(ContextCompat.getColor(AmApplication.getAppContext(), R.color.red));
        // Removing before reposting keeps a single pending reset, so the hint returns 1600 ms
        // after the latest message, not the first.
        hintView.removeCallbacks(resetHintRunnable);
        hintView.postDelayed(resetHintRunnable, 1600);
    }

    /**
     * Reads hintView and icon only when it runs, which is after the constructor has assigned them.
     */
    Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            hintView.setTextColor(ContextCompat.getColor(AmApplication.getAppContext(), R.color.colorEditTextHint));
            hintView.setText(hintView.getResources().getString(R.string.fingerprint_hint));
            icon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    /**
     * Only wraps a FingerprintManagerCompat, exposing it through a package-visible field.
     */
    public static final class CryptoHolder {
        final FingerprintManagerCompat compat;

        public CryptoHolder(FingerprintManagerCompat compat) {
            this.compat = compat;
        }
    }

    public interface AuthCallback {

        void onAuthenticated();
    }
}
