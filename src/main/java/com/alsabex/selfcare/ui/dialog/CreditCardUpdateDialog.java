/*
 * A dialog activity confirming a card update. It shows the card's last digits formatted for the
 * card type, along with a type icon. A caller fills a CreditCardUpdateDialogState and calls show,
 * which stores it in the static instance and starts this activity. The field below picks the
 * instance up, and onCreate finishes at once if it is missing. The title, subtitle and extra info
 * fall back to string resources when the state text is empty; only the done button closes the
 * dialog.
 */
package com.alsabex.selfcare.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.CreditCardType;
import com.alsabex.api.util.ModelParser;
import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;
import com.alsabex.selfcare.util.TextFormatter;

public class CreditCardUpdateDialog extends BaseDialog {

    private CreditCardDialogHolder holder;
    /**
     * Read once, when the activity object is created; a later show replaces the static instance
     * only for dialogs created after it.
     */
    private CreditCardUpdateDialogState state = CreditCardUpdateDialogState.instance;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no state, for example after the app process was recreated, there is nothing to
        // show, so the dialog closes before building views.
        if (state == null) {
            finish();
            return;
        }
        holder = new CreditCardDialogHolder(findViewById(android.R.id.content));

        holder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        // The type is parsed from the full cardNumber, while the text shown is built only from
        // lastDigits.
        final CreditCardType creditCardType = ModelParser.parseCreditCardType(state.cardNumber);

        final boolean isAmex = (creditCardType == CreditCardType.AMERICAN_EXPRESS);

        // The AMERICAN_EXPRESS type uses its own prefix string; every other type uses the common
        // prefix, and both are then formatted for that type.
        final String cardNumber = getString(isAmex ? R.string.profile_credit_card_prefix_amex :
                R.string.profile_credit_card_prefix, state.lastDigits);

        final String maskedNumber = TextFormatter.formatCardNumber(cardNumber, creditCardType);

        holder.cardNumberView.setText(maskedNumber);

        // NONE hides the icon; every other type shows the icon returned by getCardIconRes.
        if (creditCardType != CreditCardType.NONE) {
            final int iconRes = getCardIconRes(creditCardType);
            holder.cardTypeIcon.setVisibility(View.VISIBLE);
            holder.cardTypeIcon.setImageResource(iconRes);
        } else {
            holder.cardTypeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from the visa drawable, so any type other than the three tested, including NONE, gets
     * that drawable.
     */
    @DrawableRes
    public static int getCardIconRes(final CreditCardType creditCardType) {
        int iconRes = R.drawable.ic_creditcard_visa;

        if (creditCardType == CreditCardType.VISA) {
            iconRes = R.drawable.ic_creditcard_visa;
        } else if (creditCardType == CreditCardType.MASTERCARD) {
            iconRes = R.drawable.ic_creditcard_master;
        } else if(creditCardType == CreditCardType.AMERICAN_EXPRESS) {
            iconRes = R.drawable.ic_creditcard_amex;
        }

        return iconRes;
    }

    /**
     * {@link CreditCardUpdateDialog} view holder.
     */
    final class CreditCardDialogHolder {

        final View rootView;
        final TextView cardNumberView;
        final TextView doneButton;
        final ImageView cardTypeIcon;

        public CreditCardDialogHolder(final View view) {
            rootView = view;
            cardNumberView = (TextView) view.findViewById(R.id.credit_card_number);
            cardTypeIcon = (ImageView) view.findViewById(R.id.credit_card_type_image);
            doneButton = (TextView) view.findViewById(R.id.done_button);
        }
    }

    @Override
    public String getDialogTitle() {
        return state != null && !TextUtils.isEmpty(state.dialogTitle) ?
                state.dialogTitle :
                getString(R.string.credit_card_update_dialog_title);
    }

    @Override
    public String getDialogSubtitle() {
        return state != null && !TextUtils.isEmpty(state.dialogSubtitle) ?
                state.dialogSubtitle :
                getString(R.string.credit_card_update_dialog_subtitle);
    }

    @Override
    public String getDialogMessage() {
        // Unlike the other texts, the message has no resource fallback and is null without state.
        return state != null ? state.dialogBody : null;
    }

    @Override
    public String getExtraInfo() {
        return state != null && !TextUtils.isEmpty(state.extraInfo) ?
                state.extraInfo :
                getString(R.string.credit_card_updated_extra_info);
    }

    @Override
    public boolean areButtonsEnabled() {
        // The base dialog's own buttons are turned off; the done button in the content layout is
        // the way out.
        return false;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.update_creditcard_dialog_layout;
    }

    /**
     * Launcher holding the card data; show publishes it through the static instance for the next
     * dialog to read.
     */
    public static final class CreditCardUpdateDialogState extends BaseDialogLauncher {

        public static CreditCardUpdateDialogState instance;
        public String lastDigits;
        public String cardNumber;

        @Override
        public void show(final Context context) {
            instance = this;
            final Intent intent = new Intent(context, CreditCardUpdateDialog.class);
            // FLAG_ACTIVITY_NEW_TASK lets show start the activity from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
