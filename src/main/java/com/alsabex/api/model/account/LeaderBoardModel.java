/*
 * Serializable leaderboard snapshot: a position, people count, bonus data in GB, leading users,
 * service instance numbers and a ticket count. Entries sort by position in ascending order.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.List;

public class LeaderBoardModel implements Serializable, Comparable {
    public final int position;
    public final int peopleCount;
    public final double bonusDataGb;
    public final List<LeaderUserModel> leaderUserList;
    public final List<String> serviceInstanceNumberList;
    public final int ticketCount;

    public LeaderBoardModel(final int position,
                            final int peopleCount,
                            final double bonusDataGb,
                            final List<LeaderUserModel> leaderUserList,
                            final List<String> serviceInstanceNumberList,
                            final int ticketCount) {
        this.position = position;
        this.peopleCount = peopleCount;
        this.bonusDataGb = bonusDataGb;
        this.leaderUserList = leaderUserList;
        this.serviceInstanceNumberList = serviceInstanceNumberList;
        this.ticketCount = ticketCount;
    }

    @Override
    public int compareTo(final Object other) {
        int result = 0;

        final LeaderBoardModel otherItem = (LeaderBoardModel) other;
        // A null argument passes the cast and leaves result at 0, so null compares as equal
        // instead of throwing.
        if (otherItem != null) {
            // Smaller position sorts first: 2 vs 5 gives -1, 5 vs 2 gives 1, and equal positions
            // give 0.
            if (position < otherItem.position) {
                result = -1;
            } else if (position > otherItem.position) {
                result = 1;
            }
        }

        return result;
    }
}
