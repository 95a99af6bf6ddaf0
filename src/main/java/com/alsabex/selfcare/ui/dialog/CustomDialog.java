/*
 * A general dialog activity configured by a CustomDialogState. The caller sets its fields and
 * calls show, which stores the state statically and starts the activity. onCreate reads that state
 * to set the text, colours and button handlers. The primary button is always wired; the secondary
 * one appears only when a secondary action or callback exists, and then both buttons are laid out
 * side by side. Each button either hands the click to its callback, which then decides whether to
 * close, or finishes and posts its Runnable. The getters feed the base dialog and use default
 * resources when a resource id is zero.
 */
package com.alsabex.selfcare.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;
import com.alsabex.selfcare.util.ViewUtils;

public class CustomDialog extends BaseDialog {

    CustomDialogHolder holder;
    CustomDialogState state = CustomDialogState.instance;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Recreated after the process was gone, the dialog has no state left and closes.
        if (state == null) {
            // The empty state is set before super.onCreate, so every later read of state in
            // onCreate and in the getters sees a non-null object while the activity closes.
            state = new CustomDialogState();
            finish();
        }
        super.onCreate(savedInstanceState);
        holder = new CustomDialogHolder(findViewById(android.R.id.content));

        // baseViews comes from BaseDialog; only the message text is centred.
        if (state.centerText) {
            baseViews.messageText.setGravity(Gravity.CENTER);
        }

        // The primary button's label comes from the title field; an empty value keeps the layout's
        // text.
        if (!TextUtils.isEmpty(state.title)) {
            holder.primaryButton.setText(state.title);
        }

        holder.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A callback takes priority over the Runnable and does not close the dialog
                // itself; its boolean result is not used here.
                if (state.primaryCallback != null) {
                    state.primaryCallback.onAction(CustomDialog.this);
                } else {
                    finish();

                    if (state.primaryAction != null) {
                        // Posting on the button runs the action after the current click handling,
                        // once finish has been requested.
                        holder.primaryButton.post(state.primaryAction);
                    }
                }
            }
        });

        if (state.secondaryAction != null || state.secondaryCallback != null) {

            holder.secondaryButton.setVisibility(View.VISIBLE);
            // The secondary button's label comes from the body field.
            holder.secondaryButton.setText(state.body);

            // A dialog that cannot be dismissed gets a blue secondary button.
            if (!state.dismissible) {
                holder.secondaryButton.setBackground(
                        ContextCompat.getDrawable(this, R.drawable.selector_button_blue));
                holder.secondaryButton.setTextColor(
                        ContextCompat.getColor(this, R.color.blue));
            }

            holder.secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (state.secondaryCallback != null) {
                        state.secondaryCallback.onAction(CustomDialog.this);
                    } else {
                        finish();
                        if (state.secondaryAction != null) {
                            holder.secondaryButton.post(state.secondaryAction);
                        }
                    }
                }
            });

            // place both buttons side by side with equal weight
            final int width = ViewUtils.dpToPx(getApplicationContext(), 31);
            // Both containers get the full width, a height of 31 dp and a weight of 1, so they
            // share the row equally.
            final TableRow.LayoutParams params = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, width, 1f);

            final int padding16dp = ViewUtils.dpToPx(getApplicationContext(), 16);
            final int padding20dp = ViewUtils.dpToPx(getApplicationContext(), 20);
            // Half of 16 dp, i.e. 8 dp. The primary container gets margins of 8 dp on the left and
            // 20 dp on the right, and the secondary one gets the reverse.
            final int padding8dp = padding16dp / 2;

            params.setMargins(padding8dp, 0, padding20dp, 0);

            holder.primaryContainer.setLayoutParams(params);

            final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            holder.primaryButton.setLayoutParams(params2);

            final TableRow.LayoutParams params3 = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, width, 1f);

            // Padding is cleared so the secondary container's space comes only from its margins.
            holder.secondaryContainer.setPadding(0, 0, 0, 0);

            params3.setMargins(padding20dp, 0, padding8dp, 0);

            holder.secondaryContainer.setLayoutParams(params3);
        }
    }

    /**
     * Disabled buttons are drawn at 60% opacity and ignore clicks; enabling restores full opacity.
     */
    public void setButtonsEnabled(final boolean enabled) {
        holder.secondaryButton.setEnabled(enabled);
        holder.secondaryButton.setAlpha(enabled ? 1f : 0.6f);

        holder.primaryButton.setEnabled(enabled);
        holder.primaryButton.setAlpha(enabled ? 1f : 0.6f);
    }

    public void showPrimaryProgress(final boolean showProgress) {
        if (showProgress) {
            holder.primaryProgress.setVisibility(View.VISIBLE);
        } else {
            holder.primaryProgress.setVisibility(View.GONE);
        }
    }

    public void showSecondaryProgress(final boolean showProgress) {
        if (showProgress) {
            holder.secondaryProgress.setVisibility(View.VISIBLE);
        } else {
            holder.secondaryProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public String getDialogTitle() {
        return state.dialogTitle;
    }

    @Override
    public String getDialogMessage() {
        return state.dialogBody;
    }

    @Override
    public Spannable getSpannableMessage() {
        return state.spannableMessage;
    }

    @Override
    public int getBackgroundColorRes() {
        int result = R.color.white;

        // A value of 0 or below means no resource was set, so the default is used; the text colour
        // and close icon follow the same rule.
        if (state.backgroundColorRes > 0) {
            result = state.backgroundColorRes;
        }

        return result;
    }

    @Override
    public int getTextColorRes() {
        int result = R.color.primary_text_color;

        if (state.textColorRes > 0) {
            result = state.textColorRes;
        }

        return result;
    }

    @Override
    public boolean areButtonsEnabled() {
        return state.buttonsEnabled;
    }

    @Override
    public int getCloseIconRes() {
        int result = R.drawable.ic_close_dark;

        if (state.closeIconRes > 0) {
            result = state.closeIconRes;
        }

        return result;
    }

    @Override
    public boolean isProgressShown() {
        return state != null && state.progressShown;
    }

    @Override
    public String getHint() {
        // Returns an empty hint instead of null when there is no state.
        return state != null ? state.hint : "";
    }

    @Override
    public String getFooterText() {
        return state.footerText;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.custom_dialog_layout;
    }

    /**
     * {@link CustomDialog} view holder.
     */
    final class CustomDialogHolder {

        final View rootView;
        final TextView primaryButton;
        final TextView secondaryButton;
        final RelativeLayout primaryContainer;
        final RelativeLayout secondaryContainer;
        final ProgressBar primaryProgress;
        final ProgressBar secondaryProgress;

        public CustomDialogHolder(final View view) {
            rootView = view;
            primaryButton = (TextView) view.findViewById(R.id.dialog_button);
            secondaryButton = (TextView) view.findViewById(R.id.dialog_button_secondary);
            primaryProgress = (ProgressBar) view.findViewById(R.id.progress_button_primary);
            secondaryProgress = (ProgressBar) view.findViewById(R.id.progress_button_secondary);
            primaryContainer = (RelativeLayout) view.findViewById(R.id.container_button_main);
            secondaryContainer = (RelativeLayout) view.findViewById(R.id.container_button_secondary);
        }
    }

    /**
     * Launcher and holder of every option; show publishes it through the static instance, which
     * onCreate reads.
     */
    public static final class CustomDialogState extends BaseDialogLauncher {

        public static CustomDialogState instance;

        public String title;
        public String body;
        public Runnable primaryAction;
        public Runnable secondaryAction;
        public CustomDialogCallback primaryCallback;
        public CustomDialogCallback secondaryCallback;
        /**
         * Defaults to true; only false switches the secondary button to blue. buttonsEnabled
         * defaults to false.
         */
        public boolean dismissible = true;
        public boolean centerText;
        public boolean buttonsEnabled;
        public int textColorRes;
        public int closeIconRes;

        /** The dialog's title; the primary button's label is the title field. */
        public CustomDialogState setTitle(final String title) {
            // Returns this so calls can be chained; setBody and the action setters return nothing
            // and cannot be chained.
            this.dialogTitle = title;
            return this;
        }

        /** The dialog's message; the secondary button's label is the body field. */
        public void setBody(final String body) {
            this.dialogBody = body;
        }

        public void setPrimaryAction(final Runnable primaryAction) {
            this.primaryAction = primaryAction;
        }

        public void setSecondaryAction(final Runnable secondaryAction) {
            this.secondaryAction = secondaryAction;
        }

        /**
         * Sets the same false value that buttonsEnabled already has by default.
         */
        public void disableButtons() {
            buttonsEnabled = false;
        }

        /**
         * Sets resource ids greater than zero, so getTextColorRes and getCloseIconRes use them
         * instead of their defaults.
         */
        public CustomDialogState withPrimaryTextColor() {
            textColorRes = R.color.ncl_textColorPrimary;
            return this;
        }

        public CustomDialogState withCloseIcon() {
            closeIconRes = R.drawable.ic_close_dark;
            return this;
        }

        @Override
        public void show(final Context context) {
            // The static instance holds this state, and through it its actions and callbacks,
            // until another show replaces it.
            instance = this;
            final Intent intent = new Intent(context, CustomDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        public interface CustomDialogCallback {
            /**
             * Called with the dialog so the handler can change it or close it; the shown code
             * ignores the result.
             */
            boolean onAction(CustomDialog dialog);
        }
    }
}
