/*
 * Leaderboard keeps a key and a LeaderboardValue from JSON, with null defaults giving a
 * no-argument constructor.
 */
package com.alsabex.selfcare.network.model

import com.alsabex.selfcare.network.Page
import com.google.gson.annotations.SerializedName

data class Leaderboard(@SerializedName("key") var key: String? = null,
                       @SerializedName("value") var value: LeaderboardValue? = null)
    : Page() {
    inner class LeaderboardValue
}
