/*
 * Shows the current amount due as a dashboard card with a red bold title, a pay action, a second
 * text action and a support button. The card is built from a BillSummary given to the constructor.
 * bindView sets the base card view and the inflated layout to zero height. updateCard then
 * restyles the card, shows the summary's credit cap payment amount and wires every click handler,
 * and on first bind it expands both views after 200 ms. Later bindData calls rerun updateCard
 * without animation and take the amount from the accountModel field, not from the model passed in.
 */
package com.alsabex.selfcare.ui.dashboard.paynow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.alsabex.api.model.account.BillSummary;
import com.alsabex.discover.R;
import com.alsabex.selfcare.core.support.SupportCallbacks;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.util.DisplayFormatter;

public final class PayNowCard extends DashboardCard {
    /**
     * Set in bindView; updateCard reads it, so updateCard must not run before bindView has run.
     */
    PayNowViewHolder holder;
    BillSummary accountModel;
    /**
     * Receives accountModel when the positive text is clicked.
     */
    PayRequestListener payListener;
    /**
     * Called with 2004 and true when the neutral text is clicked.
     */
    MenuFragment.MenuCallbacks listener;

    public PayNowCard(Context context, BillSummary accountModel, MenuFragment.MenuCallbacks listener, PayRequestListener payListener) {
        super(context);
        this.accountModel = accountModel;
        this.listener = listener;
        this.payListener = payListener;

    }

    @Override
    public String getTitle() {
        return context.getString(R.string.paynow_dashboard_current_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_paynow_card_layout;
    }

    @Override
    public void bindView(View cardView) {
        // The holder wraps the whole card view, while cardHolder.cardView belongs to the base card; both
        // are collapsed so neither shows at full height before the animation.
        holder = new PayNowViewHolder(cardView);

        // Start with zero height so the card can animate in
        ViewGroup.LayoutParams layoutParams = cardHolder.cardView.getLayoutParams();
        layoutParams.height = 0;
        cardHolder.cardView.setLayoutParams(layoutParams);


        ViewGroup.LayoutParams ll = holder.rootView.getLayoutParams();
        ll.height = 0;
        holder.rootView.setLayoutParams(ll);


        updateCard(true);
    }

    /**
     * Restyles and fills the card and replaces every click listener on each call. With animate
     * true it also schedules the expansion, which depends on bindView having set both heights to
     * zero first.
     */
    private void updateCard(boolean animate) {
        if (animate) {
            // Both views are expanded in the same posted run, so the base card and its content
            // grow together once the 200 ms delay has passed.
            holder.rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandView(cardHolder.cardView, cardHolder.cardView);
                    expandView(holder.rootView, holder.rootView);

                }
            }, 200);
        }
        // Styling is reapplied on every call, so a later rebind without animation leaves the card
        // looking the same as after the first bind.
        cardHolder.cardView.setBackground(ContextCompat.getDrawable(context, R.color.notification_error_card_color));
        cardHolder.title.setTextColor(ContextCompat.getColor(context, R.color.red));
        cardHolder.title.setTypeface(cardHolder.title.getTypeface(), Typeface.BOLD);

        cardHolder.icon.setVisibility(View.VISIBLE);


        String positiveText = context.getString(R.string.paynow_dashboard_current_positive);
        String neutralText = context.getString(R.string.paynow_dashboard_current_neutral);

        // The amount is formatted with false as the second argument, and the same string goes into
        // the base card's value field.
        final String amount = DisplayFormatter.formatPriceAdjusted(accountModel.creditCap.paymentAmount, false);
        cardHolder.valueText.setVisibility(View.VISIBLE);
        cardHolder.valueText.setText(amount);

        holder.detailsText.setText(R.string.paynow_dashboard_current_details);

        holder.positiveText.setText(positiveText);
        holder.positiveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payListener.onPayRequested(accountModel);
            }
        });

        holder.neutralText.setText(neutralText);
        holder.neutralText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.navigateTo(2004, true);
            }
        });

        cardHolder.supportButton.setVisibility(View.VISIBLE);
        cardHolder.supportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog dialog;

                // A non-cancelable dialog with a transparent window stays up while SupportManager
                // opens the article. Both the loaded and the error callbacks dismiss it, so the
                // dialog closes on either outcome.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                SupportManager.getInstance().openArticle(context, 115000541953L, new SupportCallbacks.ArticleViewCallback() {
                    @Override
                    public void onArticleLoaded() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onArticleError() {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public void bindData(BaseDataModel model) {
        // Rebinds from accountModel without animation; the passed model is not read.
        updateCard(false);
    }
}
