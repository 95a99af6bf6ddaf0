/*
 * Decides which cards make up the bonus screen's list header from a BonusScreenDataModel, feature
 * flags and the user's account type. initHeaders adds or removes each card under a fixed numeric
 * key, and updateHeaders swaps in new data, reruns that pass and then hands the model to the base
 * class. The promo code entry card is created once and kept; the pending code in filter is written
 * into it on creation, by updateFilter, and again by refreshItems.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.PollState;
import com.alsabex.discover.R;
import com.alsabex.selfcare.config.FeatureRegistry;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BonusScreenDataModel;
import com.alsabex.selfcare.network.model.ActiveBonusEntry;
import com.alsabex.selfcare.network.model.Leaderboard;
import com.alsabex.selfcare.network.model.ReferralCodeEntry;
import com.alsabex.selfcare.ui.dashboard.BonusBannerCard;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.ui.dialog.DialogTags;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.ui.partnerships.PartnerEzlinkCardview;
import com.alsabex.selfcare.ui.partnerships.PartnerEzlinkGetStartedCardview;
import com.alsabex.selfcare.util.GeneralUtils;

public final class BonusScreenController extends ListHeaderManager {

    /**
     * Promo code to show in the entry card; starts as the prefill value from the constructor and
     * is replaced by updateFilter.
     */
    private String filter;
    private BonusScreenDataModel screenData;
    private Context context;
    private PromoCardView.PromoCodeListener callback;
    private ReferralCodeCard.ShareListener clickListener;
    private CommonActionDialog.ActionListener dialogListener;
    private MenuFragment.MenuCallbacks scoreListener;
    private DialogTags.DialogMarker dialogCallback;

    public BonusScreenController(Context context,
                                 BonusScreenDataModel model,
                                 PromoCardView.PromoCodeListener callback,
                                 ReferralCodeCard.ShareListener clickListener,
                                 CommonActionDialog.ActionListener dialogListener,
                                 MenuFragment.MenuCallbacks scoreListener,
									  String prefillPromoCode,
									  DialogTags.DialogMarker dialogCallback) {
        super(context);
        this.context = context;
        this.screenData = model;
        this.callback = callback;
        this.clickListener = clickListener;
        this.dialogListener = dialogListener;
        this.scoreListener = scoreListener;
		  this.filter = prefillPromoCode;
        this.dialogCallback = dialogCallback;
    }

    @Override
    public final void initHeaders() {

        // Most cards are added only when their key is absent, so an existing card object survives
        // a refresh, and are removed as soon as their condition fails; a null model removes every
        // conditional card. Accounts for which isCirclesZero returns true never get the banner.
        boolean hasBannerBonus = !CredentialsPreferences.getInstance().isCirclesZero()
                && screenData != null
                && screenData.bonusBannerModel != null;

        // Bonus banner
        if (hasBannerBonus) {
            if (!hasHeader(1)) {
                addHeader(1, new BonusBannerCard(context, screenData.bonusBannerModel), true);
            }
        } else {
            removeHeader(1);
        }

        final boolean hasActivePromotionItems = screenData != null && screenData.dataUsageModel != null
                && FeatureRegistry.isFeaturePresent(ActiveBonusEntry.class);

        // Active promotions
        if (hasActivePromotionItems) {
            if (!hasHeader(2)) {
                if (!hasHeader(2)) {
                    addHeader(2, new BonusCardView(context, screenData), true);
                }
            }
        } else {
            removeHeader(2);
        }

        // Both flags need a non-empty partner list and a non-null getEzLinkSubscription;
        // mIsSubscribed then splits them, e.g. false gives card 7 and header 6, while true gives
        // card 5 and header 3.
        boolean hasActivePartnerships = screenData != null && !GeneralUtils.isListEmpty(screenData.partnerSubscriptionList) && screenData.getEzLinkSubscription() != null;
        boolean isEzLinkSubscribed = hasActivePartnerships && screenData.getEzLinkSubscription().mIsSubscribed;

        // "Active rewards" section header
        if ((hasActivePartnerships && isEzLinkSubscribed) || hasPollItems()) {
            addHeader(3, new HeaderItem(context.getString(R.string.bonus_category_header_item_active_rewards)), true);
        } else {
            removeHeader(3);
        }

        // "All rewards" / "Referral rewards" section header
        if ((hasActivePartnerships && !isEzLinkSubscribed) || hasReferralItems()) {
            addHeader(
                    6,
                    new HeaderItem(
                            CredentialsPreferences.getInstance().isCirclesZero()
                                    ? context.getString(R.string.bonus_category_header_item_referral_rewards)
                                    : context.getString(R.string.bonus_category_header_item_all_rewards)
                    ),
                    true
            );
        } else {
            removeHeader(6);
        }

        // Subscribed partnership
        if (isEzLinkSubscribed) {
            // Cards 5 and 7 are exclusive by subscription state; each is removed once its state
            // no longer holds.
            if (isEzLinkSubscribed && !hasHeader(5)) {
                addHeader(5, new PartnerEzlinkCardview(context, screenData.getEzLinkSubscription()), true);
            }
        } else {
            removeHeader(5);
        }

        // Partnership placeholder
        if (hasActivePartnerships && !isEzLinkSubscribed) {
            if (!isEzLinkSubscribed && !hasHeader(7)) {
                addHeader(7, new PartnerEzlinkGetStartedCardview(context, screenData.getEzLinkSubscription()), true);
            }
        } else {
            removeHeader(7);
        }

        // The leaderboard needs both a score in the model and the Leaderboard feature registered.
        boolean hasScore = screenData != null && screenData.leaderScoreRating != null && FeatureRegistry.isFeaturePresent(Leaderboard.class);

        // Leaderboard
        if (hasScore) {
            if (!hasHeader(9)) {
                addHeader(9, new LeaderScoreCard(context, screenData.leaderScoreRating, scoreListener), true);
            }
        } else {
            removeHeader(9);
        }


        final boolean hasSurpriseBonusItems = screenData != null && !GeneralUtils.isListEmpty(screenData.surpriseBonusList);
        // Surprise bonus
        if (hasSurpriseBonusItems) {
            if (!hasHeader(11)) {
                addHeader(11, new SurpriseBonusCard(context, screenData, dialogListener), true);
            }
        } else {
            removeHeader(11);
        }

        // Referral rewards
        if (hasReferralItems()) {
            // The isCirclesZero flag is passed only when the card is first created under key 8.
            if (!hasHeader(8)) {
                addHeader(8, new ReferralCard(context, screenData, clickListener, CredentialsPreferences.getInstance().isCirclesZero()), true);
            }
        } else {
            removeHeader(8);
        }

        // Promo code entry
        if (!hasHeader(10)) {
            addHeader(10, new PromoCardView(context, callback), true);
            PromoCardView promoCardView = getFilterHeader();
            if (promoCardView != null && !TextUtils.isEmpty(filter)) {
                promoCardView.setPromoCode(filter);
            }
        }

        // Poll
        if (hasPollItems()) {
            addHeader(4, new PollCardView(context, screenData, dialogCallback), true);
        } else {
            removeHeader(4);
        }

        // Footer
        addHeader(12, new HeaderItem(""), true);
    }

    @Override
    public final void updateHeaders(BaseDataModel baseModel) {
        // The cast fails with ClassCastException for any other model type; initHeaders runs before
        // the base update so the header set already matches the new data when the base class
        // receives it.
        screenData = (BonusScreenDataModel) baseModel;
        initHeaders();
        super.updateHeaders(baseModel);
    }

    /**
     * Stores the code and, if the promo card exists, writes it in at once; with no card yet, the
     * code waits until initHeaders creates one.
     */
    public final void updateFilter(String bonusCode) {
        filter = bonusCode;
        PromoCardView filterHeader = getFilterHeader();
        if (filterHeader != null) {
            filterHeader.setPromoCode(filter);
        }
    }

    /**
     * Rebuilds and rebinds the cards from the current screen data, e.g. after the filter changed.
     */
    public final void refreshItems() {
        // Does nothing until a model has been set; afterwards it reruns the whole header pass and
        // writes the stored code into the promo card again.
        if (screenData != null) {
            updateHeaders(screenData);
            updateFilter(filter);
        }
    }

    /**
     * Referral content needs a non-empty referral code and the ReferralCodeEntry feature; it
     * drives both card 8 and header 6.
     */
    private boolean hasReferralItems() {
        return screenData != null
                && screenData.referralDataModel != null
                && !TextUtils.isEmpty(screenData.referralDataModel.referralCode)
                && FeatureRegistry.isFeaturePresent(ReferralCodeEntry.class);
    }

    /**
     * Any state other than RESULT shows the poll with or without a user selection.
     */
    private boolean hasPollItems() {
        // A poll in RESULT state is shown only when the user voted in it.
        return (screenData != null && screenData.pollModel != null && (screenData.pollModel.state != PollState.RESULT || screenData.pollModel.hasUserSelection()));
    }

    /**
     * Returns null when key 10 has no header or holds something other than a PromoCardView.
     */
    public final PromoCardView getFilterHeader() {
        DashboardItem header = getHeader(10);
        if (header != null && header instanceof PromoCardView) {
            return (PromoCardView) header;
        }
        return null;
    }

    /**
     * Plain text row used for section titles and the empty footer; its layout id doubles as its
     * view type.
     */
    static final class HeaderItem extends DashboardItem {

        final String text;
        HeaderItem.HeaderViewHolder holder;

        private HeaderItem(String text) {
            this.text = text;
        }

        @Override
        public final int getType() {
            return R.layout.bonus_category_header_basecustomitem;
        }

        @Override
        public final View getView(View view, LayoutInflater inflater, ViewGroup parent) {
            // A recycled view reuses the holder stored in its tag, so findViewById runs only when
            // a view is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.bonus_category_header_basecustomitem, parent, false);
                holder = new HeaderItem.HeaderViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (HeaderItem.HeaderViewHolder) view.getTag();
            }

            holder.headerText.setText(text);
            return view;
        }

        @Override
        public final void bindData(BaseDataModel data) {

        }

        static final class HeaderViewHolder {
            final View view;
            final TextView headerText;
            HeaderViewHolder(View view) {
                this.view = view;
                headerText = (TextView) view.findViewById(R.id.bonus_category_header_basecustomitem_header);
            }
        }
    }
}
