/*
 * Lists the bills passed in the launching intent and lets the user pay them one at a time. A tap
 * on a row's pay button reaches onBillSelected, which freezes the list and hands the bill id and
 * pay-now value to the account controller. The outcome comes back through paymentListener, which
 * is registered in onStart and removed in onStop only when the intent asks for it. On success the
 * matching bill is flagged paid and the list is rebound. On failure the rows are reset and an
 * error dialog is shown. When the dialog closes, its result tells the caller whether any payment
 * succeeded.
 */
package com.alsabex.selfcare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.EmptyModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.timeline.BillHistoryItemView;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.DisplayFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dialog is its own BillHistoryListener, so the adapter's pay buttons call straight back into
 * onBillSelected.
 */
public class PayOutstandingBillsDialog extends BaseDialog implements BillHistoryItemView.BillHistoryListener {

    private LinearLayoutManager layoutManager;

    private TextView messageLabel;
    private RecyclerView billsRecyclerView;
    private PayOutstandingBillsAdapter billsAdapter;

    /**
     * Filled from the intent extra and shared by reference with the adapter. On success the same
     * list is changed in place and handed back to the adapter.
     */
    private List<BillHistoryModel> bills;
    private Handler uiHandler;
    /**
     * Id of the bill whose payment is pending. It is empty until the first selection and is
     * matched against each bill's mId when the result arrives.
     */
    private String selectedBillId = "";
    /**
     * Once set, it stays true for the life of the dialog, even if a later payment fails.
     */
    private boolean paymentMade = false;

    @Override
    public void onDialogClosed(View rootView) {
        // Gives RESULT_OK if at least one payment succeeded while the dialog was open, and
        // RESULT_CANCELED otherwise. It is set before the base class handles the close.
        setResult(paymentMade ? RESULT_OK : RESULT_CANCELED);
        super.onDialogClosed(rootView);
    }

    /**
     * Receives the outcome of the payment started in onBillSelected. Callbacks are delivered
     * through uiHandler.
     */
    private ScreenView paymentListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showData(InternalOperationResult result, EmptyModel data) {
            // Runs first on both outcomes so the list accepts taps again. Without it the list
            // would stay frozen after the first payment.
            billsRecyclerView.removeOnItemTouchListener(touchInterceptor);
            if (result.success) {
                paymentMade = true;
                Dialog simpleDialog = DialogHelper.createSimpleDialog(PayOutstandingBillsDialog.this,
                        getString(R.string.pay_now_confirmation_title),
                        getString(R.string.pay_now_success_message));
                simpleDialog.show();

                // Only the first bill with the pending id is flagged. If none matches, nothing is
                // flagged, but the list is still rebound.
                for (BillHistoryModel bill : bills) {
                    if (selectedBillId.equals(bill.mId)) {
                        bill.isPaidForOutstandingBillsDialog = true;
                        break;
                    }
                }
                billsAdapter.updateData(bills);
            } else {
                // Rebinding resets every row's button to enabled, full alpha and hidden spinner,
                // which undoes the pressed state left by the click.
                billsAdapter.notifyDataSetChanged();
                final Dialog errorDialog = DialogHelper.createExceptionDialog(PayOutstandingBillsDialog.this, result.exception);
                errorDialog.show();
            }
        }
    };

    // Blocks touches on the list while a payment is in progress
    private RecyclerView.OnItemTouchListener touchInterceptor = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Claiming every event means no row receives touches while this listener is attached.
            return true;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration is opt-in through the boolean extra "register_listener", which defaults to
        // false. onStop reads the same extra, so adding and removing stay paired.
        if (getIntent().getBooleanExtra("register_listener", false)) {
            AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(paymentListener, uiHandler);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getIntent().getBooleanExtra("register_listener", false)) {
            AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(paymentListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so listener callbacks posted through it run on
        // the UI thread.
        uiHandler = new Handler();
        // The extra must hold a serializable List of BillHistoryModel. It is cast without a check.
        bills = (List<BillHistoryModel>) getIntent().getSerializableExtra("bill_history_model_list");
        billsRecyclerView = (RecyclerView) findViewById(R.id.dialog_payoutstandingbills_list);
        messageLabel = (TextView) findViewById(R.id.dialog_payoutstandingbills_message_label);

        String lastFourDigits = UserPreferences.getInstance().getCreditCardNumber();
        // For a stored value such as "1234567890", the final six characters "567890" are kept. A
        // null or empty value uses the not-available string instead.
        if (!TextUtils.isEmpty(lastFourDigits)) {
            lastFourDigits = lastFourDigits.substring(lastFourDigits.length() - 6);
        } else {
            lastFourDigits = getString(R.string.paynow_dashboard_totaloutstanding_dialog_message_lastfour_notavailable);
        }
        messageLabel.setText(getString(R.string.paynow_dashboard_totaloutstanding_dialog_message, lastFourDigits));

        // Vertical and not reversed, so the bills appear in list order from the top.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        billsRecyclerView.setLayoutManager(layoutManager);

        // The dialog is passed twice: as the Context for resources and as the listener for pay
        // taps.
        billsAdapter = new PayOutstandingBillsAdapter(this, bills, this);
        billsRecyclerView.setAdapter(billsAdapter);
    }

    @Override
    public final String getDialogTitle() {
        return getString(R.string.paynow_dashboard_totaloutstanding_dialog_title);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.dialog_payoutstandingbills;
    }

    @Override
    public final void onBillActionClicked(String billId, Date dateToPay) {
        // do nothing, don't show anything.
    }

    @Override
    public final void onPdfRequested(String pdfUrl) {
        // do nothing, don't show anything.
    }

    @Override
    public final void onBillSelected(BillHistoryModel selectedBill) {
        // The list is blocked before the request goes out, so a second tap cannot start another
        // payment while this one is pending. paymentListener unblocks it.
        billsRecyclerView.addOnItemTouchListener(touchInterceptor);
        this.selectedBillId = selectedBill.mId;
        // The id is stored so the result can be matched to this bill. The pay-now price must be
        // non-null here.
        AmApplication.getInstance().getControllerService().getControllers().getAccountController().setAmount(selectedBill.mId, selectedBill.mPayNowPrice.mValue);
    }

    /**
     * Binds one row per bill. It holds the list reference it was given, not a copy.
     */
    static final class PayOutstandingBillsAdapter extends RecyclerView.Adapter<PayOutstandingBillsViewHolder> {
        final Context context;
        List<BillHistoryModel> bills;
        final BillHistoryItemView.BillHistoryListener listener;

        public PayOutstandingBillsAdapter(Context context, List<BillHistoryModel> bills, BillHistoryItemView.BillHistoryListener billHistoryListener) {
            this.context = context;
            this.bills = bills;
            this.listener = billHistoryListener;
        }

        /**
         * Swaps the list reference and redraws every row. The dialog calls it with the same list
         * after flagging a bill.
         */
        void updateData(List<BillHistoryModel> bills) {
            this.bills = bills;
            notifyDataSetChanged();
        }

        @Override
        public final PayOutstandingBillsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dialog_paynow_creditcap_listitem, parent, false);
            return new PayOutstandingBillsViewHolder(listItemView);
        }

        @Override
        public final void onBindViewHolder(final PayOutstandingBillsViewHolder holder, int position) {
            Resources res = this.context.getResources();

            final BillHistoryModel item = bills.get(position);
            holder.billingPeriodLabel.setText(item.mLabel);

            // Outstanding amount is the price minus what has been paid
            final PriceModel paidPriceModel = item.mPaid;
            final PriceModel pricePriceModel = item.mPrice;
            // A missing price or paid model counts as 0. For example, price 120.50 and paid 20.50
            // give 100.00, and no paid model with price 80 gives 80.
            final double outstandingAmount = priceOf(pricePriceModel) - priceOf(paidPriceModel);
            // Prefix and postfix come from the paid model, falling back to "$" and "SGD" when it
            // is null. The discount comes from the price model, or 0.0 if that is null.
            final PriceModel outstandingPrice = new PriceModel(
                    paidPriceModel != null ? paidPriceModel.mPrefix : "$",
                    outstandingAmount,
                    paidPriceModel != null ? paidPriceModel.mPostfix : "SGD",
                    pricePriceModel != null ? pricePriceModel.mDiscount : 0.0);

            // Zero or negative amounts show the timeline_bill_paid text instead of a price. For
            // example, price 50 and paid 50 give the paid text.
            final String outstandingFormatted = outstandingAmount > 0
                    ? DisplayFormatter.formatPriceAdjusted(outstandingPrice, false)
                    : res.getString(R.string.timeline_bill_paid);
            holder.amountLabel.setText(outstandingFormatted);

            // Which of pay button and paid label shows depends on the flag set in paymentListener,
            // not on the computed amount.
            final boolean isPaid = item.isPaidForOutstandingBillsDialog;
            holder.payButton.setVisibility(isPaid ? View.GONE : View.VISIBLE);
            holder.paidLabel.setVisibility(isPaid ? View.VISIBLE : View.GONE);

            // Recycled holders may come from a row that was mid-payment, so the enabled state,
            // alpha and spinner are reset on every bind.
            holder.payButton.setEnabled(true);
            holder.payButton.clearAnimation();
            holder.payButton.setAlpha(1.0f);
            holder.progressBar.setVisibility(View.GONE);
            // The click handler reads the bill from the view's tag.
            holder.payButton.setTag(item);
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, then the row shows its pending state: spinner
                    // on, button disabled and faded to 0.4 over 10 ms.
                    listener.onBillSelected((BillHistoryModel) v.getTag());
                    holder.progressBar.setVisibility(View.VISIBLE);
                    v.setEnabled(false);
                    v.animate().setDuration(10).alpha(0.4f);
                }
            });
        }

        @Override
        public final int getItemCount() {
            return bills.size();
        }

        /**
         * A null model counts as 0, so a missing price or payment does not stop the subtraction.
         */
        private static double priceOf(PriceModel priceModel) {
            return priceModel != null ? priceModel.mValue : 0d;
        }
    }

    /**
     * Caches the row's views once per inflated item so binding does no lookups.
     */
    static final class PayOutstandingBillsViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;

        public final TextView amountLabel;
        public final TextView billingPeriodLabel;
        public final ProgressBar progressBar;
        public final TextView payButton;
        public final TextView paidLabel;

        public PayOutstandingBillsViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            this.amountLabel = (TextView) rootView.findViewById(R.id.dialog_paynow_creditcap_listitem_amount_label);
            this.billingPeriodLabel = (TextView) rootView.findViewById(R.id.dialog_paynow_creditcap_listitem_billing_period_label);
            this.payButton = (TextView) rootView.findViewById(R.id.dialog_paynow_creditcap_listitem_pay_button);
            this.paidLabel = (TextView) rootView.findViewById(R.id.dialog_paynow_creditcap_listitem_paid_label);
            this.progressBar = (ProgressBar) rootView.findViewById(R.id.dialog_paynow_creditcap_listitem_progressbar);
        }
    }

    /**
     * Copies entries into an intent in insertion order, since the map is a LinkedHashMap. Values
     * that are neither Serializable, String nor Boolean, including null, are skipped.
     */
    public static final class IntentExtrasBuilder {

        public Map<String, Object> extras = new LinkedHashMap<>();

        public final Intent applyExtras(Intent intent) {
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof Serializable) {
                    intent.putExtra(key, (Serializable) extras.get(key));
                } else if (extras.get(key) instanceof String) {
                    intent.putExtra(key, (String) extras.get(key));
                } else if (extras.get(key) instanceof Boolean) {
                    intent.putExtra(key, (Boolean) extras.get(key));
                }
            }
            return intent;
        }
    }
}
