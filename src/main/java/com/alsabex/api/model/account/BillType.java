package com.alsabex.api.model.account;

/**
 * Kind of bill in the bill history: a regular invoice, a pending invoice or a sales invoice.
 */
public enum BillType {
    regular,
    pending,
    sales
}
