/*
 * Decides which profile cards appear in the header list and keeps them in step with new profile
 * data. initHeaders keeps a PersonalDetailsCard at key 1. It adds or removes the billing-address
 * card at key 3 and the credit-card card at key 4 according to the profile's visible flags and the
 * registered features. updateHeaders stores the new data, runs initHeaders again and then calls
 * the base updateHeaders.
 */
package com.alsabex.selfcare.ui.profile;

import android.content.Context;

import com.alsabex.selfcare.config.FeatureRegistry;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.ProfileDataModel;
import com.alsabex.selfcare.network.model.BillingAddressEntry;
import com.alsabex.selfcare.network.model.CreditCardDetail;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.ui.fragment.ProfileFragment;

public final class ProfileCardList extends ListHeaderManager {
    ProfileFragment.ProfilePageFactory editListener;
    public ProfileDataModel profileData;
    private PortNumberCard.PortNumberListener portListener;

    public ProfileCardList(Context context, ProfileDataModel profileData, ProfileFragment.ProfilePageFactory listener, PortNumberCard.PortNumberListener portListener) {
        super(context);
        this.profileData = profileData;
        this.editListener = listener;
        this.portListener = portListener;
    }

    @Override
    public final void initHeaders() {
        // Existing cards are kept rather than rebuilt, so repeated calls only add what is missing
        // or remove what no longer qualifies.
        if (!this.hasHeader(1)) {
            addHeader(1, new PersonalDetailsCard(this.context, this.profileData, this.editListener, portListener));
        }
        // Needs a non-null profile, a non-null address with visible set, and the
        // BillingAddressEntry feature. If any of these fails, the card at key 3 is removed.
        boolean isBillingAddressPresent = profileData.userProfileModel != null &&
                profileData.userProfileModel.mAddress != null && profileData.userProfileModel.mAddress.visible;
        if (isBillingAddressPresent && FeatureRegistry.isFeaturePresent(BillingAddressEntry.class)) {
            if (!hasHeader(3)) {
                addHeader(3, new BillingAddressCard(context, profileData, editListener));
            }
        } else {
            removeHeader(3);
        }

        boolean isCreditCardPresent = profileData.userProfileModel != null &&
                profileData.userProfileModel.mCreditCardInfo != null && profileData.userProfileModel.mCreditCardInfo.visible;

        if (isCreditCardPresent && FeatureRegistry.isFeaturePresent(CreditCardDetail.class)) {
            if (!this.hasHeader(4)) {
                // The card's edit action opens page 2004 with no profile, while the other cards
                // pass the current profile to their pages.
                Runnable path = new Runnable() {
                    @Override
                    public final void run() {
                        if (editListener != null)
                            editListener.createPage(2004, null, false, null);
                    }
                };
                addHeader(4, new CreditCardCard(context, profileData.userProfileModel, path));
            }
        } else {
            removeHeader(4);
        }
    }

    @Override
    public final void updateHeaders(BaseDataModel data) {
        // The cast is unchecked, so anything other than a ProfileDataModel throws
        // ClassCastException. Cards for the new data are added or removed before
        // super.updateHeaders runs.
        this.profileData = (ProfileDataModel) data;
        this.initHeaders();
        super.updateHeaders(data);
    }
}
