/*
 * Presents the personal-details section as a dashboard card that holds a ListView of rows. Each
 * render builds a new PersonalDetailsAdapter from the current profile, sets it on the list and
 * fits the list's height to its rows. The adapter always adds the name and email rows. It adds the
 * nickname and port-in rows only when their features are registered, and the port-in row also
 * needs the profile's showPortIn flag. The card is always editable, and an edit click asks the
 * page factory for page 2006 with the current profile.
 */
package com.alsabex.selfcare.ui.profile;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.config.FeatureRegistry;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.ProfileDataModel;
import com.alsabex.selfcare.network.model.NickNameEntry;
import com.alsabex.selfcare.network.model.PortNumberEntry;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.fragment.ProfileFragment;
import com.alsabex.selfcare.util.ViewUtils;

public final class PersonalDetailsCard extends DashboardCard {
    private CredentialsPreferences profileService;
    private UserProfileModel userProfile;
    private PersonalDetailsViewHolder viewHolder;
    private ProfileFragment.ProfilePageFactory editListener;
    /**
     * Handed to the PortNumberCard the adapter builds, so the owner's port-in handler is reached
     * from inside the list.
     */
    PortNumberCard.PortNumberListener portListener;

    public PersonalDetailsCard(Context context, ProfileDataModel data, ProfileFragment.ProfilePageFactory listener,PortNumberCard.PortNumberListener portListener) {
        super(context);
        this.profileService = new CredentialsPreferences(context);
        this.userProfile = data.userProfileModel;
        this.editListener = listener;
        this.portListener=portListener;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.profile_personal_details);
    }

    @Override
    public final void bindView(View view) {
        this.viewHolder = new PersonalDetailsViewHolder(view.findViewById(R.id.large_cardview));
        this.renderDetails(this.userProfile);
    }

    @Override
    public final void bindData(BaseDataModel data) {
        if (data instanceof ProfileDataModel) {
            this.userProfile = ((ProfileDataModel) data).userProfileModel;
            // Unlike the other cards, this does not call refresh; it rebuilds the list
            // adapter instead.
            this.renderDetails(this.userProfile);
        }
    }

    private void renderDetails(UserProfileModel userProfileModel) {
        // A new adapter per render means every row item, including EmailCard and its callback, is
        // created again from the given profile instead of being updated.
        PersonalDetailsAdapter PersonalDetailsAdapter = new PersonalDetailsAdapter(this.context, userProfileModel);
        this.viewHolder.listView.setAdapter(PersonalDetailsAdapter);
        // Called after setAdapter, so the height is worked out from the rows just added.
        ViewUtils.fitListViewHeightNoPadding(this.viewHolder.listView);
    }

    @Override
    public final boolean isEditable() {
        // Always editable, unlike the billing-address and credit-card cards, whose edit icon
        // depends on the model.
        return true;
    }

    @Override
    public final int getEditIconRes() {
        return R.drawable.ic_profile_edit;
    }

    @Override
    public final void onEditClicked(boolean b) {
        if (this.editListener != null) {
            editListener.createPage(2006, userProfile, false, null);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.profile_user_details_layout;
    }

    /**
     * The header is hidden here, so the list rows make up the whole visible card.
     */
    @Override
    public final boolean isHeaderVisible() {
        return false;
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    @Override
    public final boolean isDividerVisible() {
        return false;
    }

    public final boolean hasOptionsMenu() {
        return false;
    }

    /**
     * Keeps the ListView found inside the large card view. Each render replaces that list's
     * adapter.
     */
    final class PersonalDetailsViewHolder {
        final View container;
        final ListView listView;

        public PersonalDetailsViewHolder(View container) {
            this.container = container;
            this.listView = (ListView) container.findViewById(R.id.user_profile_detail_list);
        }
    }

    /**
     * Row order is fixed: name, then the optional nickname, then email, then the optional port-in
     * row. The constructor reads portListener from the enclosing card.
     */
    public final class PersonalDetailsAdapter extends DashboardListAdapter {

        public PersonalDetailsAdapter(Context context, UserProfileModel userProfileModel) {
            super(context);
            addItem(new UserNameCard(context, userProfileModel));
            if (FeatureRegistry.isFeaturePresent(NickNameEntry.class)) {
                addItem(new ProfileUserItem(context,userProfileModel));
            }
            addItem(new EmailCard(context, userProfileModel));
            // Both conditions must hold. Without showPortIn on the profile, the row is left out
            // even when the PortNumberEntry feature is present.
            if (userProfileModel.showPortIn && FeatureRegistry.isFeaturePresent(PortNumberEntry.class)) {
                addItem(new PortNumberCard(context,portListener));
            }
        }

    }
}
