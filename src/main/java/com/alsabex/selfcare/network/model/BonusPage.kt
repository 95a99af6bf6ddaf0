/*
 * Maps the JSON fields key and value onto a Page subtype; null defaults let it be built with no
 * arguments.
 */
package com.alsabex.selfcare.network.model

import com.alsabex.selfcare.network.Page
import com.google.gson.annotations.SerializedName

data class BonusPage(@SerializedName("key") var key: String? = null,
                     @SerializedName("value") var value: BonusValue? = null)
    : Page() {
    inner class BonusValue
}
