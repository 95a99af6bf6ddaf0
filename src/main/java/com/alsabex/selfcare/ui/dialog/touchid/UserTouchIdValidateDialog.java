package com.alsabex.selfcare.ui.dialog.touchid;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.discover.R;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Activity dialog that gates an action behind a fingerprint scan; it reads its title, subtitle and
 * success callback from the Launcher that last launched it.
 */
public class UserTouchIdValidateDialog extends BaseDialog implements FingerprintHelper.AuthCallback {
    private static final String TAG = "UserTouchIdValidateDialog";
    private UserTouchIdValidateDialog.ViewHolder viewHolder;
    /**
     * Captured once at construction from the static Launcher.instance, so it reflects whichever
     * show() ran most recently before this dialog was created, or an empty Launcher if none did.
     */
    private Launcher host = Launcher.instance != null ? Launcher.instance : new Launcher();
    private FingerprintHelper helper;

    FingerprintManagerCompat fingerprintCompat;
    KeyguardManager keyguardManager;
    KeyStore keyStore;
    KeyGenerator keyGenerator;
    Cipher cipher;
    SharedPreferences preferences;
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    private  FingerprintHelper.CryptoHolder fingerprintManagerHolder;

    /**
     * Set only after every crypto object is built, the key is generated and the CryptoObject
     * exists; onResume and onPause do nothing while it is false.
     */
    private boolean ready;
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewHolder = new UserTouchIdValidateDialog.ViewHolder(findViewById(android.R.id.content));

        viewHolder.passcodeLink.setOnClickListener(v -> {
            // The passcode dialog is posted with a 400 ms delay and this activity finishes right
            // away, so the two dialogs do not overlap.
            handler.postDelayed(dismissRunnable, 400);
            finish();
        });

        fingerprintCompat = FingerprintManagerCompat.from(this);

        // Set up the KeyStore and KeyGenerator
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Each early return below leaves ready false, so the dialog stays open with no scan
        // running; NoClassDefFoundError covers devices whose platform lacks these keystore
        // classes.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (NoClassDefFoundError | KeyStoreException e) {
            e.printStackTrace();
            return;
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoClassDefFoundError | NoSuchAlgorithmException
                | NoSuchProviderException e) {
            e.printStackTrace();
            return;
        }
        // Set up the cipher
        try {
            // The transformation must match the block mode and padding that createKey() fixes on
            // the key, here CBC with PKCS7, or the cipher init will be rejected.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
                    + "/" + KeyProperties.BLOCK_MODE_CBC
                    + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoClassDefFoundError | NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            e.printStackTrace();
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (fingerprintCompat != null && keyguardManager != null && keyStore != null && keyGenerator != null && cipher != null) {
            keyguardManager.isKeyguardSecure();

            // With no enrolled fingerprints the user only sees a toast, and ready stays false.
            if (!fingerprintCompat.hasEnrolledFingerprints()) {
                // This happens when no fingerprints are registered.
                Toast.makeText(this,
                        "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint",
                        Toast.LENGTH_LONG).show();
                return;
            }

            fingerprintManagerHolder = new FingerprintHelper.CryptoHolder(fingerprintCompat);

            helper = new FingerprintHelper(fingerprintManagerHolder.compat, viewHolder.touchIcon, viewHolder.statusText, this);

            // The key is generated again on every creation under the same alias, replacing any
            // earlier key stored as DEFAULT_KEY_NAME.
            if (!createKey()) {
                return;
            }
            // The CryptoObject wraps the cipher before init; this works because it holds the same
            // Cipher instance that initCipher() then initializes.
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);

            if (initCipher()) {
                preferences.getBoolean("use_fingerprint_to_authenticate_key", true);
                // ready is set only when initCipher() succeeds, so a scan never starts with an
                // uninitialized cipher.
                ready = true;
            }

        } else {
            AppLogger.logDebug(TAG, "FAILED: Not able to init member variable");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!ready) {
            return;
        }
        helper.startListening(cryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!ready) {
            return;
        }
        helper.stopListening();
    }

    /**
     * Initialize the {@link Cipher} instance with the created key in the {@link #createKey()}
     * method.
     *
     * @return {@code true} if initialization is successful, {@code false} otherwise.
     */
    private boolean initCipher() {
        try {
            // load(null) is required before any read from AndroidKeyStore; the key has no
            // password, so null is passed.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME,
                    null);
            // Because the key requires user authentication, this init only yields a cipher usable
            // for doFinal after a successful fingerprint scan.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static final String DEFAULT_KEY_NAME = "my_key";
    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     *
     * @return true if the key was created, false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean createKey() {
        try {
            // The key store is loaded before generation; with AndroidKeyStore the generated key is
            // stored under the alias given in the spec.
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            keyGenerator.init(new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
            return true;
        } catch (NoSuchMethodError | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException | CertificateException
                | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.user_touch_validate_dialog_layout;
    }

    @Override
    public final boolean isCancelable() {
        // Back cannot close the dialog; the user leaves through a successful scan or the passcode
        // link.
        return false;
    }

    @Override
    public final String getDialogTitle() {
        // An empty or null host title falls back to the default string resource; getSubtitle does
        // the same.
        if (!TextUtils.isEmpty(host.title)) {
            return host.title;
        } else {
            return getString(R.string.validate_user_dialog_title);
        }
    }

    @Override
    public final String getDialogSubtitle() {
        if (!TextUtils.isEmpty(host.subtitle)) {
            return host.subtitle;
        } else {
            return  getString(R.string.security_option_touchid_subtitle);
        }
    }

    @Override
    public final void onAuthenticated() {
        // Called by FingerprintHelper once the fingerprint has been recognized.
        try {
            // This encrypt proves the fingerprint-authorized key is usable; the ciphertext is
            // discarded and a failure is only logged, so successAction still runs.
            cipher.doFinal("Very secret message".getBytes());
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            AppLogger.logError(TAG, "Failed to encrypt the data with the generated key."
                    + e.getMessage());
        }

        if (host.successAction != null) {
            // The 300 ms delay lets this activity finish before the callback acts.
            handler.postDelayed(host.successAction, 300);
        }
        finish();

    }

    /**
     * Shows the passcode dialog and passes the same successAction callback, so success by either
     * path runs it.
     */
    Runnable dismissRunnable = () -> {
        AppDialogs.showPasscodeValidation(host.successAction);
    };

    public static final class Launcher extends BaseDialogLauncher {
        public static Launcher instance;
        @Override
        public final void show(Context context) {
            // The static instance is how the dialog reads this launcher's fields; a later launch
            // overwrites it.
            instance = this;
            Intent intent = new Intent(context, UserTouchIdValidateDialog.class);
            // NEW_TASK is set so launching from a non-activity context does not throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    final class ViewHolder {

        final View rootView;
        final ImageView touchIcon;
        final TextView passcodeLink;
        final TextView statusText;
        final ProgressBar progressBar;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.touchIcon = this.rootView.findViewById(R.id.touch_input_view);
            this.passcodeLink = this.rootView.findViewById(R.id.use_passcode_view);
            this.statusText = this.rootView.findViewById(R.id.dialog_action_status);
            this.progressBar = this.rootView.findViewById(R.id.dialog_progress);
        }
    }
}
