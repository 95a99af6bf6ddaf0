/*
 * LiveChat maps JSON key and value into nullable properties, the value typed as the nested
 * LiveChatValue.
 */
package com.alsabex.selfcare.network.model

import com.alsabex.selfcare.network.Page
import com.google.gson.annotations.SerializedName

data class LiveChat(@SerializedName("key") var key: String? = null,
                    @SerializedName("value") var value: LiveChatValue? = null)
    : Page() {
    inner class LiveChatValue
}
