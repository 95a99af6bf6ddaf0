/*
 * Wraps a list of ContactsBody entries, serialized under the JSON name contacts.
 */
package com.alsabex.selfcare.network.model

import com.google.gson.annotations.SerializedName

data class ContactSyncRequestBody(
        @SerializedName("contacts") val contactList: List<ContactsBody>)
