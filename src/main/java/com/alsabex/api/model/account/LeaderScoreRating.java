/*
 * Immutable, serializable score summary for a leaderboard participant. It holds bonus data and a
 * needToReachGb amount, both doubles in GB, a count and a position, and golden-ticket data: a
 * holder flag plus its own count and position. The constructor copies each argument into the
 * matching field without checks.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class LeaderScoreRating implements Serializable {
    private static final long serialVersionUID = 1534204800l;

    public final double bonusDataGB;
    public final int count;
    public final int position;
    public final double needToReachGb;
    public final boolean isGoldenTicketHolder;
    public final int goldenTicketsCount;
    public final int goldenTicketsPosition;

    public LeaderScoreRating(final double bonusDataGB,
                             final int count,
                             final int position,
                             final double needToReachGb,
                             final boolean isGoldenTicketHolder,
                             final int goldenTicketsCount,
                             final int goldenTicketsPosition) {
        this.bonusDataGB = bonusDataGB;
        this.count = count;
        this.position = position;
        this.needToReachGb = needToReachGb;
        this.isGoldenTicketHolder = isGoldenTicketHolder;
        this.goldenTicketsCount = goldenTicketsCount;
        this.goldenTicketsPosition = goldenTicketsPosition;
    }
}
