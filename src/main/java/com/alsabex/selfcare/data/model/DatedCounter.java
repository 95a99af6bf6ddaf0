/*
 * Immutable holder pairing a date with two integer counts; the constructor stores all three as
 * given, without checks.
 */
package com.alsabex.selfcare.data.model;

import java.util.Date;

public final class DatedCounter {

    public final Date date;

    public final int primaryCount;

    public final int secondaryCount;

    public DatedCounter(Date date, int primaryCount, int secondaryCount) {
        this.date = date;
        this.primaryCount = primaryCount;
        this.secondaryCount = secondaryCount;
    }
}
