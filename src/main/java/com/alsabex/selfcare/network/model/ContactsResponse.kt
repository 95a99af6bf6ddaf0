/*
 * Reads the JSON code and version fields into statusCode and contactsVersion, each defaulting to
 * 0.
 */
package com.alsabex.selfcare.network.model

import com.google.gson.annotations.SerializedName

data class ContactsResponse(
        @SerializedName("code") var statusCode: Int = 0,
        @SerializedName("version") var contactsVersion: Int = 0)
