/*
 * Shows the stored payment card on a dashboard card, or an add-card prompt when there is none.
 * bindView wraps the large card view in a holder and renders the profile given at construction.
 * bindData swaps in the profile from a ProfileDataModel, renders again and refreshes.
 * renderCreditCard chooses between the two layouts by whether the card info has last four digits,
 * and renderCardType with getCardIconRes picks the brand icon. The edit icon and the add-card
 * button both run the same editAction Runnable supplied by the card's creator.
 */
package com.alsabex.selfcare.ui.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.CreditCardInfo;
import com.alsabex.api.model.account.CreditCardType;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.ProfileDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.util.TextFormatter;

public final class CreditCardCard extends DashboardCard {
    private UserProfileModel userProfile;
    private CreditCardViewHolder viewHolder;
    /**
     * Runnable from the creator, run on an edit click and on the add-card button. Both paths skip
     * it when it is null.
     */
    Runnable editAction;

    public CreditCardCard(Context context, UserProfileModel userProfile, Runnable editAction) {
        super(context);
        this.userProfile = userProfile;
        this.editAction = editAction;
    }

    @Override
    public final String getTitle() {
        // The title depends only on CredentialsPreferences.isCirclesZero(). When it is false the
        // title is the card-details string, and when it is true it is the no-card string.
        if (!CredentialsPreferences.getInstance().isCirclesZero()) {
            return this.context.getString(R.string.profile_credit_card_details);
        } else {
            return this.context.getString(R.string.profile_no_credit_card);
        }
    }

    @Override
    public final void bindView(View view) {
        this.viewHolder = new CreditCardViewHolder(view.findViewById(R.id.large_cardview));
        this.renderCreditCard(this.userProfile);
    }

    @Override
    public final void bindData(BaseDataModel data) {
        if (data instanceof ProfileDataModel) {
            this.userProfile = ((ProfileDataModel) data).userProfileModel;
            this.renderCreditCard(this.userProfile);
            this.refresh();
        }
    }

    private void renderCreditCard(UserProfileModel userProfileModel) {
        // A null profile is handled the same way as a profile without card info.
        CreditCardInfo creditCardInfo = userProfileModel != null ? userProfileModel.mCreditCardInfo : null;
        // A card counts as present only when last4Digits is non-empty. Card info with empty digits
        // falls into the add-card branch.
        if (creditCardInfo != null && !TextUtils.isEmpty(creditCardInfo.last4Digits)) {
            this.viewHolder.noCardLayout.setVisibility(View.GONE);
            this.viewHolder.cardNumberLayout.setVisibility(View.VISIBLE);
            this.viewHolder.cardNumberView.setVisibility(View.VISIBLE);
            this.viewHolder.titleView.setText(R.string.profile_credit_info_payment_by_card);
            // American Express uses its own prefix string and every other type uses the generic
            // one. The chosen string takes last4Digits as its format argument, and TextFormatter
            // then formats the result for the card type.
            int creditCardRes = (creditCardInfo.cardType == CreditCardType.AMERICAN_EXPRESS) ? R.string.profile_credit_card_prefix_amex : R.string.profile_credit_card_prefix;
            String formatCardNumber = TextFormatter.formatCardNumber(this.context.getString(creditCardRes, creditCardInfo.last4Digits), creditCardInfo.cardType);
            this.viewHolder.cardNumberView.setText(formatCardNumber);
            this.renderCardType(creditCardInfo.cardType);
        } else {
            this.renderCardType(CreditCardType.NONE);
            // The add-card text and panel are shown only when isCirclesZero() is true. Otherwise
            // the no-card panel is hidden too.
            if (CredentialsPreferences.getInstance().isCirclesZero()) {
                this.viewHolder.addCardTextView.setText(R.string.add_credit_card_text);
                this.viewHolder.noCardLayout.setVisibility(View.VISIBLE);
            } else {
                this.viewHolder.noCardLayout.setVisibility(View.GONE);
            }
            // In the no-card state the icon, the number row and the number text are all hidden.
            this.viewHolder.cardTypeImage.setVisibility(View.GONE);
            this.viewHolder.cardNumberLayout.setVisibility(View.GONE);
            this.viewHolder.cardNumberView.setVisibility(View.GONE);
            // The listener is attached on every no-card render. Because setOnClickListener keeps a
            // single listener, repeated renders replace it instead of stacking it.
            this.viewHolder.addCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (editAction != null) {
                        editAction.run();
                    }
                }
            });
        }
    }

    private void renderCardType(CreditCardType creditCardInfo) {
        // NONE hides the icon. Any other type shows the drawable chosen by getCardIconRes.
        if (creditCardInfo == CreditCardType.NONE) {
            this.viewHolder.cardTypeImage.setVisibility(View.GONE);
        } else {
            int cardTypeRes = CreditCardCard.getCardIconRes(creditCardInfo);
            this.viewHolder.cardTypeImage.setVisibility(View.VISIBLE);
            this.viewHolder.cardTypeImage.setImageResource(cardTypeRes);
        }
    }

    /**
     * Maps VISA, MASTERCARD and AMERICAN_EXPRESS to their own drawables, and any other type falls
     * back to the Visa icon. renderCardType never passes NONE here.
     */
    private static int getCardIconRes(CreditCardType cardType) {
        int cardTypeRes;
        if (cardType == CreditCardType.VISA) {
            cardTypeRes = R.drawable.ic_creditcard_visa;
        } else if (cardType == CreditCardType.MASTERCARD) {
            cardTypeRes = R.drawable.ic_creditcard_master;
        } else if (cardType == CreditCardType.AMERICAN_EXPRESS) {
            cardTypeRes = R.drawable.ic_creditcard_amex;
        } else {
            cardTypeRes = R.drawable.ic_creditcard_visa;
        }
        return cardTypeRes;
    }

    @Override
    public final boolean isEditable() {
        // All of these must hold: a profile, card info on it, canEdit on that info, and
        // UserPreferences reporting a stored card. getEditIconRes returns the edit drawable only
        // then, and 0 otherwise.
        return userProfile != null && (userProfile.mCreditCardInfo != null && (userProfile.mCreditCardInfo.canEdit && UserPreferences.getInstance().hasCreditCard()));
    }

    @Override
    public final int getEditIconRes() {
        return this.isEditable() ? R.drawable.ic_profile_edit : 0;
    }

    @Override
    public final void onEditClicked(boolean b) {
        // Runs the same action as the add-card button, so both lead to one place chosen by the
        // creator.
        if (editAction != null)
            editAction.run();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.profile_creditcard_layout;
    }

    public final void onRefresh() {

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
     * Caches every view both layouts need, looked up once inside the large card view. Both the
     * card-present and the no-card branch toggle their visibility.
     */
    final class CreditCardViewHolder {
        final View container;
        final View noCardLayout;
        final TextView addCardTextView;
        final TextView addCardButton;
        final TextView cardNumberView;
        final TextView titleView;
        final View cardNumberLayout;
        final ImageView cardTypeImage;

        public CreditCardViewHolder(View container) {
            this.container = container;
            this.titleView = (TextView) container.findViewById(R.id.title_text);
            this.cardNumberView = (TextView) container.findViewById(R.id.credit_card_number);
            this.cardTypeImage = (ImageView) container.findViewById(R.id.credit_card_type_image);
            this.cardNumberLayout = container.findViewById(R.id.credit_card_number_layout);
            this.noCardLayout = container.findViewById(R.id.no_card_layout);
            this.addCardTextView = (TextView) container.findViewById(R.id.add_credit_card_text_view);
            this.addCardButton = (TextView) container.findViewById(R.id.add_credit_card_button);
        }
    }
}
