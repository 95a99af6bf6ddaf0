/*
 * Displays the account email as one row in a dashboard list and lets the user resend verification.
 * getView inflates or reuses the row, then bindEmail fills in the address and, from the
 * EmailVerification status, picks which of the verified mark, status text and resend button to
 * show. A resend click registers verificationCallback with the session service and asks the
 * account controller to update the profile with the same address. The callback unregisters itself
 * on its first delivery, and only for results marked fromCache shows a success dialog or an error
 * dialog for the result's status. bindData ignores new data, so the row always reflects the
 * profile passed to the constructor.
 */
package com.alsabex.selfcare.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.EmailModel;
import com.alsabex.api.model.account.EmailVerification;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DialogHelper;

public final class EmailCard extends DashboardItem {
    private EmailViewHolder viewHolder;
    Context context;
    UserProfileModel userProfile;
    /**
     * Unregisters itself on the first result it receives, whatever that result is. A later resend
     * click has to register it again.
     */
    ScreenView verificationCallback = new ScreenView.ScreenViewAdapter() {
        @Override
        public final void showData(InternalOperationResult result, String url, boolean isFinal, boolean fromCache, boolean isSuccess) {
            AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(verificationCallback);
            // Results not marked fromCache produce no dialog, even though the listener has already
            // been removed by then.
            if (fromCache) {
                if (result.success) {
                    DialogHelper.createSimpleDialog(context, context.getString(R.string.update_email_resend_dialog_title), context.getString(R.string.update_email_resend_dialog_message)).show();
                } else {
                    DialogHelper.createErrorDialogForCode(context, result.status).show();
                }
            }
        }
    };

    public EmailCard(Context context, UserProfileModel userProfileModel) {
        this.context = context;
        this.userProfile = userProfileModel;
    }

    private void bindEmail() {
        this.viewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reads the profile when the click happens. With no email model the click does
                // nothing and no listener is registered.
                final EmailModel mEmail = userProfile.mEmail;
                if (mEmail != null) {
                    String emailAddress = mEmail.value;
                    // The callback is registered before the update request is issued, so it is
                    // already in place when the request goes out.
                    AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(verificationCallback);
                    AmApplication.getInstance().getControllerService().getControllers().getAccountController().updateProfile(emailAddress, true, "", false, null, false);
                }
            }
        });
        EmailModel mEmail = userProfile.mEmail;
        // With no email model the row shows the not-available string, and the status views keep
        // whatever visibility they already had.
        String mailText = context.getString(R.string.not_available);
        if (mEmail != null) {
            mailText = mEmail.value;
            EmailVerification status = mEmail.status;
            // Verified shows only the status mark. Pending shows yellow pending text. Failed shows
            // red failed text plus the resend button. Any other status, including null, hides all
            // three.
            if (status == EmailVerification.verification_done) {
                this.viewHolder.verificationStatus.setVisibility(View.VISIBLE);
                this.viewHolder.resendButton.setVisibility(View.GONE);
                this.viewHolder.verificationText.setVisibility(View.GONE);
            } else if (status == EmailVerification.verification_pending) {
                this.viewHolder.verificationStatus.setVisibility(View.GONE);
                this.viewHolder.resendButton.setVisibility(View.GONE);
                this.viewHolder.verificationText.setVisibility(View.VISIBLE);
                this.viewHolder.verificationText.setText(R.string.email_verification_pending);
                this.viewHolder.verificationText.setTextColor(context.getResources().getColor(R.color.yellow));
            } else if (status == EmailVerification.verification_failed) {
                this.viewHolder.verificationStatus.setVisibility(View.GONE);
                this.viewHolder.resendButton.setVisibility(View.VISIBLE);
                this.viewHolder.verificationText.setVisibility(View.VISIBLE);
                this.viewHolder.verificationText.setText(R.string.email_verification_failed);
                this.viewHolder.verificationText.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                this.viewHolder.verificationStatus.setVisibility(View.GONE);
                this.viewHolder.resendButton.setVisibility(View.GONE);
                this.viewHolder.verificationText.setVisibility(View.GONE);
            }
        }
        this.viewHolder.emailText.setText(mailText);
    }

    @Override
    public final int getType() {
        return R.layout.profile_email_item_layout;
    }

    @Override
    public final View getView(View convertView, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // When convertView is null, a row is inflated only if this item has no holder yet. If it
        // already has one, its existing container is returned without rebinding. A recycled
        // convertView hands over its tagged holder and is bound again, so its texts and click
        // listener follow this item's profile.
        if (convertView == null) {
            if (this.viewHolder == null) {
                convertView = layoutInflater.inflate(R.layout.profile_email_item_layout, viewGroup, false);
                this.viewHolder = new EmailViewHolder(convertView);
                convertView.setTag(this.viewHolder);
                bindEmail();
            }
        } else {
            this.viewHolder = (EmailViewHolder) convertView.getTag();
            bindEmail();
        }
        return this.viewHolder.container;
    }

    @Override
    public final void bindData(BaseDataModel model) {

    }

    /**
     * Holds the row's email text, status text, resend button and verified mark, found once per
     * inflated row and stored as the view's tag for reuse.
     */
    final class EmailViewHolder {
        final View container;
        final TextView emailText;
        final TextView verificationText;
        final View resendButton;
        final View verificationStatus;

        public EmailViewHolder(View container) {
            this.container = container;
            this.emailText = container.findViewById(R.id.email_text);
            this.verificationText = container.findViewById(R.id.verification_text);
            this.resendButton = container.findViewById(R.id.resend_button);
            this.verificationStatus = container.findViewById(R.id.verification_status);
        }
    }
}
