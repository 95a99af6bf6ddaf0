/*
 * Immutable bundle of a data usage model, a user plan and a list of boost add-ons that is passed
 * around as one value; the list reference is kept as given.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.DataUsageModel;
import com.alsabex.api.model.account.UserPlanModel;

import java.util.List;

public final class PlanSnapshot {

    public final DataUsageModel usage;

    public final UserPlanModel plan;

    public final List<BoostAddonModel> addons;

    public PlanSnapshot(DataUsageModel usage, UserPlanModel plan,
                        List<BoostAddonModel> addons) {
        this.usage = usage;
        this.plan = plan;
        this.addons = addons;
    }
}
