package com.alsabex.selfcare.ui.timeline.cardcontainer;

import android.text.TextUtils;

import com.alsabex.api.model.account.PriceModel;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.util.DisplayFormatter;

import java.util.ArrayList;
import java.util.List;

public class BillExpandableDataModel extends BaseDataModel {

    /**
     * List of the items contained in this card
     */
    public List<BreakdownItem> breakdownItemList = new ArrayList<BreakdownItem>();

    /**
     * A disclaimer text appearing in the card
     */
    public String disclaimer = "";

    /**
     * The article Id for the FAQ question shown with the disclaimer.
     * If this is 0 (default) the question is ignored.
     */
    public long disclaimerFaqArticleId = 0;

    /**
     * Title of the item
     */
    public String cardTitle = "";

    /**
     * The subtitle of the item
     */
    String cardSubtitle = "";

    /**
     * Returns the sum of all breakdownItemList amounts + disclaimer asterisk as a formatted string.
     */
    public final String getFormattedTotal() {
        // Currency prefix and suffix are taken from the first item that fills them. Once both are
        // non-empty, later items do not change them, so mixed currencies are summed under the
        // first one.
        String currCode = "";
        String suffix = "";
        double total = 0.0D;

        for (BreakdownItem item : breakdownItemList) {
            if (currCode.isEmpty() || suffix.isEmpty()) {
                currCode = item.amount.mPrefix;
                suffix = item.amount.mPostfix;
            }
            // Totals use discounted values. Every item must have a non-null amount, or this line
            // fails.
            total += item.amount.getDiscountedValue();
        }

        // An empty list formats as 0.0 with an empty prefix and suffix.
        PriceModel pm = new PriceModel(currCode, total, suffix);
        // The asterisk points the reader to the disclaimer; it is added only when a disclaimer
        // exists.
        return DisplayFormatter.formatPriceAdjusted(pm, true)
                + (TextUtils.isEmpty(disclaimer) ? "" : "*");
    }

    public final double getTotalAmount() {
        double total = 0D;
        for (BreakdownItem item : breakdownItemList) {
            total += item.amount.getDiscountedValue();
        }
        return total;
    }
}
