/*
 * Builds and keeps up to date the integer-keyed notice and summary cards that the
 * ListHeaderManager base shows above the bill timeline. initHeaders reads the current
 * TimelineDataModel (bill history, payment cycle, account status, breakdown models) and stored
 * user preferences, then for each key adds a card when its condition holds and none is present, or
 * removes it when the condition fails. updateHeaders swaps in a new model and reruns that pass
 * before handing over to the superclass. Notice texts are resource strings with chosen parts set
 * in the bold asset font through CustomTypefaceSpan, and paired conditions keep keys 1 and 2, 4
 * and 5, 5 and 6, and 7 and 8 from both being added in one pass.
 */
package com.alsabex.selfcare.ui.timeline.cardcontainer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.PaymentDetails;
import com.alsabex.api.util.ModelParser;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.TimelineDataModel;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.custom.CustomTypefaceSpan;
import com.alsabex.selfcare.ui.dashboard.paynow.PayOutstandingCard;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.ui.timeline.BillHistoryItemView;
import com.alsabex.selfcare.ui.timeline.actions.BillHistoryCard;
import com.alsabex.selfcare.ui.timeline.actions.BillSummaryEmailCardView;
import com.alsabex.selfcare.ui.timeline.actions.BillSummaryPaymentCardView;
import com.alsabex.selfcare.util.BillUtils;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimelineCardPresenter extends ListHeaderManager {

    /**
     * Assigned only when the key 13 card is created, so it holds the most recently built history
     * card and stays null until then.
     */
    private BillHistoryCard summaryCard;
    /**
     * Replaced by updateHeaders, and every check in initHeaders and isAccountInactive reads
     * whatever model is stored here at call time.
     */
    private TimelineDataModel timelineDataModel;
    /**
     * Handed unchanged to each BillHistoryCard this presenter creates.
     */
    private BillHistoryItemView.BillHistoryListener cardListener;

    /**
     * Only stores its arguments; no card exists until initHeaders runs.
     */
    public TimelineCardPresenter(Context context, TimelineDataModel model, BillHistoryItemView.BillHistoryListener cardListener) {
        super(context);
        this.timelineDataModel = model;
        this.cardListener = cardListener;
    }

    /**
     * Walks keys 1 to 13 in order. Each card is built only when its key is absent, so calling
     * again with a changed model keeps an existing card as built and only adds or removes keys
     * whose conditions changed.
     */
    @Override
    public final void initHeaders() {
        final PaymentDetails paymentCycle = timelineDataModel.mBillHistoryContainer.paymentDetails;
        // Reads firstBillCycle; this flag is what selects the key 5 notice and the initial
        // expanded state of the key 8 card.
        final boolean isSuspendedByAdmin = paymentCycle.firstBillCycle;
        boolean hasOutstandingAmount = BillUtils.hasPendingBill(timelineDataModel.mBillHistoryContainer.history);
        // Uses a different BillUtils check from the line above: this one is true when
        // filterOutstandingBills yields at least one bill, while hasPendingBill answers whether a
        // pending bill exists.
        boolean isAccountOutstanding = BillUtils.filterOutstandingBills(timelineDataModel.mBillHistoryContainer.history).size() > 0;

        //If suspended and has outstanding bills
        if (isAccountOutstanding && isAccountInactive()) {
            // Key 2 needs outstanding bills and an inactive account, key 1 needs no outstanding
            // bills and an inactive account, so after one pass at most one of them is present.
            if (!hasHeader(2)) {
                String fullContentString = context.getString(R.string.bill_page_suspended_outstanding);
                String strongContentString = context.getString(R.string.bill_page_suspended_outstanding_highlighted);
                // indexOf finds the first occurrence of the highlighted phrase, and the end is
                // start plus length; a 9-character phrase at index 5 gives a bold span from 5 to
                // 14.
                int dateStartIndex = fullContentString.indexOf(strongContentString);
                int dateEndIndex = dateStartIndex + strongContentString.length();

                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span out of
                // the bold range.
                Spannable spanString = new SpannableString(fullContentString);
                spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + context.getString(R.string.font_name_bold))), dateStartIndex, dateEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The context must be a DashBoardActivity or this cast throws ClassCastException;
                // the notice gets an empty button label.
                addHeader(2, new BillPageNoticeCardView((DashBoardActivity) context,
                        spanString, "", 0, R.color.white));
            }
        } else {
            removeHeader(2);
        }

        //If suspended and outstanding amount is 0
        if (isAccountInactive() && !isAccountOutstanding) {
            if (!hasHeader(1)) {

                final String suspensionDate;
                // The end date is formatted as "dd MMM yyyy" only when the profile has one;
                // otherwise the date stays empty and the no-date resource text is used below.
                if (isAccountInactive() && timelineDataModel.mUserProfileModel.suspensionEndDate != null) {
                    suspensionDate = ModelParser.formatDate(timelineDataModel.mUserProfileModel.suspensionEndDate, false, "dd MMM yyyy");
                } else {
                    suspensionDate = "";
                }

                String fullContentString;
                if (isAccountInactive() && timelineDataModel.mUserProfileModel.suspensionEndDate != null) {
                    fullContentString = context.getString(R.string.bill_page_suspended, suspensionDate);
                } else {
                    fullContentString = context.getString(R.string.bill_page_suspended_no_date);
                }

                // The highlighted phrase is bolded whichever of the two texts was chosen.
                String strongContentString = context.getString(R.string.bill_page_suspended_highlighted);
                int dateStartIndex = fullContentString.indexOf(strongContentString);
                int dateEndIndex = dateStartIndex + strongContentString.length();

                Spannable spanString = new SpannableString(fullContentString);
                spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + context.getString(R.string.font_name_bold))), dateStartIndex, dateEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A second bold span covers the formatted date, added only when a date was
                // substituted into the text.
                if (isAccountInactive() && timelineDataModel.mUserProfileModel.suspensionEndDate != null) {
                    dateStartIndex = fullContentString.indexOf(suspensionDate);
                    dateEndIndex = dateStartIndex + suspensionDate.length();

                    spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                            "fonts/" + context.getString(R.string.font_name_bold))), dateStartIndex, dateEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                addHeader(1, new BillPageNoticeCardView((DashBoardActivity) context,
                        spanString, "", 0, R.color.white));
            }

        } else {
            removeHeader(1);
        }

        //If there are outstanding payments
        if (isAccountOutstanding) {
            if (!hasHeader(3)) {
                // The context must also implement MenuFragment.MenuCallbacks for this card; it
                // receives the whole bill history container.
                addHeader(3, new PayOutstandingCard(context,
                        timelineDataModel.mBillHistoryContainer, (MenuFragment.MenuCallbacks) context, false));
            }
        } else {
            removeHeader(3);
        }


        final PaymentDetails currentCycles = timelineDataModel.mBillHistoryContainer.paymentDetails;
        hasOutstandingAmount = BillUtils.hasPendingBill(
                timelineDataModel.mBillHistoryContainer.history);

        // True when the cycle start date is strictly before the cycle's current date.
        final boolean isWithinFirstCycle = currentCycles.billCycle.startDate.before(currentCycles.currentDate);
        Calendar calendarendDate = Calendar.getInstance();
        calendarendDate.setTime(currentCycles.billCycle.startDate);
        // With a cycle start of 1 Mar, 15 days on gives 16 Mar, so any current date before 16 Mar
        // counts as within the window.
        calendarendDate.add(Calendar.DAY_OF_YEAR, 15);
        final boolean isCurrentDateUpTo14DaysLater = currentCycles.currentDate.before(calendarendDate.getTime());
        // All six conditions must hold. Because it needs firstBillCycle false while key 5 needs it
        // true, the charged notice (key 4) and the key 5 notice are never both added in one pass.
        boolean hadFirstBillDeducted = !currentCycles.firstBillCycle && !hasOutstandingAmount && !isAccountOutstanding && isWithinFirstCycle
                && isCurrentDateUpTo14DaysLater && !isAccountInactive();

        //Within 15 days of the cycle start, show the charged amount of the latest bill
        if (hadFirstBillDeducted) {
            if (!hasHeader(4)) {

                // Index 0 of the history is read as the latest bill; the corrected price is shown
                // when present, otherwise the plain price.
                BillHistoryModel firstInvoiceItem = timelineDataModel.mBillHistoryContainer.history.get(0);

                String billAmount = DisplayFormatter.formatPriceAdjusted(
                        timelineDataModel.mBillHistoryContainer.history.get(0).mCorrectedPrice != null
                                ?
                                            firstInvoiceItem.mCorrectedPrice
                                :
                                firstInvoiceItem.mPrice, true);
                // The stored user email is inserted into the text and then bolded at its first
                // occurrence.
                String userName = UserPreferences.getInstance().getUserEmail();
                String fullContentString = context.getString(R.string.billing_charged, billAmount, userName);

                Spannable spanString = new SpannableString(fullContentString);
                spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                                "fonts/" + context.getString(R.string.font_name_bold))),
                        fullContentString.indexOf(billAmount),
                        fullContentString.indexOf(billAmount) + billAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                                "fonts/" + context.getString(R.string.font_name_bold))),
                        fullContentString.indexOf(userName),
                        fullContentString.indexOf(userName) + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                String buttonString = context.getString(R.string.billing_charged_button);
                addHeader(4,
                        new BillPageNoticeCardView((DashBoardActivity) context, spanString,
                                buttonString, 115000194254L, (byte) 0));
            }
        } else {
            removeHeader(4);
        }


        // Key 5 applies only to an active account with firstBillCycle set; for an inactive account
        // the else branch runs and removes only key 6, leaving any existing key 5 card in place.
        if (isSuspendedByAdmin && !isAccountInactive()) {
            if (!hasHeader(5)) {

                Date baseDate;
                // With a pending bill the range starts at the cycle start date, otherwise at the
                // commence date.
                if (hasOutstandingAmount) {
                    baseDate = timelineDataModel.mBillHistoryContainer.paymentDetails.billCycle.startDate;
                } else {
                    baseDate = timelineDataModel.mBillHistoryContainer.paymentDetails.billCycle.commenceDate;
                }

                String startMonth = new SimpleDateFormat("MMM", Locale.getDefault())
                        .format(baseDate.getTime());
                String startDate = new SimpleDateFormat("d", Locale.getDefault())
                        .format(baseDate);
                int durationDays = timelineDataModel.mBillHistoryContainer.paymentDetails.durationDays;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(baseDate);
                // Example: a base date of 28 Jan with 30 duration days ends on 27 Feb, so the
                // range receives "28", "27" and only the start month "Jan".
                calendar.add(Calendar.DAY_OF_YEAR, durationDays);
                String endDate = new SimpleDateFormat("d", Locale.getDefault()).format(calendar.getTime());
                String dateRange = context.getString(R.string.billing_notice_first_bill_date_range, startDate, endDate, startMonth);
                String userName = UserPreferences.getInstance().getUserEmail();
                String fullContentString = context.getString(R.string.billing_notice_first_bill, dateRange, userName);

                Spannable spanString = new SpannableString(fullContentString);
                spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                                "fonts/" + context.getString(R.string.font_name_bold))),
                        fullContentString.indexOf(dateRange),
                        fullContentString.indexOf(dateRange) + dateRange.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                                "fonts/" + context.getString(R.string.font_name_bold))),
                        fullContentString.indexOf(userName),
                        fullContentString.indexOf(userName) + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                addHeader(5, new BillPageNoticeCardView((DashBoardActivity) context,
                        spanString, context.getString(R.string.billing_notice_first_bill_button),
                        115000491334L, (byte) 0));
            }
            // Keeps the next-billing notice (key 6) out while key 5 applies.
            removeHeader(6);
        } else {
            Calendar currentBillCycleEndDate = Calendar.getInstance();
            currentBillCycleEndDate.setTime(paymentCycle.billCycle.startDate);
            currentBillCycleEndDate.add(Calendar.DAY_OF_YEAR, 15);
            // Uses the same start-plus-15-days cut-off as the charged notice but asks for strictly
            // after; with a start of 1 Mar, a current date of 20 Mar is outside and 10 Mar is not.
            boolean isCurrentDateOutsideFirstBillCycle = paymentCycle.currentDate.after(currentBillCycleEndDate.getTime());

            // The next-billing notice is suppressed whenever the charged notice (key 4) applies,
            // or whenever the bill breakdown totals below zero, so the two notices never show together.
            if (isCurrentDateOutsideFirstBillCycle && !hasOutstandingAmount && !isAccountInactive()
                    && !hasBillBreakdown() && !hadFirstBillDeducted) {
                if (!hasHeader(6)) {
                    // Unlike key 5, this range always starts at the commence date, since this
                    // branch already requires no pending bill.
                    Date commenceDate = timelineDataModel.mBillHistoryContainer.paymentDetails.billCycle.commenceDate;
                    String startMonth = new SimpleDateFormat("MMM", Locale.getDefault())
                            .format(commenceDate.getTime());
                    String startDate = new SimpleDateFormat("d", Locale.getDefault())
                            .format(commenceDate);
                    int durationDays = timelineDataModel.mBillHistoryContainer.paymentDetails.durationDays;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(commenceDate);
                    calendar.add(Calendar.DAY_OF_YEAR, durationDays);
                    String endDate = new SimpleDateFormat("d", Locale.getDefault())
                            .format(calendar.getTime());
                    String dateRange = context.getString(R.string.next_billing_notice_date_range, startDate, endDate, startMonth);
                    String userName = UserPreferences.getInstance().getUserEmail();
                    String fullContentString = context.getString(R.string.next_billing_notice, dateRange, userName);

                    Spannable spanString = new SpannableString(fullContentString);
                    spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                                    "fonts/" + context.getString(R.string.font_name_bold))),
                            fullContentString.indexOf(dateRange),
                            fullContentString.indexOf(dateRange) + dateRange.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                                    "fonts/" + context.getString(R.string.font_name_bold))),
                            fullContentString.indexOf(userName),
                            fullContentString.indexOf(userName) + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    addHeader(6, new BillPageNoticeCardView((DashBoardActivity) context,
                            spanString, context.getString(R.string.next_billing_charged_button),
                            115000194254L, (byte) 0));
                }
                // Reached only for an active account with firstBillCycle false, so key 5 cannot
                // apply and is cleared.
                removeHeader(5);
            } else {
                // Any failed condition, including an inactive account or a negative breakdown,
                // drops the next-billing notice.
                removeHeader(6);
            }
        }


        // Key 7 (processing notice) and key 8 (breakdown card) swap places as a pending bill
        // appears or clears; for an inactive account neither branch runs and both keys keep their
        // current state.
        if (hasOutstandingAmount && !isAccountInactive()) {
            if (!hasHeader(7)) {
                BillHistoryModel outstandingPayment = BillUtils.getPendingBill(timelineDataModel.mBillHistoryContainer.history);
                String usageMonth;
                // The usage label is the bill's own start-to-end range when both dates exist,
                // otherwise its text label.
                if (outstandingPayment.mStartDate != null && outstandingPayment.mEndDate != null) {
                    usageMonth = BillUtils.formatDateRange(outstandingPayment.mStartDate, outstandingPayment.mEndDate);
                } else {
                    usageMonth = outstandingPayment.mLabel;
                }

                // The pending range runs from the cycle start for durationDays days: a start of 1
                // Mar with 30 days ends on 31 Mar.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(paymentCycle.billCycle.startDate);
                Date currentStartDate = calendar.getTime();
                calendar.add(Calendar.DAY_OF_YEAR, paymentCycle.durationDays);
                Date currentEndDate = calendar.getTime();
                String pendingBillDuration = BillUtils.formatDateRange(currentStartDate, currentEndDate);

                String fullContentString =
                        context.getString(R.string.billing_processing_label, usageMonth, pendingBillDuration);
                Spannable spanString = new SpannableString(fullContentString);
                // Only the usage label is bolded; the cycle range in the same text keeps the
                // regular font.
                spanString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(),
                                "fonts/" + context.getString(R.string.font_name_bold))),
                        fullContentString.indexOf(usageMonth),
                        fullContentString.indexOf(usageMonth) + usageMonth.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                addHeader(7, new BillPageNoticeCardView((DashBoardActivity) context,
                        spanString, context.getString(R.string.billing_processing_button),
                        115000194254L, (byte) 0));
            }
            removeHeader(8);
        } else if (!isAccountInactive()) {
            // The breakdown card is added only while its total is not negative; key 8 is its key
            // and the final true is passed to the card.
            if (!hasHeader(8) && !hasBillBreakdown()) {
                BillExpandableCard billBreakdownCardView = new BillExpandableCard(context,
                        timelineDataModel.mBillBreakdownDataModel, 8, true);
                // The card starts expanded only in the first-bill case, and then only until the
                // first-bill prorated tip is dismissed (which stores false). When that flag has
                // never been stored, it defaults to true.
                billBreakdownCardView.expanded
                        = isSuspendedByAdmin
                        && UserGuide.getInstance().getBoolean(UserGuide.firstbillProratedToolTip, true);

                // Key 8 is added with the expanded state set just above.
                addHeader(8, billBreakdownCardView);
            }
            removeHeader(7);
        }


        // Key 9 appears only when the instant-charges list has at least one item and the account
        // is not inactive.
        boolean hasInstantBillCharges = timelineDataModel.mBillInstantChargesDataModel.breakdownItemList.size() > 0
                && !isAccountInactive();
        if (hasInstantBillCharges) {
            if (!hasHeader(9)) {
                addHeader(9, new BillExpandableCard(context,
                        timelineDataModel.mBillInstantChargesDataModel,
                        9, false));
            }
        } else {
            removeHeader(9);
        }

        // True when the container exists and either the discount price or the container amount is
        // above zero; a null discount, price or amount counts as not applied.
        boolean isDiscountApplied = timelineDataModel.mBillHistoryContainer != null
                && ((timelineDataModel.mBillHistoryContainer.discount != null && timelineDataModel.mBillHistoryContainer.discount.price != null && timelineDataModel.mBillHistoryContainer.discount.price.mValue > 0)
                || (timelineDataModel.mBillHistoryContainer.amount != null && timelineDataModel.mBillHistoryContainer.amount.mValue > 0));
        if (isDiscountApplied && !hasBillBreakdown() && !isAccountInactive()) {
            if (!hasHeader(10)) {

                BillExpandableCard billRefundCardView = new BillExpandableCard(context,
                        timelineDataModel.mBillRefundDataModel, 10, true);
                // The refund flag is set on the card before it is handed to addHeader.
                billRefundCardView.isRefund = true;

                addHeader(10, billRefundCardView);
            }
        } else {
            removeHeader(10);
        }


        String userDefaultCard = UserPreferences.getInstance().getCreditCardNumber();
        String userDefaultCardTruncated = UserPreferences.getInstance().getDisplayCreditCardNumber();
        // Both the full and the display card number must be non-empty; if either is missing the
        // payment summary card is removed.
        if (!TextUtils.isEmpty(userDefaultCard) && !TextUtils.isEmpty(userDefaultCardTruncated)) {
            if (!hasHeader(11)) {
                addHeader(11, new BillSummaryPaymentCardView(context));
            }
        } else {
            removeHeader(11);
        }

        String userEmail = UserPreferences.getInstance().getUserEmail();
        // The email card appears only while a non-empty email is stored in preferences.
        if (!TextUtils.isEmpty(userEmail)) {
            if (!hasHeader(12)) {
                addHeader(12, new BillSummaryEmailCardView(context));
            }
        } else {
            removeHeader(12);
        }


        // The history card is hidden when history is null or empty, or when its only entry is the
        // pending bill; one paid bill shows it, as do two bills with one pending.
        boolean hasBillHistoryLegacy = timelineDataModel.mBillHistoryContainer != null
                && !GeneralUtils.isListEmpty(timelineDataModel.mBillHistoryContainer.history)
                && (!BillUtils.hasPendingBill(timelineDataModel.mBillHistoryContainer.history)
                || timelineDataModel.mBillHistoryContainer.history.size() != 1);
        if (hasBillHistoryLegacy) {
            if (!hasHeader(13)) {
                // The listener given to the constructor is passed through so this card can report
                // back to the caller.
                summaryCard = new BillHistoryCard(context, timelineDataModel, cardListener);

                addHeader(13, summaryCard);
            }
        } else {
            removeHeader(13);
        }

    }

    /**
     * The model is stored before initHeaders runs because every condition reads the field; a model
     * that is not a TimelineDataModel throws ClassCastException at the cast, and the superclass
     * update runs only after the keys are rebuilt.
     */
    @Override
    public final void updateHeaders(BaseDataModel model) {
        this.timelineDataModel = (TimelineDataModel) model;
        initHeaders();

        super.updateHeaders(model);
    }

    private boolean isAccountInactive() {
        String accountState = timelineDataModel.mUserProfileModel.mAccountStatus;
        // A null or empty status counts as active; any casing of "Inactive" counts as inactive, so
        // "INACTIVE" returns true.
        if (!TextUtils.isEmpty(accountState)) {
            return "Inactive".equalsIgnoreCase(accountState);
        }
        return false;
    }

    /** True when the bill breakdown totals below zero (a credit). */
    private boolean hasBillBreakdown() {
        // Delegates to BillUtils.isNegativeBalance on the current breakdown model; the result
        // blocks keys 6, 8 and 10.
        return BillUtils.isNegativeBalance(timelineDataModel.mBillBreakdownDataModel);
    }

}
