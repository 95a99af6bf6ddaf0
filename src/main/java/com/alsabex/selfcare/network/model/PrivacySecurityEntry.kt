/*
 * Holds a serialized "key" and "value" as a Page; both start null, and PrivacySecurityValue
 * declares no fields of its own.
 */
package com.alsabex.selfcare.network.model

import com.alsabex.selfcare.network.Page
import com.google.gson.annotations.SerializedName

data class PrivacySecurityEntry(@SerializedName("key") var key: String? = null,
                                @SerializedName("value") var value: PrivacySecurityValue? = null)
    : Page() {
    inner class PrivacySecurityValue
}
