/*
 * Dashboard card that promotes referrals on the bonus screen. The constructor and bindData wrap
 * the screen data's referral and leader-score models in a ReferralCardModel, and refreshCard
 * renders from it. It picks first-friend or other-friend wording depending on whether the bonus
 * history holds any referral bonus, bolds the formatted data amount, shows the user's code, and
 * wires the share and edit buttons to the ShareListener. Editing is allowed once the leader score
 * reaches minBonusGb and no old code exists. Each refresh may also post delayed tooltips, gated by
 * flags kept in UserGuide.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BonusType;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.ReferralDataModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BonusScreenDataModel;
import com.alsabex.selfcare.data.model.ReferralCardModel;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.util.DisplayFormatter;

public final class ReferralCard extends DashboardCard {
    /**
     * Leader-score bonus, in GB, at or above which the code becomes editable: 3.0 qualifies, 2.9
     * does not. It is static, so every card instance shares it.
     */
    private static double minBonusGb = 3.0;
    private ViewHolder holder;
    /**
     * Set once the edit tooltip has been scheduled, so later refreshes of the same card instance
     * do not post it again; bindData never resets it.
     */
    private boolean editTipShown = false;
    private BonusScreenDataModel bonusScreenData;
    private ReferralCardModel referralCard;
    private ReferralCodeCard.ShareListener listener;
    /**
     * Selects the circleszero variants of both description strings, and stays fixed for the card's
     * lifetime.
     */
    private boolean isCirclesZero;

    /**
     * Caches the child views of the card layout. It is created only in bindView, and refreshCard
     * dereferences it, so bindView has to run before bindData.
     */
    final class ViewHolder {
        final View itemView;
        final TextView code;
        final TextView description;
        final ImageView editButton;
        final ImageView image;
        final TextView shareButton;
        final TextView title;

        public ViewHolder(View view) {
            this.itemView = view;
            this.title = (TextView) view.findViewById(R.id.referral_title);
            this.code = (TextView) view.findViewById(R.id.referral_code);
            this.shareButton = (TextView) view.findViewById(R.id.referral_share_button);
            this.description = (TextView) view.findViewById(R.id.referral_description);
            this.editButton = (ImageView) view.findViewById(R.id.referral_edit_code);
            this.image = (ImageView) view.findViewById(R.id.referral_image);
        }
    }

    /**
     * data must be non-null because it is read at once. bindData replaces it, together with
     * referralCard, when new screen data arrives.
     */
    public ReferralCard(Context context, BonusScreenDataModel data, ReferralCodeCard.ShareListener listener, boolean isCirclesZero) {
        super(context);
        this.bonusScreenData = data;
        // isEditable and refreshCard read both sub-models through this wrapper and skip their work
        // when either is null.
        this.referralCard = new ReferralCardModel(this.bonusScreenData.referralDataModel, this.bonusScreenData.leaderScoreRating);
        this.listener = listener;
        this.isCirclesZero = isCirclesZero;
    }

    @Override
    public final void bindData(BaseDataModel baseDataModel) {
        // Null or any other model type is ignored, leaving the previous data and views in place.
        if (baseDataModel != null && (baseDataModel instanceof BonusScreenDataModel)) {
            BonusScreenDataModel bonusScreenDataModel = (BonusScreenDataModel) baseDataModel;
            this.bonusScreenData = bonusScreenDataModel;
            this.referralCard = new ReferralCardModel(bonusScreenDataModel.referralDataModel, bonusScreenDataModel.leaderScoreRating);
            refreshCard();
        }
    }

    @Override
    public final void bindView(View view) {
        this.holder = new ViewHolder(view);
        // A resource id of 0 removes the card view's background.
        this.cardHolder.cardView.setBackgroundResource(0);
        refreshCard();
    }

    private void refreshCard() {
        // The header is updated before the null checks, so it is refreshed even when a model is
        // missing; in that case the rest of the card keeps its earlier content.
        updateHeader();
        if (this.referralCard != null
                && this.referralCard.leaderScoreRating != null
                && this.referralCard.referralDataModel != null) {
            SpannableString spannableString = new SpannableString("");
            String string;
            // First-friend wording is used while the bonus history holds no referral entry; once
            // any referral bonus appears, the card switches to the other-friend image, title and
            // text.
            if (hasNoReferralBonus()) {
                this.holder.image.setImageResource(R.drawable.ic_first_referral);
                this.holder.title.setText(R.string.referral_title_first_friend);
                int descriptionRes = this.isCirclesZero
                        ? R.string.referral_description_first_friend_circleszero
                        : R.string.referral_description_first_friend;
                // The first-referral amount fills the first format argument and the regular bonus
                // the second; only the first is highlighted below.
                String formatDataAmount = formatDataAmount(this.referralCard.referralDataModel.firstReferralBonusDataModel, this.referralCard.referralDataModel.firstReferralIsRecurrent);
                string = this.context.getString(
                    descriptionRes,
                    formatDataAmount,
                    formatDataAmount(this.referralCard.referralDataModel.bonusDataModel, this.referralCard.referralDataModel.isRecurrent)
                );
                String str = this.referralCard.referralDataModel.oldReferralCode;
                if (!TextUtils.isEmpty(str)) {
                    // The old-code message is appended at the end after two line breaks, so the
                    // highlighted offsets stay unchanged.
                    string = string + "\n\n" + this.context.getString(R.string.referral_old_code_message, str);
                }
                // The highlight starts at fixed offset 10 and spans the formatted amount: an
                // 11-character amount covers [10, 21) and is styled only if the whole text is
                // longer than 21 characters.
                spannableString = highlightRange(string, 10, formatDataAmount.length());
            } else {
                this.holder.image.setImageResource(R.drawable.ic_other_referral);
                this.holder.title.setText(R.string.referral_title_other_friend);
                int descriptionRes = this.isCirclesZero
                        ? R.string.referral_description_other_friend_circleszero
                        : R.string.referral_description_other_friend;
                String formatDataAmount = formatDataAmount(this.referralCard.referralDataModel.bonusDataModel, this.referralCard.referralDataModel.isRecurrent);
                string = this.context.getString(descriptionRes, formatDataAmount);
                String str = this.referralCard.referralDataModel.oldReferralCode;
                if (!TextUtils.isEmpty(str)) {
                    string = string + "\n\n" + this.context.getString(R.string.referral_old_code_message, str);
                }
                // Here the offset is 5, so a 9-character amount is bolded over [5, 14) when the
                // text exceeds 14 characters.
                spannableString = highlightRange(string, 5, formatDataAmount.length());
            }
            this.holder.description.setText(spannableString);
            String str2 = this.referralCard.referralDataModel.referralCode;
            // An empty code leaves the code view's current text as it is, and the share and edit
            // clicks read that text.
            if (!TextUtils.isEmpty(str2)) {
                this.holder.code.setText(str2);
            }
            PriceModel priceModel = this.referralCard.referralDataModel.waivePrice;
            if (priceModel != null) {
                String discountMessage = this.context.getString(R.string.referral_code_discount_message, DisplayFormatter.formatPriceAdjusted(priceModel, false));
                // the combined text is built but not used
                new StringBuilder().append(string).append("\n\n").append(discountMessage);
            }
            // The click reads referralCard when tapped, so it uses the model from the latest
            // bindData rather than the one present when the listener was attached.
            this.holder.shareButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Runs on every tap, before any check, so the reminder counts as shared even
                    // when nothing is sent.
                    new UserGuide(AmApplication.getAppContext()).markReminderReferralCodeShared();
                    String trim = holder.code.getText().toString().trim();
                    // Sharing proceeds only with a listener, non-blank code text and share details
                    // on the model; otherwise the tap ends here.
                    if (listener != null && !TextUtils.isEmpty(trim)) {
                        ReferralDataModel.ShareDetails shareDetails = null;
                        if (referralCard.referralDataModel != null) {
                            shareDetails = referralCard.referralDataModel.shareDetails;
                        }
                        if (shareDetails != null) {
                            listener.onShareDetails(shareDetails);
                        }
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the button's space in the layout when editing is
            // not allowed.
            if (isEditable()) {
                this.holder.editButton.setVisibility(View.VISIBLE);
            } else {
                this.holder.editButton.setVisibility(View.INVISIBLE);
            }
            this.holder.editButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppLogger.logDebug("ReferralCodeView", "updateCardviewDisplayMode");
                    String trim = holder.code.getText().toString().trim();
                    if (listener != null && !TextUtils.isEmpty(trim)) {
                        listener.onCodeChanged(trim);
                    }
                }
            });
            // The edit, share-reminder and code tooltips are posted with delays of 1300, 1500 and
            // 2000 ms, in that order.
            showEditTip();
            showShareTip();
            showCodeTip();
        }
    }

    /**
     * Makes characters [start, start + length) black and bold. The length check is strict, so with
     * start = 5 and length = 12 the string needs at least 18 characters. A string of exactly 17
     * gets no styling.
     */
    private SpannableString highlightRange(String text, int start, int length) {
        SpannableString spannableString = new SpannableString(text);
        int color = this.context.getResources().getColor(R.color.black);
        int end = start + length;
        if (spannableString.length() > end && spannableString.length() > start) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
        }
        String phrase = null;
        if (!TextUtils.isEmpty(phrase)) {
            start = text.indexOf(phrase);
            if (start != -1) {
                end = phrase.length() + start;
                if (spannableString.length() >= end && spannableString.length() > start) {
                    spannableString.setSpan(new ForegroundColorSpan(color), start, end, 0);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                }
            }
        }
        return spannableString;
    }

    private boolean hasNoReferralBonus() {
        // Scans the whole history: an empty list yields true, and the first entry whose type
        // equals BonusType.referral yields false.
        for (BonusHistoryModel bonusHistoryModel : this.bonusScreenData.bonusHistoryList) {
            if (bonusHistoryModel.bonusType.equals(BonusType.referral)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.cc_referral_cardview;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final boolean isCardEnabled() {
        return true;
    }

    @Override
    public final boolean isDividerVisible() {
        return false;
    }

    public final boolean isScrollable() {
        return false;
    }

    @Override
    public final void onEditClicked(boolean z) {
    }

    private String formatDataAmount(BasicDataModel basicDataModel, boolean z) {
        // Used as the amount text when the data model is null.
        String string = "200MB";
        if (basicDataModel != null) {
            string = DisplayFormatter.formatQuantity(basicDataModel.mValue, basicDataModel.mUnit);
        }
        // Recurrent bonuses get the monthly postfix with no separator; one-off bonuses get a space
        // and then the one-month postfix.
        if (z) {
            return string + this.context.getString(R.string.monthly_postfix);
        }
        return string + " " + this.context.getString(R.string.one_month_postfix);
    }

    @Override
    public final boolean isEditable() {
        // Missing models mean not editable, which also hides the edit button and yields no edit
        // icon.
        if (this.referralCard == null || this.referralCard.leaderScoreRating == null || this.referralCard.referralDataModel == null) {
            return false;
        }
        // Editing also requires that no old referral code exists.
        return this.referralCard.leaderScoreRating.bonusDataGB >= minBonusGb && TextUtils.isEmpty(this.referralCard.referralDataModel.oldReferralCode);
    }

    @Override
    public final int getEditIconRes() {
        // Returns the resource id 0 instead of an icon when editing is not allowed.
        if (isEditable()) {
            return R.drawable.ic_profile_edit;
        }
        return 0;
    }

    private void showEditTip() {
        // Scheduled only when the card is editable and the stored flag says the tip is not yet
        // available. The flag is written inside the runnable 1300 ms later, and editTipShown
        // blocks duplicate posts in the meantime.
        if (!this.editTipShown) {
            UserGuide userGuide = new UserGuide(this.context);
            if (isEditable() && !userGuide.isReferralCodeEditAvailable()) {
                this.editTipShown = true;
                this.cardHolder.cardView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        UserGuide userGuide = new UserGuide(context);
                        userGuide.setReferralCodeEditAvailable(true);
                        String title = context.getString(R.string.referral_edit_tip_title);
                        String message = context.getString(R.string.referral_edit_message);
                        // Anchored at the card's action icon view, with no dismiss listener.
                        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener()
                                .handleAction(cardHolder.actionIconView, message, title, null);
                    }
                }, 1300);
            }
        }
    }

    private void showCodeTip() {
        // The stored flag is set only when this tooltip is dismissed, so until then each refresh
        // posts it again after 2000 ms.
        if (this.cardHolder.cardView != null) {
            final UserGuide userGuide = new UserGuide(this.context);
            if (!userGuide.isBonusReferralCodeTip()) {
                this.cardHolder.cardView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        TooltipDismissListener dismissListener = new TooltipDismissListener() {
                            @Override
                            public final void onDismiss() {
                                userGuide.markBonusReferralCodeTipShown();
                            }
                        };
                        String title = context.getString(R.string.bonus_referral_code_tip_title);
                        String message = context.getString(R.string.bonus_referral_code_tip_message);
                        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener()
                                .handleAction(697, cardHolder.cardView, message, title, dismissListener);
                    }
                }, 2000);
            }
        }
    }

    private void showShareTip() {
        if (this.cardHolder.cardView != null) {
            UserGuide userGuide = new UserGuide(this.context);
            // UserGuide decides whether the reminder is due; it is marked shown only on dismissal.
            if (userGuide.shouldShowReferralReminder()) {
                this.cardHolder.cardView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        TooltipDismissListener dismissListener = new TooltipDismissListener() {
                            @Override
                            public final void onDismiss() {
                                new UserGuide(context).markReferralReminderShown();
                            }
                        };
                        String title = context.getString(R.string.tooltip_reminder_referral_code_title);
                        String message = context.getString(R.string.tooltip_reminder_referral_code_message);
                        // Anchored at the code text view.
                        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener()
                                .handleAction(holder.code, message, title, dismissListener);
                    }
                }, 1500);
            }
        }
    }
}
