/*
 * Shows a screen telling the user the SIM is not activated, with one control that opens an email
 * to customer support; the other overrides give the screen's title, name, tag and menu id.
 */
package com.alsabex.selfcare.ui.fragment.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.ui.fragment.BaseFragment;
import com.alsabex.selfcare.util.GeneralUtils;

public final class SimInactiveFragment extends BaseFragment {
    private static final boolean debug = ServerConfig.loggingEnabled;
    private ViewHolder viewHolder;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.viewHolder = new ViewHolder(layoutInflater.inflate(R.layout.fragment_sim_inactivate, viewGroup, false));
        // The address comes from resources and the subject and body from GeneralUtils, so each tap
        // composes the same support email.
        viewHolder.emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String emailAddress = getString(R.string.customer_support_email);
                GeneralUtils.sendEmail(getActivity(), emailAddress, GeneralUtils.getSupportEmailSubject(), GeneralUtils.getSupportEmailBody());
            }
        });
        return viewHolder.root;
    }

    @Override
    public final String getTitle() {
        return AmApplication.getInstance().getString(R.string.screen_sim_not_activated);
    }

    @Override
    public final boolean onBackPressed() {
        // Back handling is left entirely to BaseFragment.
        return super.onBackPressed();
    }

    @Override
    public final String getScreenName() {
        return "SimCardInActive";
    }

    @Override
    public final String getFragmentTag() {
        return "SimInActivateFragment";
    }

    @Override
    public final int getMenuResId() {
        // 0 is never a valid resource id, so the base class gets no real menu resource for this
        // screen.
        return 0;
    }

    /**
     * Holds the inflated root and the email control, looked up once for each created view.
     */
    final class ViewHolder {
        final View root;
        final TextView emailButton;

        private ViewHolder(View view) {
            root = view;
            emailButton = (TextView) view.findViewById(R.id.email_us);
        }
    }
}
