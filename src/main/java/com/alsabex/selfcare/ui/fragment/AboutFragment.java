/*
 * Runs the About screen: it shows the app version, makes links in the terms and privacy texts
 * tappable, and sends the third-party software entry to the host's menu navigation. The host is
 * kept from onAttach only when the activity implements MenuFragment.MenuCallbacks. With verbose
 * logging, onCreateView registers an empty account listener with the session service, and
 * onDestroy removes it in every build.
 */
package com.alsabex.selfcare.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.core.controller.internal.listeners.ListenerHub;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.account.CredentialsPreferences;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = AboutFragment.class.getCanonicalName();

    private AboutViewHolder views;
    private MenuFragment.MenuCallbacks host;
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the activity is not a MenuCallbacks, host stays null and tapping the third-party text
        // does nothing.
        if (context instanceof MenuFragment.MenuCallbacks) {
            this.host = (MenuFragment.MenuCallbacks) getActivity();
        }
    }
    
    @Override
    public final String getAnalyticsName() {
        // The analytics name depends on the account type stored in CredentialsPreferences.
        if (CredentialsPreferences.getInstance().isNonCircles()) {
            return "Non Subscriber - About";
        }
        return "About";
    }

    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new AboutViewHolder(inflater.inflate(R.layout.fragment_about, container, false));
        
        Context context = views.rootView.getContext();
        // always show the version
        try {
            // Reads this app's own package info. A versionName "3.1" is shown as "v3.1", and any
            // exception leaves the text empty.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionName = "v" + versionName;
            views.versionText.setText(versionName);
        } catch (Exception e) {
            views.versionText.setText("");
        }

        // LinkMovementMethod makes links inside these texts tappable; the link text itself comes
        // from the layout.
        views.termsText.setMovementMethod(LinkMovementMethod.getInstance());
        views.privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        views.thirdPartyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != host) {
                    // The numeric id and the flag are passed to the host unchanged; their meaning
                    // is decided by the host.
                    host.navigateTo(3022, false);
                }
            }
        });

        // Registration happens only in verbose builds, while onDestroy always calls removal.
        if (BuildFlags.verboseLogging) {
            registerListener(true);
        }
        return views.rootView;
    }

    @Override
    public final String getTitle() {
        return AmApplication.getAppContext().getString(R.string.screen_about);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        registerListener(false);
    }

    private void registerListener(boolean register) {
        // The listener is attached to the session service reached through the application's
        // controller service, using the fragment's handler.
        ListenerHub hub = AmApplication.getInstance().getControllerService().getInternalSender().getSessionService();
        if (register) {
            hub.addAccountListener(subscriptionCallback, handler);
        } else {
            hub.removeAccountListener(subscriptionCallback);
        }
    }

    final class AboutViewHolder {

        final View rootView;

        final TextView versionText;
        final View websiteText;
        final TextView termsText;
        final TextView privacyText;
        final TextView thirdPartyText;
        final TextView serverVersionText;

        private AboutViewHolder(View view) {
            rootView = view;

            versionText = (TextView)view.findViewById(R.id.version_text);
            websiteText = view.findViewById(R.id.website_text);
            thirdPartyText = (TextView)view.findViewById(R.id.third_party_software_text);
            termsText = (TextView) view.findViewById(R.id.terms_condition_text);
            privacyText = (TextView)view.findViewById(R.id.privacy_policy_text);
            serverVersionText = (TextView) view.findViewById(R.id.server_version_text);
        }
    }

    /**
     * An adapter with no overrides, so every account callback it receives does nothing.
     */
    private ScreenView subscriptionCallback = new ScreenView.ScreenViewAdapter() {

    };

    @Override
    public final boolean isTrackingEnabled() {
        return false;
    }
}
