/*
 * Immutable bundle of three DatedPrice lists, for monthly, yearly and one-off entries, plus one
 * PriceModel. The fields hold the caller's list references, so the lists stay changeable through
 * them; final only fixes which list is referenced.
 */
package com.alsabex.api.model.account;

import java.util.List;

public final class PriceCatalog {

    public final List<DatedPrice> monthlyPrices;
    public final List<DatedPrice> yearlyPrices;
    public final List<DatedPrice> oneOffPrices;
    public final PriceModel priceModel;

    public PriceCatalog(List<DatedPrice> monthlyPrices, List<DatedPrice> yearlyPrices, List<DatedPrice> oneOffPrices, PriceModel priceModel) {
        this.monthlyPrices = monthlyPrices;
        this.yearlyPrices = yearlyPrices;
        this.oneOffPrices = oneOffPrices;
        this.priceModel = priceModel;
    }
}
