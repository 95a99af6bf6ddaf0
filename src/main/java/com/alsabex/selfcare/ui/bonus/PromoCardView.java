/*
 * Runs a promo code entry card. The user types a code, and the validate button hands the trimmed
 * code to a PromoCodeListener while the card shows progress. PromoViews keeps the button enabled
 * only while the input holds non-blank text, forces upper case and limits the code to 18
 * characters. showEditing and showError are called from outside to make the input editable again,
 * and onCodeAccepted records an analytics event.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.SimpleTextWatcher;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.util.ViewUtils;

/**
 * Card handler for Promotional cards.  Handles all Promo logic and updates the views as necessary.
 */
public class PromoCardView extends DashboardCard {

    private static final String TAG = "h";

    /**
     * A simple interface to pass a promo code to a controller.
     */
    public interface PromoCodeListener {
        /**
         * The promo code to be redeemed
         *
         * @param promoCode the promo code to be redeemed
         */
        void onPromoCodeApplied(final String promoCode);
    }


    /**
     * May be null, in which case validating only shows the progress state.
     */
    PromoCodeListener listener;

    public PromoCardView(final Context context, final PromoCodeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.promo_card_title);
    }

    /**
     * Records a single promoCodeUsed analytics event with a value of 0 and needs no card instance.
     */
    public static void onCodeAccepted() {
        AmApplication.getInstance().getControllerService().getControllers().getAnalytics().trackEvent("promoCodeUsed", "Promo Code", "Promo Code Used", "", 0);

    }

    @Override
    public final int getLayoutId() {
        return R.layout.promo_code_layout;
    }

    /**
     * Null until bindView runs, so setPromoCode does nothing before then.
     */
    public PromoViews views;

    /**
     * The text goes through the input filters and the text watcher, so the code is upper-cased,
     * cut to 18 characters and the button state is updated.
     */
    public final void setPromoCode(String string) {
        if (views != null) {
            views.codeInput.setText(string);
        }
    }

    @Override
    public final void bindView(View v) {
        views = new PromoViews(v);

        views.validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // A blocked account gets the account message instead, and no code is sent.
                if (AppDialogs.isBlocked()) {
                    AppDialogs.showAccountMessage(context);
                    return;
                }

                final String code = views.codeInput.getText().toString().trim();

                // A blank code does nothing. Otherwise the button is dimmed, progress is shown and
                // any earlier error is faded out before the listener is called.
                if (!TextUtils.isEmpty(code)) {
                    views.validateButton.animate().setDuration(400).alpha(0.2f);
                    views.progressView.setVisibility(View.VISIBLE);
                    views.errorMessage.animate().setDuration(700).alpha(0.0f);

                    if (listener != null) {
                        listener.onPromoCodeApplied(code);
                    }
                }
            }
        });
    }


    @Override
    public final void bindData(BaseDataModel baseDataModel) {
        //Promo Card does not require data model updates.
    }

    @Override
    public final boolean isHeaderVisible() {
        return false;
    }

    public final class PromoViews {

        final View rootView;
        final View validateButton;
        final View progressView;
        public final EditText codeInput;
        final View errorMessage;

        public PromoViews(View v) {
            this.rootView = v;
            this.validateButton = v.findViewById(R.id.validate_button);
            this.progressView = v.findViewById(R.id.progress);
            this.codeInput = (EditText) v.findViewById(R.id.promo_code_input_text);
            this.errorMessage = v.findViewById(R.id.promo_code_error_message);

            codeInput.addTextChangedListener(textWatcher);
            // AllCaps upper-cases the letters typed, and LengthFilter keeps at most 18 characters.
            codeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(18)});
            // Only logs the input's state and returns false, so normal touch handling goes on.
            codeInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppLogger.logDebug(TAG, "Promo code input text is Enabled : " + codeInput.isEnabled() + " isClickable : " + codeInput.isClickable());
                    return false;

                }
            });
            codeInput.setFocusable(true);


        }

        public SimpleTextWatcher textWatcher = new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, matching the trim done when validating.
                boolean enable = !TextUtils.isEmpty(codeInput.getText().toString().trim());

                float alpha = enable ? 1.0f : 0.2f;
                validateButton.setEnabled(enable);
                validateButton.animate().setDuration(500).alpha(alpha);

                int version = Build.VERSION.SDK_INT;
                if (!enable) {
                    errorMessage.animate().setDuration(700).alpha(0.0f);
                }
            }
        };

        /**
         * Leaves the progress state: restores the button, hides progress, re-enables the input and
         * opens the keyboard.
         */
        public final void showEditing() {
            validateButton.animate().setDuration(400).alpha(1.0f);
            progressView.setVisibility(View.GONE);
            codeInput.setEnabled(true);
            codeInput.requestFocus();
            codeInput.setClickable(true);
            ViewUtils.showKeyboard(codeInput);
        }

        public final void showError() {
            // The error is reset to transparent before it fades in over 700 ms, so it animates
            // even if it was already showing.
            errorMessage.setAlpha(0.0f);
            codeInput.setEnabled(true);
            codeInput.setClickable(true);
            codeInput.requestFocus();
            errorMessage.animate().setDuration(700).alpha(1.0f);

        }
    }
}
