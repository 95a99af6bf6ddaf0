/*
 * One contact entry; fn, ln and nums are non-null and serialize under those same names.
 */
package com.alsabex.selfcare.network.model

import com.google.gson.annotations.SerializedName

data class ContactsBody(
        @SerializedName("fn") val fn: String,
        @SerializedName("ln") val ln: String,
        @SerializedName("nums") val numList: List<String>)
