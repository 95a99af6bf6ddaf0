/*
 * Shows a dashboard card for the first birthday bonus in the dashboard data, with its formatted
 * quantity and expiry date highlighted, plus a use-now button and a share button. The constructor
 * and bindData both pick the bonus through loadBirthdayBonus. bindView builds the view holder,
 * wires both buttons and then fills the text. bindData swaps in a new model and refills the text,
 * so it relies on bindView having created the view holder first. Use-now opens a confirm dialog
 * whose dismiss hook notifies the dialog listener and logs an analytics event; share hands the
 * bonus to the BonusListener.
 */
package com.alsabex.selfcare.ui.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.alsabex.api.model.account.AvailableBonusModel;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.dialog.action.actions.BonusUseAction;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class BirthdayBonusCardView extends DashboardCard {
    /**
     * Receives the current bonus when share is tapped; when null, the tap does nothing.
     */
    BonusListener bonusListener;
    /**
     * Told onDismissed from the dialog's dismiss hook before the analytics event is logged; null
     * is skipped.
     */
    CommonActionDialog.ActionListener dialogListener;
    /**
     * First entry of birthdayBonusList, or null if no list was ever loaded; an empty list on a
     * later load leaves the previous value in place.
     */
    AvailableBonusModel birthdayBonus;
    private DashboardDataModel dashboardData;
    private BonusCardViewHolder viewHolder;

    public enum BonusAction {
        ACTIVATE,
        SHARE
    }

    /**
     * Stores the listeners and data and picks the bonus at once; no view work happens until
     * bindView.
     */
    public BirthdayBonusCardView(Context context, DashboardDataModel dashboardDataModel,
            CommonActionDialog.ActionListener dismissListener, BonusListener bonusListener2) {
        super(context);
        this.dialogListener = dismissListener;
        this.dashboardData = dashboardDataModel;
        this.bonusListener = bonusListener2;
        loadBirthdayBonus();
    }

    /**
     * Only the first entry is used and later entries are ignored. dashboardData is read without a
     * null check, so the model must be set.
     */
    private void loadBirthdayBonus() {
        if (!GeneralUtils.isListEmpty(this.dashboardData.birthdayBonusList)) {
            this.birthdayBonus = this.dashboardData.birthdayBonusList.get(0);
        }
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.dashboard_birthday_card_title);
    }

    @Override
    public final void bindView(View view) {
        // The holder is rebuilt on each bind, so the listeners and texts set below always target
        // the view passed in.
        this.viewHolder = new BonusCardViewHolder(view);
        // White title on a purple header, which sets this card apart from the default header
        // style.
        this.cardHolder.title.setTextColor(this.context.getResources().getColor(R.color.white));
        this.cardHolder.headerView.setBackgroundResource(
                R.drawable.cardview_header_background_purple);
        this.viewHolder.useNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A tap with no loaded bonus is ignored.
                if (BirthdayBonusCardView.this.birthdayBonus != null) {
                    String bonusId = BirthdayBonusCardView.this.birthdayBonus.bonusId;
                    // The expiry is shown as day and month inside the use-now description string.
                    String formatDayMonth = GeneralUtils.formatDayMonth(
                            BirthdayBonusCardView.this.birthdayBonus.expiryDate);
                    String message = BirthdayBonusCardView.this.context.getString(
                            R.string.birthday_bonus_use_now_description, formatDayMonth);
                    BonusAction action = BonusAction.ACTIVATE;
                    final BirthdayBonusCardView birthdayBonusCardView = BirthdayBonusCardView.this;
                    // Handed to the dialog as its onDismiss hook. It reads birthdayBonus again at
                    // run time rather than using the value seen at tap time.
                    Runnable onConfirmed = new Runnable() {
                        @Override
                        public final void run() {
                            if (birthdayBonusCardView.dialogListener != null) {
                                birthdayBonusCardView.dialogListener.onDismissed();
                            }
                            // Logs how soon after the bonus was added it is used. Today gives
                            // "Now", under 604800000 ms (seven days) gives "Week", and anything
                            // older gives "Later". For example, a bonus added three days ago logs
                            // "Week". Times of zero or below log nothing.
                            if (birthdayBonusCardView.birthdayBonus.addedDate != null) {
                                long time = birthdayBonusCardView.birthdayBonus.addedDate.getTime();
                                if (time > 0) {
                                    String str = "Later";
                                    str = DateUtils.isToday(time) ? "Now"
                                            : System.currentTimeMillis() - time < 604800000 ? "Week"
                                                    : str;
                                    AmApplication.getControllerService().getControllers().getAnalytics()
                                            .trackEvent("birthdayBonusAdded", "Birthday Bonus", "Birthday Bonus Added", str, 0);
                                }
                            }
                        }
                    };
                    String string = BirthdayBonusCardView.this.context.getString(R.string.birthday_bonus_dialog_title);
                    Context context = BirthdayBonusCardView.this.context;
                    // When the account is blocked, an account message is shown instead. The dialog
                    // and its onDismiss hook never run.
                    if (context != null) {
                        if (AppDialogs.isBlocked()) {
                            AppDialogs.showAccountMessage(context);
                            return;
                        }
                        CommonActionDialog.ActionConfig builder = new CommonActionDialog.ActionConfig();
                        // The primary action is built from the bonus id captured when the button
                        // was tapped.
                        builder.primaryAction = new BonusUseAction(bonusId);
                        builder.title = string;
                        builder.message = message;
                        builder.preText = "";
                        builder.actionText = "";
                        builder.centerLayout = true;
                        // The builder takes the icon and color fields as plain resource ids.
                        builder.iconRes = R.drawable.ic_close_dark;
                        builder.secondaryColor = R.color.white;
                        builder.primaryColor = R.color.primary_text_color;
                        // The runnable above becomes the dialog's dismiss hook.
                        builder.onDismiss = onConfirmed;
                        builder.buttonBackgroundRes = R.drawable.selector_button_purple;
                        builder.buttonTextColorRes = R.color.purple;
                        builder.buttonText = context.getString(R.string.birthday_bonus_dialog_confirm);
                        builder.show(context);
                    }
                }
            }
        });
        this.viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The bonus passed on may be null when the list was empty, so the listener has to
                // accept null.
                if (BirthdayBonusCardView.this.bonusListener != null) {
                    BirthdayBonusCardView.this.bonusListener.onBonusSelected(
                            BirthdayBonusCardView.this.birthdayBonus);
                }
            }
        });
        // The text is filled last, once viewHolder exists.
        bindBonusText();
    }

    /**
     * Colors and bolds length characters that start at offset 7, the fixed spot where the quantity
     * falls in the formatted message. For "Enjoy, 5GB free" with length = 3 the span covers "5GB".
     * With no room past that range no span is set.
     */
    private SpannableString highlightGreen(String text, int length) {
        SpannableString spannableString = new SpannableString(text);
        int color = this.context.getResources().getColor(R.color.green);
        int end = length + 7;
        if (spannableString.length() > end && spannableString.length() > 7) {
            spannableString.setSpan(new ForegroundColorSpan(color), 7, end, 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 7, end, 0);
        }
        return spannableString;
    }

    /**
     * Same as highlightGreen but from offset 19, where the date falls in the sub message. It needs
     * the string to be longer than 19 + length.
     */
    private SpannableString highlightBlack(String text, int length) {
        SpannableString spannableString = new SpannableString(text);
        int color = this.context.getResources().getColor(R.color.black);
        int end = length + 19;
        if (spannableString.length() > end && spannableString.length() > 19) {
            spannableString.setSpan(new ForegroundColorSpan(color), 19, end, 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 19, end, 0);
        }
        return spannableString;
    }

    /**
     * Starts from bonus_data_default and replaces it with the formatted quantity only when a bonus
     * with a data model exists. The sub message is touched only when the expiry date is set.
     */
    private void bindBonusText() {
        String string = this.context.getString(R.string.bonus_data_default);
        if (this.birthdayBonus != null) {
            BasicDataModel basicDataModel = this.birthdayBonus.dataModel;
            if (basicDataModel != null) {
                string = DisplayFormatter.formatQuantity(basicDataModel.mValue, basicDataModel.mUnit);
            }
            if (this.birthdayBonus.expiryDate != null) {
                // Date style 1 is DateFormat.LONG in the device locale. Its character count sets
                // how far highlightBlack bolds, so a 12-character date needs a sub message longer
                // than 31 characters.
                String format = SimpleDateFormat.getDateInstance(1, Locale.getDefault())
                        .format(this.birthdayBonus.expiryDate);
                SpannableString subMessage = highlightBlack(
                        this.context.getString(R.string.birthday_bonus_sub_message, format),
                        format.length());
                // Visibility is only ever set to VISIBLE in this class.
                this.viewHolder.subMessageView.setVisibility(View.VISIBLE);
                this.viewHolder.subMessageView.setText(subMessage);
            }
        }
        // Whichever string was chosen, quantity or fallback, is highlighted by its own length.
        SpannableString highlightGreen = highlightGreen(
                this.context.getString(R.string.birthday_bonus_message, string), string.length());
        this.viewHolder.messageView.setText(highlightGreen);
    }

    @Override
    public final void bindData(BaseDataModel baseDataModel) {
        // Null and other model types are ignored, so the current bonus and text stay as they are.
        if (baseDataModel != null && (baseDataModel instanceof DashboardDataModel)) {
            this.dashboardData = (DashboardDataModel) baseDataModel;
            // Picks the bonus again before refilling the text. bindBonusText uses viewHolder, so
            // bindView must have run first.
            loadBirthdayBonus();
            bindBonusText();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dashboard_birthday_card_layout;
    }

    @Override
    public final boolean isCollapsible() {
        // This card is never collapsible.
        return false;
    }

    /**
     * Callback for the share button; it receives the card's bonus.
     */
    public interface BonusListener {
        void onBonusSelected(AvailableBonusModel availableBonusModel);
    }

    /**
     * Looks up the four views once per bind. The casts require these ids to be TextViews in
     * dashboard_birthday_card_layout.
     */
    final class BonusCardViewHolder {
        final TextView messageView;
        final TextView shareButton;
        final TextView subMessageView;
        final View view;
        final TextView useNowButton;

        public BonusCardViewHolder(View view2) {
            this.view = view2;
            this.useNowButton = (TextView) view2.findViewById(R.id.use_now_button);
            this.shareButton = (TextView) view2.findViewById(R.id.share_birthday_bonus);
            this.messageView = (TextView) view2.findViewById(R.id.birthday_bonus_message);
            this.subMessageView = (TextView) view2.findViewById(R.id.birthday_bonus_sub_message);
        }
    }
}
