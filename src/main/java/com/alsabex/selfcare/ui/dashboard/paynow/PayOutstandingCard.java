/*
 * Shows the total still owed across the bills in the summary's history and offers a button that
 * opens PayOutstandingBillsDialog with those bills. A bill counts as outstanding when its price
 * value minus its paid value is above zero, and a missing price or payment counts as zero. The
 * card adds up those remainders into one PriceModel that takes the first outstanding bill's prefix
 * and postfix. bindView optionally collapses the views, then updateCard fills the texts and wires
 * the pay, neutral and support buttons. The card animates open only when showDetails is true, and
 * bindData recomputes everything from the current history without animation.
 */
package com.alsabex.selfcare.ui.dashboard.paynow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.core.support.SupportCallbacks;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dialog.PayOutstandingBillsDialog;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.util.DisplayFormatter;

import java.util.ArrayList;
import java.util.List;

public final class PayOutstandingCard extends DashboardCard {
    PayNowViewHolder holder;
    BillSummary accountModel;
    /**
     * Controls both whether the details text is visible and whether the card animates in on first
     * bind.
     */
    private boolean showDetails;
    /**
     * May be null, in which case the neutral action is hidden.
     */
    MenuFragment.MenuCallbacks listener;

    public PayOutstandingCard(Context context, BillSummary accountModel, MenuFragment.MenuCallbacks listener, boolean showDetails) {
        super(context);
        this.accountModel = accountModel;
        this.listener = listener;
        this.showDetails = showDetails;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.paynow_dashboard_totaloutstanding_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_paynow_card_layout;
    }

    /**
     * Builds a new list on each call and keeps history order. Example: price 50 and paid 20 leave
     * 30, so the bill is kept. Price 50 and paid 50 leave 0, so that bill is dropped. A null price
     * with paid 10 gives -10, so that bill is dropped too.
     */
    public List<BillHistoryModel> getOutstandingBills() {
        List<BillHistoryModel> list = new ArrayList<>();
        for (BillHistoryModel model : accountModel.history) {
            if (amountOf(model.mPrice) - amountOf(model.mPaid) > 0) {
                list.add(model);
            }
        }
        return list;
    }

    private void updateCard(boolean animate) {
        if (animate) {
            holder.rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandView(cardHolder.cardView, cardHolder.cardView);
                    expandView(holder.rootView, holder.rootView);

                }
            }, 200);
        }
        cardHolder.cardView.setBackground(ContextCompat.getDrawable(context, R.color.notification_error_card_color));
        cardHolder.title.setTextColor(ContextCompat.getColor(context, R.color.red));
        cardHolder.title.setTypeface(cardHolder.title.getTypeface(), Typeface.BOLD);

        cardHolder.icon.setVisibility(View.VISIBLE);


        String positiveText = context.getString(R.string.paynow_dashboard_totaloutstanding_positive);
        String neutralText = context.getString(R.string.paynow_dashboard_totaloutstanding_neutral);


        double total = 0;
        // The first outstanding bill supplies the currency prefix and postfix
        PriceModel currencyPrice = getOutstandingBills().get(0).mPrice;

        // Adds up each bill's remainder; bills left at 30 and 15 give a total of 45, shown with
        // the first outstanding bill's prefix and postfix.
        for (BillHistoryModel model : getOutstandingBills()) {
            double to = amountOf(model.mPrice) - amountOf(model.mPaid);

            total = total + to;
        }
        PriceModel newPrice = new PriceModel(currencyPrice.mPrefix, total, currencyPrice.mPostfix);


        final String amount = DisplayFormatter.formatPriceAdjusted(newPrice, false);
        cardHolder.valueText.setText(amount);
        cardHolder.valueText.setVisibility(View.VISIBLE);

        // When showDetails is false the details text is hidden entirely, not just emptied.
        holder.detailsText.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        String detailsText = context.getString(R.string.paynow_dashboard_totaloutstanding_details);
        holder.detailsText.setText(detailsText);

        // Both action texts are made visible first; the branch below hides the neutral one again
        // when there is no listener.
        holder.positiveText.setVisibility(View.VISIBLE);
        holder.neutralText.setVisibility(View.VISIBLE);
        if (listener != null) {
            holder.neutralText.setVisibility(View.VISIBLE);
            holder.neutralText.setText(neutralText);
            holder.neutralText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.navigateTo(2004, true);
                }
            });
        } else {
            holder.neutralText.setVisibility(View.GONE);
        }

        holder.positiveText.setText(positiveText);
        holder.positiveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outstanding list is recomputed at click time, so the dialog gets the bills
                // as they stand then, together with a register_listener flag of true.
                Intent intent = new Intent(context, PayOutstandingBillsDialog.class);
                PayOutstandingBillsDialog.IntentExtrasBuilder builder = new PayOutstandingBillsDialog.IntentExtrasBuilder();

                // Without an accountModel the list extra is left out and only the flag is sent.
                if (accountModel != null) {
                    List<BillHistoryModel> list = getOutstandingBills();
                    builder.extras.put("bill_history_model_list", list);
                }
                builder.extras.put("register_listener", Boolean.TRUE);
                intent = builder.applyExtras(intent);

                // startActivityForResult needs an Activity, so with any other Context the click
                // starts nothing. Otherwise the result returns to that Activity under request code
                // 7717.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 7717);
                }
            }
        });

        cardHolder.supportButton.setVisibility(View.VISIBLE);
        cardHolder.supportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog;

                // Same loading pattern as the pay-now card: a non-cancelable transparent dialog
                // that either article callback dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                SupportManager.getInstance().openArticle(context, 115000102353L, new SupportCallbacks.ArticleViewCallback() {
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


        // Runs last, after every view has been filled and wired.
        refresh();
    }

    @Override
    public void bindView(View cardView) {
        holder = new PayNowViewHolder(cardView);
        // Heights are zeroed only when the card will animate. With showDetails false the card
        // keeps its layout height, and updateCard(false) skips the expansion.
        if (showDetails) {
            // Start with zero height so the card can animate in
            ViewGroup.LayoutParams layoutParams = cardHolder.cardView.getLayoutParams();
            layoutParams.height = 0;
            cardHolder.cardView.setLayoutParams(layoutParams);


            ViewGroup.LayoutParams ll = holder.rootView.getLayoutParams();
            ll.height = 0;
            holder.rootView.setLayoutParams(ll);
        }

        updateCard(showDetails);
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public void bindData(BaseDataModel model) {
        updateCard(false);
    }

    /**
     * Treats a missing price as 0, so bills whose price or paid field is null still compare and
     * add up without special cases.
     */
    private static double amountOf(PriceModel price) {
        return price != null ? price.mValue : 0;
    }
}
