/*
 * Shows the name, phone number and avatar row at the top of the personal-details list. getView
 * inflates or reuses the row, and bindUserName fills it. The name comes from the profile through
 * TextFormatter.formatName, the phone number from a new CredentialsPreferences, and the avatar
 * from GeneralUtils.loadAvatar. bindData does nothing, so the name always comes from the profile
 * given to the constructor.
 */
package com.alsabex.selfcare.ui.profile;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.TextFormatter;

public final class UserNameCard extends DashboardItem {
    Context context;
    private UserProfileModel userProfile;
    private UserNameViewHolder viewHolder;

    public UserNameCard(Context context, UserProfileModel data) {
        this.context = context;
        this.userProfile = data;
    }

    @Override
    public final int getType() {
        return R.layout.profile_user_name_avatar_layout;
    }

    @Override
    public final View getView(View view, LayoutInflater inflater, ViewGroup parent) {
        // When the view is null and a holder already exists, the old container is returned without
        // binding again. A recycled view hands over its tagged holder and is bound again with this
        // item's profile.
        if (view == null) {
            if (this.viewHolder == null) {
                view = inflater.inflate(R.layout.profile_user_name_avatar_layout, parent, false);
                this.viewHolder = new UserNameViewHolder(view);
                view.setTag(this.viewHolder);
                this.bindUserName();
            }
        } else {
            this.viewHolder = (UserNameCard.UserNameViewHolder) view.getTag();
            this.bindUserName();
        }
        return this.viewHolder.container;
    }

    @Override
    public final void bindData(BaseDataModel data) {
    }

    private void bindUserName() {
        String userName = userProfile.getFullName();
        this.viewHolder.nameView.setText(TextFormatter.formatName(userName));
        // The phone number is read from stored credentials, not from the profile, through a
        // CredentialsPreferences created on every bind.
        CredentialsPreferences profileService = new CredentialsPreferences(context);
        this.viewHolder.phoneView.setText(profileService.getFormattedPhoneNumber());
        GeneralUtils.loadAvatar(this.viewHolder.avatarView);
    }

    final class UserNameViewHolder {
        final ImageView avatarView;
        final View container;
        final TextView nameView;
        final TextView phoneView;
        final View avatarBorder;

        public UserNameViewHolder(View container) {
            this.container = container;
            this.avatarView = (ImageView) container.findViewById(R.id.user_avatar);
            this.nameView = (TextView) container.findViewById(R.id.user_name);
            this.phoneView = (TextView) container.findViewById(R.id.phone_number);
            this.avatarBorder = container.findViewById(R.id.avatar_border);

            // The avatar_border background is cast to GradientDrawable, so any other background
            // type throws ClassCastException. Its stroke takes the shared avatar border width and
            // a color read through the enclosing card's context, which the constructor must have
            // set.
            GradientDrawable drawable = (GradientDrawable) avatarBorder.getBackground();
            drawable.setStroke(GeneralUtils.getAvatarBorderWidth(), context.getResources().getColor(R.color.avatar_border));
            avatarBorder.setBackground(drawable);
        }
    }
}
