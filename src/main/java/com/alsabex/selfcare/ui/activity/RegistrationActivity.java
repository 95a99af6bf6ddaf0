/*
 * Runs the registration flow by switching among five fragments registered by tag, starting at the
 * registration form. The fragments report back through the listener interfaces implemented here.
 * Completed registration leads to PIN verification, auto verification leads to the guided tour,
 * and a non-circles user sees the SIM inactive screen. Finishing registration or the tour starts a
 * dashboard and closes this activity, while a retry request just closes it.
 */
package com.alsabex.selfcare.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsabex.discover.R;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.receiver.ReceiverRegistry;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.settings.SystemSettings;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity;
import com.alsabex.selfcare.ui.fragment.GuidedTourFragment;
import com.alsabex.selfcare.ui.fragment.intro.AutoRegistrationFragment;
import com.alsabex.selfcare.ui.fragment.intro.PinVerificationFragment;
import com.alsabex.selfcare.ui.fragment.intro.RegistrationFragment;
import com.alsabex.selfcare.ui.fragment.intro.SimInactiveFragment;

public class RegistrationActivity extends MultipleFragmentActivity implements PinVerificationFragment.PinCallback, AutoRegistrationFragment.ViewFinder, AutoRegistrationFragment.AutoRegistrationListener, RegistrationFragment.RegistrationListener, GuidedTourFragment.OnGuidedTourListener {

    /**
     * Gates the debug log lines below, so their log strings are not even built when logging is
     * off.
     */
    private static final boolean DEBUG = ServerConfig.loggingEnabled;
    private SystemSettings userPreferences;
    private View logoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logoView = findViewById(R.id.logo);
        // The logo starts transparent so that the fade-in, delayed by 200 ms, is visible from the
        // first frame.
        logoView.setAlpha(0);
        logoView.animate().setStartDelay(200).alpha(1.0f);
    }

    @Override
    protected final String getInitialTag() {
        userPreferences = new SystemSettings(getApplicationContext());
        // Every screen of the flow is registered up front under its tag, and the later callbacks
        // switch between them only by these tags.
        addFragment("fragment_auto_registration_tag", new AutoRegistrationFragment());
        addFragment("fragment_registration_tag", new RegistrationFragment());
        addFragment("fragment_authorisation_tag", new PinVerificationFragment());
        addFragment("fragment_sim_inactive_tag", new SimInactiveFragment());
        addFragment("fragment_intro_tag", new GuidedTourFragment());
        // Registration is the first fragment shown; the others are registered for later
        // switching by tag.
        return "fragment_registration_tag";
    }



    @Override
    public final void onAutoVerificationComplete() {
        if (DEBUG) {
            AppLogger.logDebug("RegistrationActivity", "onDeactivationDone");
        }
        try {
            // The pop happens immediately, before the tour is shown. Any exception, for example
            // from popping after state was saved, is swallowed, and the tour is shown anyway.
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            // ignored
        }
        // The intro tag holds the guided tour added in getInitialTag.
        showFragmentWithoutHistory("fragment_intro_tag", true);
    }

    @Override
    public final void onRegistrationComplete() {
        if (DEBUG) {
            AppLogger.logDebug("RegistrationActivity", "onVerificationFinished: userPreferences=" + new CredentialsPreferences(getApplicationContext()));
        }
        ReceiverRegistry.getInstance().reset();
        logoView.animate().setStartDelay(200).alpha(0);
        // The dashboard is chosen from the shared credentials instance: the non-circles dashboard
        // for non-circles users, the regular one otherwise.
        startActivity(CredentialsPreferences.getInstance().isNonCircles() ?
                new Intent(RegistrationActivity.this, NCLDashBoardActivity.class) :
                new Intent(RegistrationActivity.this, DashBoardActivity.class));
                finish();
    }


    @Override
    public final void onRetryRequested() {
        // A retry closes registration entirely instead of showing another fragment.
        finish();
    }

    @Override
    public final void onRegistrationDone() {
		if (DEBUG) {
		AppLogger.logDebug("RegistrationActivity", "onRegistrationFinished: userPreferences=" + new CredentialsPreferences(getApplicationContext()));
		}
		ReceiverRegistry.getInstance().reset();
		Bundle bundle = new Bundle();
		bundle.putString("pin_code", "");
		CredentialsPreferences credentialsPreferences = new CredentialsPreferences(getApplicationContext());
		// The tip embeds the full number as "+", the country code, a space and the number; for
		// example, country code 44 and number 123456 give "+44 123456" inside the
		// registration_pin_code_tips format.
		bundle.putString("pin_code_tip_with_phone_number",
				String.format(getString(R.string.registration_pin_code_tips), "+" + credentialsPreferences.getCountryCode() + " " + credentialsPreferences.getPhoneNumber()));
		// Unlike the other switches, this one goes through showFragment with arguments, so the PIN
		// screen receives the bundle.
		showFragment("fragment_authorisation_tag", bundle);
	
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.activity_registration;
    }

    @Override
    public final void onNonCirclesUser() {
        if (DEBUG) {
            AppLogger.logDebug("RegistrationActivity", "onSIMCardInactive: start showing SIM Inactive fragment");
        }
        showFragmentWithoutHistory("fragment_sim_inactive_tag", false);
    }

    @Override
    public final void onStartClicked() {
        if (DEBUG) {
            AppLogger.logDebug("RegistrationActivity", "onGuidedTourFinished: starting dashboard");
        }
        // The guided tour always leads to the regular dashboard, without the non-circles check
        // made in onRegistrationComplete.
        startActivity(new Intent(this, DashBoardActivity.class));
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
