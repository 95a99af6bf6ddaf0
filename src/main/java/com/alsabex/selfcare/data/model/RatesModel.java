/*
 * Immutable record of four rate containers (gentwo, idd002, idd021 and roaming) together with the
 * provider, plan id, prefix and code they belong to.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.RateContainerModel;

public class RatesModel extends BaseDataModel
{
    public final RateContainerModel roamingRates;
    public final RateContainerModel idd002Rates;
    public final RateContainerModel idd021Rates;
    public final RateContainerModel gentwoRates;
    public final String provider;
    public final int planId;
    public final String prefix;
    public final int code;

    /**
     * Arguments run code, planId, prefix and provider, then the gentwo, idd002, idd021 and roaming
     * containers. The two ints and the four containers share a type within each group, so they are
     * easy to swap by position.
     */
    public RatesModel(int code,
                      int planId,
                      String prefix,
                      String provider,
                      RateContainerModel gentwoRates,
                      RateContainerModel idd002Rates,
                      RateContainerModel idd021Rates,
                      RateContainerModel roamingRates) {
        this.code = code;
        this.planId = planId;
        this.prefix = prefix;
        this.provider = provider;
        this.gentwoRates = gentwoRates;
        this.idd002Rates = idd002Rates;
        this.idd021Rates = idd021Rates;
        this.roamingRates = roamingRates;
    }
}
