/*
 * Renders the account's billing address as one dashboard card. bindView wraps the large card view
 * in a holder and draws the address from the profile taken at construction. bindData replaces that
 * profile with the one in a ProfileDataModel, draws again and calls refresh. formatAddress builds
 * two lines: block number, street and a floor-unit tag on the first, then city or country plus
 * postal code on the second. The edit icon follows the address's canEdit flag, and an edit click
 * asks the ProfilePageFactory for page 2005 with the current profile. Rendering writes through
 * viewHolder, which only bindView assigns, so bindView has to run before bindData.
 */
package com.alsabex.selfcare.ui.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alsabex.api.model.account.AddressModel;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.ProfileDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.fragment.ProfileFragment;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.TextFormatter;

public final class BillingAddressCard extends DashboardCard {
    private BillingAddressViewHolder viewHolder;
    private ProfileFragment.ProfilePageFactory editListener;
    /**
     * Profile the card draws from. It starts as the model inside the constructor's
     * ProfileDataModel and is replaced in bindData. isEditable and renderAddress read its mAddress
     * directly, so it has to be non-null.
     */
    private UserProfileModel userProfile;

    public BillingAddressCard(Context context, ProfileDataModel billingAddress, ProfileFragment.ProfilePageFactory profilePageFactory) {
        super(context);
        this.userProfile = billingAddress.userProfileModel;
        this.editListener = profilePageFactory;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.profile_billing_address);
    }

    @Override
    public final void bindView(View view) {
        this.viewHolder = new BillingAddressViewHolder(view.findViewById(R.id.large_cardview));
        this.renderAddress(this.userProfile);
    }

    @Override
    public final void bindData(BaseDataModel data) {
        if (data instanceof ProfileDataModel) {
            this.userProfile = ((ProfileDataModel) data).userProfileModel;
            this.renderAddress(this.userProfile);
            this.refresh();
        }
    }

    private void renderAddress(UserProfileModel userProfileModel) {
        // The title row inside the card body is hidden on every render, so only the formatted
        // address text shows.
        this.viewHolder.titleView.setVisibility(View.GONE);
        String alias = formatAddress(userProfileModel.mAddress);
        this.viewHolder.valueView.setText(alias);
    }

    /**
     * Returns an empty string for a null address. Example: block 5, street "5 Main Road", floor 3,
     * unit 12, city "Metro" and postal code 123456 give "05 Main Road, #03-12,\nMetro 123456".
     */
    private static String formatAddress(AddressModel addressModel) {
        StringBuilder address = new StringBuilder();
        if (addressModel != null) {
            String streetBuildingName = addressModel.streetBuildingName;
            String unitNumber = TextFormatter.stripLeadingZeros(addressModel.unitNumber);
            String floorNumber = TextFormatter.stripLeadingZeros(addressModel.floorNumber);
            String blockTowerNumber = TextFormatter.stripLeadingZeros(addressModel.blockTowerNumber);
            String cityName = addressModel.cityName;
            String countryName = addressModel.countryName;
            String postalCode = addressModel.postalCode;

            // A single-character value gets a leading zero so each numeric part is at least two
            // characters wide. Block 5 prints as "05 ", and floor and unit are padded the same way
            // below.
            if (!TextUtils.isEmpty(blockTowerNumber)) {
                if (blockTowerNumber.length() < 2) {
                    address.append("0");
                }
                address.append(blockTowerNumber);
                address.append(" ");
            }
            if (!TextUtils.isEmpty(streetBuildingName)) {
                String tempStreet = streetBuildingName;
                // When the street text starts with the block number, that prefix and any
                // whitespace after it are removed so the number isn't printed twice. For example,
                // block 5 with street "5 Main Road" keeps "Main Road".
                if (!TextUtils.isEmpty(blockTowerNumber) && streetBuildingName.startsWith(blockTowerNumber)) {
                    tempStreet = tempStreet.replaceFirst("^" + blockTowerNumber + "(?:\\s+|)", "");
                }
                address.append(tempStreet);
                address.append(", ");
            }

            // Floor and unit together give #floor-unit; floor 3 and unit 12 produce "#03-12,".
            // With only one of them it prints alone, as "#03," or "#12,". With neither, nothing is
            // added before the line break.
            if (!TextUtils.isEmpty(floorNumber) && !TextUtils.isEmpty(unitNumber)) {
                address.append("#");
                if (floorNumber.length() < 2) {
                    address.append("0");
                }
                address.append(floorNumber);
                address.append("-");
                if (unitNumber.length() < 2) {
                    address.append("0");
                }
                address.append(unitNumber);
                address.append(",");
            } else if (!TextUtils.isEmpty(floorNumber)) {
                address.append("#");
                if (floorNumber.length() < 2) {
                    address.append("0");
                }
                address.append(floorNumber);
                address.append(",");
            } else if (!TextUtils.isEmpty(unitNumber)) {
                address.append("#");
                if (unitNumber.length() < 2) {
                    address.append("0");
                }
                address.append(unitNumber);
                address.append(",");
            }

            //Next line
            address.append("\n");
            // The city is used when it isn't blank. The country only appears when the city is
            // blank, and neither appears when both are.
            if (!GeneralUtils.isBlank(cityName)) {
                address.append(cityName);
            } else if (!GeneralUtils.isBlank(countryName)) {
                address.append(countryName);
            }

            // The postal code always follows a single space, even when no city or country was
            // written on the second line.
            address.append(" ");
            address.append(postalCode);
        }
        return address.toString();
    }

    @Override
    public final boolean isEditable() {
        // False when the profile has no address, otherwise the address's canEdit flag.
        // getEditIconRes uses this to choose between the edit drawable and 0.
        AddressModel mAddress = this.userProfile.mAddress;
        return mAddress != null && mAddress.canEdit;
    }

    @Override
    public final int getEditIconRes() {
        return this.isEditable() ? R.drawable.ic_profile_edit : 0;
    }

    @Override
    public final void onEditClicked(boolean b) {
        // With no factory supplied, the click does nothing.
        if (editListener!=null)
            editListener.createPage(2005, userProfile, false, null);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.profile_address_details_layout;
    }

    public final void onRefresh() {

    }

    public final boolean hasOptionsMenu() {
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

    /**
     * Holds the title and value text views found once inside the large card view, so later renders
     * reuse them.
     */
    final class BillingAddressViewHolder {
        final View container;
        final TextView titleView;
        final TextView valueView;

        public BillingAddressViewHolder(View container) {
            this.container = container;
            this.titleView = (TextView) container.findViewById(R.id.title_text);
            this.valueView = (TextView) container.findViewById(R.id.value_text);
        }
    }
}
