/*
 * Renders one surprise bonus as a list row with a title, an expiry subtitle and a data amount
 * label. getView inflates a row or reuses a recycled one through its tag, and populateViews fills
 * it from the bonus passed to the constructor. Tapping the data label opens a confirmation dialog
 * whose primary action is a BonusUseAction for this bonus id, or shows an account message instead
 * when dialogs are blocked. When the dialog is dismissed, the action listener is notified and an
 * analytics event is logged with the bonus amount.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.AvailableBonusModel;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.dialog.action.actions.BonusUseAction;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.Date;

public class SurpriseBonusItem extends DashboardItem {

    private static final String TAG = "k";

    private Context context;
    private ViewHolder holder;

    AvailableBonusModel bonus;
    CommonActionDialog.ActionListener actionListener;

    public SurpriseBonusItem(Context context, AvailableBonusModel bonus, CommonActionDialog.ActionListener actionListener) {
        this.context = context;
        this.bonus = bonus;
        this.actionListener = actionListener;
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // With no view to recycle, this inflates and fills a fresh view. A recycled view is
        // filled with this item's data.
        if (convertView == null) {
            View root = inflater.inflate(R.layout.surprise_bonus_list_item, parent, false);
            holder = new ViewHolder(root);
            root.setTag(holder);
            populateViews();
        } else {
            // A recycled view is expected to carry the ViewHolder set on inflation; the holder
            // field is replaced each call, so it always points at the latest row.
            holder = (ViewHolder) convertView.getTag();
            populateViews();
        }
        return holder.root;
    }

    /**
     * All data comes from the constructor, so this is intentionally empty.
     */
    @Override
    public final void bindData(BaseDataModel model) {
        // empty
    }

    /**
     * Without an expiry date the subtitle is empty and hidden; without a data model the label
     * reads "not available".
     */
    private void populateViews() {
        holder.title.setText(R.string.surprise_bonus_item_title);
        String subtitle = "";
        Date expiryDate = bonus.expiryDate;
        if (expiryDate != null) {
            String endDate = GeneralUtils.formatDayMonth(expiryDate);
            subtitle = context.getString(R.string.surprise_bonus_item_subtitle, endDate);
        }

        holder.subtitle.setText(subtitle);
        holder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        BasicDataModel dataModel = bonus.dataModel;
        String data;
        if (dataModel != null) {
            data = DisplayFormatter.formatQuantity(dataModel.mValue, dataModel.mUnit);
        } else {
            data = context.getString(R.string.not_available);
        }
        String dataText = context.getString(R.string.added_data_label, data);
        holder.dataLabel.setText(dataText);

        // Setting the listener on every populate makes a recycled row act for this item's bonus.
        holder.dataLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when an action listener exists: it notifies the listener first, then
                // tracks the event with the formatted amount, or an empty label when there is no
                // data model.
                Runnable onDismiss = new Runnable() {
                    @Override
                    public void run() {
                        if (actionListener != null) {
                            actionListener.onDismissed();
                            BasicDataModel data = bonus.dataModel;
                            String dataText = "";
                            if (data != null) {
                                dataText = DisplayFormatter.formatQuantity(data.mValue, data.mUnit);
                            }
                            AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent("surpriseBonusActivated", "Surprise Bonus Activated", "Suprise Bonus", dataText, 0);
                        }
                    }
                };
                String bonudId = bonus.bonusId;
                String endDate = GeneralUtils.formatDayMonth(bonus.expiryDate);
                String message = context.getString(R.string.surprise_bonus_use_now_description, endDate);
                String title = context.getString(R.string.surprise_bonus_dialog_title);
                // Shadows the outer context; with a null context the tap does nothing.
                Context context = SurpriseBonusItem.this.context;

                if (context != null) {
                    if (AppDialogs.isBlocked()) {
                        AppDialogs.showAccountMessage(context);
                    } else {
                        // Blank pre-text and action text leave the title, message and button as
                        // the dialog's content; onDismiss ties the analytics step to closing the
                        // dialog.
                        CommonActionDialog.ActionConfig config = new CommonActionDialog.ActionConfig();
                        config.primaryAction = new BonusUseAction(bonudId);
                        config.title = title;
                        config.message = message;
                        config.preText = "";
                        config.actionText = "";
                        config.centerLayout = true;
                        config.backgroundColorRes = R.color.white;
                        config.closeIconRes = R.drawable.ic_close_dark;
                        config.textColorRes = R.color.primary_text_color;
                        config.onDismiss = onDismiss;
                        config.buttonBackgroundRes = R.drawable.selector_button_green;
                        config.buttonTextColorRes = R.color.green;
                        config.buttonText = context.getString(R.string.birthday_bonus_dialog_confirm);
                        config.show(context);
                    }
                }
            }
        });
    }

    @Override
    public final int getType() {
        return R.layout.surprise_bonus_list_item;
    }

    final class ViewHolder {
        final View root;
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final TextView dataLabel;

        /**
         * The title font is set once per inflated row, not on every populate.
         */
        public ViewHolder(View root) {
            this.root = root;
            icon = root.findViewById(R.id.bonus_image);
            title = root.findViewById(R.id.bonus_title);
            subtitle = root.findViewById(R.id.bonus_subtitle);
            dataLabel = root.findViewById(R.id.bonus_data);
            title.setTypeface(GeneralUtils.getAppFont(true));
        }
    }
}
