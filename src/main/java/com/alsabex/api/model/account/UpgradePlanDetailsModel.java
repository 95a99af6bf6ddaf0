package com.alsabex.api.model.account;

/**
 * The plan offered in a plan upgrade: its id and amount.
 */
public final class UpgradePlanDetailsModel {

    public final String id;
    public final double amount;

    public UpgradePlanDetailsModel(String id, double amount) {
        this.id = id;
        this.amount = amount;
    }
}
