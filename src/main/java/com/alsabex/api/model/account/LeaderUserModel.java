/*
 * Serializable leaderboard user entry with nickname, picture, service instance number and a self
 * flag; entries sort by nickname, ignoring case.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class LeaderUserModel implements Serializable, Comparable {
    public final String nickname;
    public final String picture;
    public final boolean self;
    public final String serviceInstanceNumber;

    /**
     * serviceInstanceNumber is the third parameter and self the fourth, the reverse of the field
     * declaration order.
     */
    public LeaderUserModel(final String nickname,
                           final String picture,
                           final String serviceInstanceNumber,
                           final boolean self) {
        this.nickname = nickname;
        this.picture = picture;
        this.self = self;
        this.serviceInstanceNumber = serviceInstanceNumber;
    }

    @Override
    public int compareTo(final Object other) {
        int result = 0;

        final LeaderUserModel otherItem = (LeaderUserModel) other;
        // A null other, or a null nickname on either side, gives 0, so such entries count as equal
        // to anything.
        if (otherItem == null) {
            result = 0;
        } else if (nickname != null && otherItem.nickname != null) {
            // Both names are lowercased before comparing, so "alice" and "Alice" tie at 0 and
            // "Bob" sorts after "alice".
            result = nickname.toLowerCase().compareTo(otherItem.nickname.toLowerCase());
        }

        return result;
    }
}
