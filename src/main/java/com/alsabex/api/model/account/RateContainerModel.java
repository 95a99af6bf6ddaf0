package com.alsabex.api.model.account;

import java.util.List;

/**
 * A titled list of rate items, such as one section of the plan or roaming rates.
 */
public final class RateContainerModel {

    public final String title;
    public final String description;
    public final List<RateItemModel> rateItemModelList;

    public RateContainerModel(
            String title,
            String description,
            List<RateItemModel> rateItemModelList) {
        this.title = title;
        this.description = description;
        this.rateItemModelList = rateItemModelList;
    }
}
