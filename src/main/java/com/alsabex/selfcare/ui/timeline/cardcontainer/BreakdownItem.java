/*
 * Holds one bill breakdown line: description, price, highlight flag, FAQ article id and optional
 * date, all fixed at construction.
 */
package com.alsabex.selfcare.ui.timeline.cardcontainer;

import com.alsabex.api.model.account.PriceModel;

import java.util.Date;

public final class BreakdownItem {
    public final String description;
    public final PriceModel amount;
    public final boolean highlighted;
    public final long faqArticleId;
    public final Date date;
    /**
     * The only mutable field, false by default; BreakdownAdapter gives no row to hidden items.
     */
    public boolean hidden;

    public BreakdownItem(String description, PriceModel amount, boolean highlighted,
                         long faqArticleId, Date date) {
        this.description = description;
        this.amount = amount;
        this.highlighted = highlighted;
        this.faqArticleId = faqArticleId;
        this.date = date;
    }
}
