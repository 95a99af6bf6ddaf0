/*
 * Shows the user's referral code in a dashboard card, with a message built from the referral bonus
 * data, an optional discount and an earlier code, plus a share button and delayed tooltips. The
 * constructor stores an initial model and listener, and bindData swaps in a model built from a
 * BonusScreenDataModel. bindView creates the ViewHolder, and both bindView and bindData call
 * refreshViews, which writes through that holder, so bindView has to run before bindData.
 * refreshViews refills the views, rewires the share click and schedules the edit, reminder and
 * share tooltips on the header view. Share clicks and edit clicks go out through ShareListener.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsabex.api.model.account.BasicDataModel;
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

public final class ReferralCodeCard extends DashboardCard {
    /**
     * Threshold for isEditable: leaderScoreRating.bonusDataGB must be at least this many GB before
     * the code can be edited.
     */
    private static double minBonusGb = 3.0;

    /**
     * Set when the edit tip is posted, so later refreshes of this card instance do not post it
     * again while the persisted flag is still unset during the delay.
     */
    private boolean editTipShown = false;
    private ViewHolder holder;

    /**
     * Chooses the title string, the message resource and plain versus highlighted styling; the
     * constructor sets it to true.
     */
    private boolean onDashboard;
    private ReferralCardModel model;
    private ShareListener listener;

    public ReferralCodeCard(Context context, final ReferralCardModel m, ShareListener l) {
        super(context);
        model = m;
        listener = l;
        onDashboard = true;
    }

    @Override
    public final void bindData(BaseDataModel data) {
        if (data == null || !(data instanceof BonusScreenDataModel)) {
            return;
        }

        BonusScreenDataModel bonusData = (BonusScreenDataModel) data;
        model = new ReferralCardModel(bonusData.referralDataModel, bonusData.leaderScoreRating);

        refreshViews();
    }

    @Override
    public final String getTitle() {
        if (onDashboard) {
            return context.getString(R.string.dashboard_referral_card_title);
        }  else {
            return context.getString(R.string.referral_card_title);
        }
    }

    @Override
    public final void bindView(View v) {
        holder = new ViewHolder(v);
        refreshViews();
    }


    /**
     * The header is updated before the null checks, so it refreshes even when the model is
     * incomplete; in that case the code, message and share click keep whatever they held before.
     */
    private void refreshViews() {
        updateHeader();

        if (model == null || model.leaderScoreRating == null || model.referralDataModel == null) {
            return;
        }

        String referralCode = model.referralDataModel.referralCode;
        // An empty code leaves the input's current text untouched instead of clearing it.
        if (!TextUtils.isEmpty(referralCode)) {
            holder.codeInput.setText(referralCode);
        }
        // Falls back to "250 MB" when the referral data carries no bonus data model.
        String formattedBonusData = "250 MB";
        BasicDataModel dataBonus = model.referralDataModel.bonusDataModel;
        if (dataBonus != null) {
            formattedBonusData = DisplayFormatter.formatQuantity(dataBonus.mValue, dataBonus.mUnit);
        }
        // The monthly postfix is appended before the length is taken for highlighting, so a
        // recurrent bonus widens the highlighted range by the postfix's length.
        if (model.referralDataModel.isRecurrent) {
            formattedBonusData += context.getString(R.string.monthly_postfix);
        }
        int messageResource = onDashboard ? R.string.dashboard_referral_code_message : R.string.referral_code_message;
        String message = context.getString(messageResource, formattedBonusData);

        // Stays empty when there is no waive price, which makes buildHighlightedMessage skip the
        // discount highlight.
        String formattedDiscountOffer = "";
        PriceModel price = model.referralDataModel.waivePrice;
        if (price != null) {
            formattedDiscountOffer = DisplayFormatter.formatPriceAdjusted(price, false);
            message += "\n\n" + context.getString(R.string.referral_code_discount_message, formattedDiscountOffer);
        }

        String oldCode = model.referralDataModel.oldReferralCode;
        if (!TextUtils.isEmpty(oldCode)) {
            message += "\n\n" + context.getString(R.string.referral_old_code_message, oldCode);
        }

        // The dashboard variant shows the code as bold text without the edit-field background and
        // uses an unstyled message; the other variant gets colour and bold spans.
        if (onDashboard) {
            holder.codeInput.setTextColor(context.getResources().getColor(R.color.primary_text_color));
            holder.codeInput.setBackground(null);
            holder.codeInput.setTypeface(holder.codeInput.getTypeface(), Typeface.BOLD);

            holder.messageView.setText(message);
        } else {
            SpannableString sSpan = buildHighlightedMessage(message, formattedBonusData.length(), formattedDiscountOffer);
            holder.messageView.setText(sSpan);
        }

        // A new click listener replaces the old one on each refresh; it marks the referral
        // reminder as shared even when nothing is passed on.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserGuide g = new UserGuide(AmApplication.getAppContext());
                g.markReminderReferralCodeShared();

                // The code is read from the input rather than the model, so text the user has
                // typed is what decides whether sharing goes ahead; share details are forwarded
                // only when that text is non-empty and the model has them.
                String code = holder.codeInput.getText().toString().trim();
                if (listener != null && !TextUtils.isEmpty(code)) {
                    ReferralDataModel.ShareDetails details = model.referralDataModel != null ? model.referralDataModel.shareDetails : null;
                    if (details != null) {
                        listener.onShareDetails(details);
                    }
                }
            }
        });

        // Each tip posts its own delayed runnable: edit after 1300 ms, reminder after 1500 ms,
        // share after 2000 ms.
        showEditTip();
        showReminderTip();
        showShareTip();
    }

    /**
     * Applies primary-colour bold spans to the range set below and to the first occurrence of the
     * discount text, then returns the span for the message view.
     */
    private SpannableString buildHighlightedMessage(String message, int dataLen, String discountOffer) {
        SpannableString sSpan = new SpannableString(message);
        int color = context.getResources().getColor(R.color.primary_text_color);

        // highlights a fixed range of the message whose length grows with the data text
        int highlightStart = 47;
        // For "250 MB" (6 chars) the range is 47 to 64, and it is applied only when the message is
        // longer than 64 characters; otherwise no span is set.
        int highlightLength = dataLen + 11;

        if (sSpan.length() > highlightStart + highlightLength && sSpan.length() > highlightStart) {
            sSpan.setSpan(new ForegroundColorSpan(color), highlightStart, highlightStart + highlightLength, 0);
            sSpan.setSpan(new StyleSpan(Typeface.BOLD), highlightStart, highlightStart + highlightLength, 0);
        }

        if (!TextUtils.isEmpty(discountOffer)) {
            // indexOf returns the first match, so if the discount text also appears earlier in the
            // message, that earlier copy is the one highlighted.
            int discountOfferStart = message.indexOf(discountOffer);
            if (discountOfferStart != -1) {

                if (sSpan.length() >= discountOfferStart + discountOffer.length() && sSpan.length() > discountOfferStart) {
                    sSpan.setSpan(new ForegroundColorSpan(color), discountOfferStart, discountOfferStart + discountOffer.length(), 0);
                    sSpan.setSpan(new StyleSpan(Typeface.BOLD), discountOfferStart, discountOfferStart + discountOffer.length(), 0);
                }
            }
        }

        return sSpan;
    }

    /**
     * For example, a bonusDataGB of 2.5 is below 3.0 and gives false, whatever the old code is.
     */
    @Override
    public final boolean isEditable() {
        if (model != null && model.leaderScoreRating != null && model.referralDataModel != null) {
            // Editing is allowed only with enough bonus data and no earlier code; a code that has
            // already been replaced cannot be changed again. Without referralDataModel, editing is
            // not allowed.
            return model.leaderScoreRating.bonusDataGB >= minBonusGb && TextUtils.isEmpty(model.referralDataModel.oldReferralCode);
        }
        return false;
    }

    /**
     * Returns 0 when editing is not allowed.
     */
    @Override
    public final int getEditIconRes() {
        return isEditable() ? R.drawable.ic_profile_edit : 0;
    }

    /**
     * The edit flag is ignored; the trimmed input text is sent to onCodeChanged whenever it is
     * non-empty and a listener is set.
     */
    @Override
    public final void onEditClicked(boolean edit) {
        AppLogger.logDebug("ReferralCodeView", "updateCardviewDisplayMode");
        String code = holder.codeInput.getText().toString().trim();
        if (listener != null && !TextUtils.isEmpty(code)) {
            listener.onCodeChanged(code);
        }
    }

    /**
     * Posts the edit tip only when editing is allowed and the persisted edit flag is unset; the
     * flag is written inside the runnable, once the tip actually runs.
     */
    private void showEditTip() {
        if (editTipShown) {
            return;
        }

        UserGuide userGuide = new UserGuide(context);

        if (isEditable() && !userGuide.isReferralCodeEditAvailable()) {
            editTipShown = true;
            cardHolder.headerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new UserGuide(context).setReferralCodeEditAvailable(true);

                    String title = context.getString(R.string.referral_edit_tip_title);
                    String message = context.getString(R.string.referral_edit_message);
                    // Anchored to the card's action icon, with no dismiss listener.
                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(cardHolder.actionIconView, message, title, null);
                }
            }, 1300);

        }
    }

    /**
     * The persisted flag is set only when the tip is dismissed, so every refresh before that posts
     * the tip again after 2000 ms.
     */
    private void showShareTip() {
        if (cardHolder.headerView == null) {
            return;
        }

        final UserGuide userGuide = new UserGuide(context);

        if (!userGuide.isBonusReferralCodeTip()) {
            cardHolder.headerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TooltipDismissListener listener = new TooltipDismissListener() {
                        @Override
                        public void onDismiss() {
                            userGuide.markBonusReferralCodeTipShown();
                        }
                    };
                    String title = context.getString(R.string.bonus_referral_code_tip_title);
                    String message = context.getString(R.string.bonus_referral_code_tip_message);
                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(697, cardHolder.headerView, message, title, listener);
                }
            }, 2000);

        }
    }

    /**
     * Shows the reminder anchored to the code input while UserGuide says it is due, and records it
     * as shown only on dismissal.
     */
    private void showReminderTip() {
        if (cardHolder.headerView == null) {
            return;
        }
        UserGuide userGuide = new UserGuide(context);

        if (userGuide.shouldShowReferralReminder()) {
            cardHolder.headerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TooltipDismissListener listener = new TooltipDismissListener() {
                        @Override
                        public void onDismiss() {
                            UserGuide userGuide1 = new UserGuide(context);
                            userGuide1.markReferralReminderShown();
                        }
                    };
                    String title = context.getString(R.string.tooltip_reminder_referral_code_title);
                    String message = context.getString(R.string.tooltip_reminder_referral_code_message);
                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(holder.codeInput, message, title, listener);
                }
            }, 1500);

        }
    }


    @Override
    public final int getLayoutId() {
        return R.layout.referral_code_layout;
    }

    @Override
    public final boolean isCollapsible() {
        return false;
    }

    @Override
    public final boolean isDividerVisible() {
        return false;
    }

    /**
     * Looks up the card's code input, share button and message view once per bindView.
     */
    final class ViewHolder {

        final View root;
        final EditText codeInput;
        final TextView shareButton;
        final TextView messageView;

        public ViewHolder(View root) {
            this.root = root;
            codeInput = root.findViewById(R.id.code_input_text);
            shareButton = root.findViewById(R.id.share_button);
            messageView = root.findViewById(R.id.referral_code_message);
        }
    }

    /**
     * onShareDetails fires from the share button and onCodeChanged from the edit action, each only
     * with a non-empty code.
     */
    public interface ShareListener {
        public void onShareDetails(ReferralDataModel.ShareDetails shareDetails);
        public void onCodeChanged(String referralCode);
    }
}
