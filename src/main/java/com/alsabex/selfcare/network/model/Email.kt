/*
 * Key and EmailValue pair on a Page, read by Gson from the fields key and value.
 */
package com.alsabex.selfcare.network.model

import com.alsabex.selfcare.network.Page
import com.google.gson.annotations.SerializedName

data class Email(@SerializedName("key") var key: String? = null,
                 @SerializedName("value") var value: EmailValue? = null)
    : Page() {
    inner class EmailValue
}
