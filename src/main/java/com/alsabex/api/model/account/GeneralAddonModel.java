/*
 * Serializable record with final fields for one general add-on offer: display texts, price and
 * payment type, scheduling dates and flags, sub-add-ons, a data amount and related package ids.
 * Everything comes through one constructor that stores its arguments as given. compareTo sorts by
 * mOrderId and then by title, and hasData tells whether the add-on carries data.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GeneralAddonModel implements Serializable, Comparable {
    private static final long serialVersionUID = 1534204800l;

    public final String mId;
    public final String mTitle;
    public final String mSubtitle;
    public final String mShortDescriotion;
    public final String mFullDescription;
    public final PriceModel mPrice;
    public final PaymentType mPaymentType;
    /**
     * Private and read only by compareTo for ordering; it has no getter.
     */
    private final int mOrderId;
    public final boolean mActionAvailable;
    public final boolean mRecurrent;
    private final String mDisclaimer;
    private final Date mDate;
    public final EffectType subEffect;
    public final EffectType unSubEffect;
    public final Date expiryDate;
    public final Date startDate;
    public final boolean future;
    public final boolean current;
    /**
     * Nested add-ons of the same type; the list reference passed in is stored directly, so later
     * changes to that list by the caller show through here.
     */
    public final List<GeneralAddonModel> mSubAddonList;
    public final boolean mIsPending;
    public final boolean mBeta;
    /**
     * Data amount; hasData() treats only values above zero as data, so 0 and negative amounts
     * count as none.
     */
    public final double dataKb;
    public final boolean advancedPayment;
    private final boolean remindUserNonProratedCharge;
    public final String freePackageId;
    public final String blockedByPackageId;
    public final String blockedByPackageMessage;
    public final String unsubscribePackageId;
    public final String mFooter;
    public final String mOptionDescription;
    public final boolean mCurrentChargeToBill;

    /**
     * Stores every argument unchanged with no null checks or normalization. Many neighbouring
     * parameters share a type (runs of booleans, Dates and package-id Strings), so swapping two
     * compiles without error; keep the argument order at call sites in step with this signature.
     */
    public GeneralAddonModel(final String id,
                             final String title,
                             final String subtitle,
                             final String shortDescriotion,
                             final String fullDescription,
                             final PriceModel price,
                             final PaymentType paymentType,
                             final int orderId,
                             final boolean actionAvailable,
                             final boolean recurrent,
                             final String disclaimer,
                             final Date date,
                             final EffectType subEffect,
                             final EffectType unSubEffect,
                             final Date expiryDate,
                             final Date startDate,
                             final boolean future,
                             final boolean current,
                             final List<GeneralAddonModel> subAddonList,
                             final boolean isPending,
                             final boolean beta,
                             double dataKb,
                             final boolean advancedPayment,
                             final boolean remindUserNonProratedCharge,
                             final String freePackageId,
                             final String blockedByPackageId,
                             final String blockedByPackageMessage,
                             final String unsubscribePackageId,
                             final String footer,
                             final String optionDescription,
                             final boolean currentChargeToBill) {
        mId = id;
        mTitle = title;
        mSubtitle = subtitle;
        mShortDescriotion = shortDescriotion;
        mFullDescription = fullDescription;
        mPrice = price;
        mPaymentType = paymentType;
        mOrderId = orderId;
        mActionAvailable = actionAvailable;
        mRecurrent = recurrent;
        mDisclaimer = disclaimer;
        mDate = date;
        this.subEffect = subEffect;
        this.unSubEffect = unSubEffect;
        this.expiryDate = expiryDate;
        this.startDate = startDate;
        this.future = future;
        this.current = current;
        this.mSubAddonList = subAddonList;
        mIsPending = isPending;
        mBeta = beta;
        this.dataKb = dataKb;
        this.advancedPayment = advancedPayment;
        this.remindUserNonProratedCharge = remindUserNonProratedCharge;
        this.freePackageId = freePackageId;
        this.blockedByPackageId = blockedByPackageId;
        this.blockedByPackageMessage = blockedByPackageMessage;
        this.unsubscribePackageId = unsubscribePackageId;
        this.mFooter = footer;
        this.mOptionDescription = optionDescription;
        this.mCurrentChargeToBill = currentChargeToBill;
    }

    public final String getId() {
        return mId;
    }

    public final String getTitle() {
        return mTitle;
    }

    public final PriceModel getPrice() {
        return mPrice;
    }

    @Override
    public int compareTo(final Object other) {
        // The cast throws ClassCastException for other types and NullPointerException for null.
        final GeneralAddonModel otherItem = (GeneralAddonModel) other;

        // mOrderId is the primary key; titles only break ties between equal order ids.
        if (this.mOrderId == otherItem.mOrderId) {
            final String thisTitle = this.mTitle;
            final String otherTitle = otherItem.mTitle;

            // With equal order ids, titles compare lexicographically and case-sensitively, e.g.
            // "Basic" sorts before "basic"; if either title is null the pair counts as equal (0)
            // rather than throwing.
            return (thisTitle == null || otherTitle == null) ? 0 : thisTitle.compareTo(otherTitle);
        }

        // Different order ids: the smaller sorts first, e.g. 1 vs 3 gives -1 and 3 vs 1 gives 1.
        return this.mOrderId < otherItem.mOrderId ? -1 : 1;
    }

    public final boolean hasData() {
        return dataKb > 0;
    }
}
