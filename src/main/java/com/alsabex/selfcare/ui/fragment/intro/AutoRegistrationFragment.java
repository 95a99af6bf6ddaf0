/*
 * Runs an automatic registration screen: while started, it listens for session results and turns
 * them into an error dialog, a plain hide of the connection layout, or a logo animation that ends
 * in a host callback. The host must implement ViewFinder because the logo views live in the
 * activity's layout, not in this fragment's. AutoRegistrationListener is optional and is
 * null-checked at each use. The started flag ties the delayed reveal of the connection layout to
 * the window between onStart and onStop, and onStop removes the same listener object that onStart
 * adds.
 */
package com.alsabex.selfcare.ui.fragment.intro;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback;
import com.alsabex.selfcare.logging.AppLogger;
import android.animation.AnimatorListenerAdapter;
import com.alsabex.selfcare.ui.fragment.BaseFragment;
import com.alsabex.selfcare.util.DialogHelper;

public final class AutoRegistrationFragment extends BaseFragment {

    private static final String TAG = "AutoRegistrationFragment";
    /**
     * ANDing with true leaves the value equal to ServerConfig.loggingEnabled, so debug logging
     * follows that setting alone.
     */
    private static final boolean DEBUG = ServerConfig.loggingEnabled & true;

    /**
     * Null when the host activity does not implement AutoRegistrationListener; every use checks
     * for null first.
     */
    AutoRegistrationListener callback;

    /**
     * Created in onCreateView and replaced each time the layout is inflated again.
     */
    AutoRegistrationViews views;

    /**
     * Holds the latest error dialog so onStop can dismiss it; the field is not cleared after
     * dismissal.
     */
    private AlertDialog dialog;

    /**
     * True from onStart until onStop or until a result is handled; the 1500 ms reveal task in
     * onStart only acts while it is still true.
     */
    private boolean started;

    private ViewFinder viewFinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here matters because AutoRegistrationViews, built later in onCreateView, reads
        // the logo views through viewFinder.
        if (!(activity instanceof ViewFinder)) {
            throw new ClassCastException(activity.toString() + " must implement " + ViewFinder.class.getSimpleName());
        }
        this.viewFinder = (ViewFinder) activity;
        if (activity instanceof AutoRegistrationListener) {
            callback = (AutoRegistrationListener) activity;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        views = new AutoRegistrationViews(inflater.inflate(R.layout.fragment_registration_auto, container, false));
        return views.root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The connection layout stays hidden for the first 1500 ms. If a result arrives or the
        // fragment stops before then, started is false and the delayed task leaves it hidden.
        views.setConnectionVisible(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && started) {
                    views.setConnectionVisible(true);
                }
            }
        }, 1500);
        // Setting this after posting is fine, since the posted task runs no sooner than 1500 ms
        // later.
        started = true;
        // Results come back through handler, the same one that runs the delayed reveal above.
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .addDataListener(registrationCallback, handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning to the screen starts the attempt again.
        // An empty number registers by the SIM's serial.
        AmApplication.getControllerService().getControllers().getRegistrationController()
                .requestRegistration(null, null, "");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps an error dialog from staying on screen after the fragment stops.
        if (dialog != null) {
            dialog.dismiss();
        }
        started = false;
        // Removes the same registrationCallback instance added in onStart, so results stop
        // reaching this fragment while it is stopped.
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .removeDataListener(registrationCallback);
    }

    /**
     * Fades out the connection layout, then drops the logo and its text in from above and fires
     * one host callback when the logo settles. That callback is onAutoVerificationComplete when
     * isVerification is true, otherwise onRegistrationComplete, and only when isSuccess is true.
     */
    private void playSuccessAnimation(final boolean isSuccess, final boolean isVerification) {
        views.connectionLayout.animate()
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The offset starts both views above the container: with a 600 px
                        // container, the logo's y at 200 and a logo height of 100, offset is 600 -
                        // 200 + 200 = 600, so the logo starts at y -400.
                        final float offset = views.logoContainer.getHeight() - views.logo.getY() + views.logo.getHeight() * 2;
                        views.logoText.setTranslationY(-offset);
                        views.logo.setTranslationY(-offset);
                        views.logoText.setVisibility(View.VISIBLE);
                        views.logoContainer.setVisibility(View.VISIBLE);
                        views.logoContainer.animate().alpha(1.0f);
                        // After 1200 ms the text fades out over 600 ms while the logo slides down
                        // by offset over 800 ms, bringing its translation from -offset back to
                        // zero.
                        views.logoContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                views.logoText.animate()
                                        .setInterpolator(new OvershootInterpolator())
                                        .alpha(0.0f)
                                        .setDuration(600L)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                views.logoText.setTranslationY(offset);
                                                views.logoText.setVisibility(View.INVISIBLE);
                                                // A ViewPropertyAnimator keeps its listener for
                                                // later animations on the same view, so it is
                                                // cleared here to stop this end handler from firing
                                                // again.
                                                views.logoText.animate().setListener(null);
                                            }
                                        });
                                views.logo.animate()
                                        .setInterpolator(new OvershootInterpolator())
                                        .yBy(offset)
                                        .setDuration(800L)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Same reset for the logo, done before the host is
                                                // called.
                                                views.logo.animate().setListener(null);
                                                if (isVerification) {
                                                    if (callback != null) {
                                                        callback.onAutoVerificationComplete();
                                                    }
                                                } else {
                                                    if (isSuccess && callback != null) {
                                                        callback.onRegistrationComplete();
                                                    }
                                                }
                                            }
                                        });
                            }
                        }, 1200L);
                    }
                });
    }

    @Override
    public String getTitle() {
        return AmApplication.getInstance().getString(R.string.screen_registration);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    private void handleAutoRegistrationResult(boolean registrationAutoDone, final int errorCode) {
        // A result can arrive after the fragment is detached; with no activity there is nothing to
        // show, so the result is dropped.
        if (getActivity() == null) return;
        if (DEBUG)
            AppLogger.logDebug(TAG, "handleAutoRegistrationResult: registrationAutoDone=" + registrationAutoDone + ", errorCode=" + errorCode);
        // Cleared so the delayed reveal from onStart cannot show the connection layout over the
        // result.
        started = false;
        if (errorCode != 0) {
            // The first Runnable hands the retry decision to the host; the second shows the
            // connection layout again and repeats the registration request that onResume sends.
            dialog = DialogHelper.createErrorDialog(getActivity(), errorCode,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onRetryRequested();
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            views.setConnectionVisible(true);
                            getApplicationController().getControllers().getRegistrationController()
                                    .requestRegistration(null, null, "");
                        }
                    });
            dialog.show();
        } else {
            // An error code of 0 with registrationAutoDone false, as from setCode(0), only hides
            // the connection layout, with no animation and no host callback.
            if (registrationAutoDone) {
                views.setConnectionVisible(false);
                playSuccessAnimation(true, false);
            } else {
                views.setConnectionVisible(false);
            }
        }
    }

    /**
     * start() is handled as a successful registration, and setCode() as a coded outcome.
     */
    private TransportCallback registrationCallback = new TransportCallback.TransportCallbackAdapter() {
        @Override
        public void start() {
            if (DEBUG) AppLogger.logDebug(TAG, "onVerificationSuccess");
            handleAutoRegistrationResult(true, 0);
        }

        @Override
        public void setCode(int errorCode) {
            if (DEBUG) {
                AppLogger.logDebug(TAG, "onVerificationFailed: errorCode=" + errorCode);
            }
            // Codes 2 and 18 skip the error dialog and play the animation as a verification, which
            // ends in onAutoVerificationComplete. Every other code, including 0, goes through
            // handleAutoRegistrationResult.
            if (errorCode != 2 && errorCode != 18) {
                handleAutoRegistrationResult(false, errorCode);
            } else {
                playSuccessAnimation(false, true);
            }
        }
    };

    /**
     * Lets the fragment reach views in the host activity's layout through the activity's own
     * findViewById signature.
     */
    public interface ViewFinder {

        <T extends View> T findViewById(int id);

    }

    public interface AutoRegistrationListener {

        void onRegistrationComplete();

        void onAutoVerificationComplete();

        void onRetryRequested();

    }

    /**
     * Holds views from two places: the connection widgets come from this fragment's inflated
     * layout, and the logo widgets come from the host activity through viewFinder.
     */
    final class AutoRegistrationViews {

        final View root;
        final View connectionLayout;
        private final TextView statusText;
        private final ProgressBar statusProgress;
        final View logoContainer;
        final View logo;
        final TextView logoText;

        private AutoRegistrationViews(View rootView) {
            root = rootView;
            connectionLayout = root.findViewById(R.id.connection_layout);
            statusText = (TextView) root.findViewById(R.id.status_text);
            statusProgress = (ProgressBar) root.findViewById(R.id.status_progress);
            logoContainer = viewFinder.findViewById(R.id.logo_container);
            logo = viewFinder.findViewById(R.id.logo);
            logoText = (TextView) viewFinder.findViewById(R.id.logo_text);
            // The logo container starts transparent; only playSuccessAnimation fades it in.
            if (logoContainer != null) logoContainer.setAlpha(0);
        }

        public void setConnectionVisible(boolean visible) {
            connectionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

}
