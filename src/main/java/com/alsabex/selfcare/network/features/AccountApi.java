package com.alsabex.selfcare.network.features;

import com.alsabex.selfcare.network.model.ContactSyncRequestBody;
import com.alsabex.selfcare.network.model.ContactsResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Account end-points served through NetworkClients.client: the contact list sync and the
 * server's contacts data version.
 */
public interface AccountApi {

    /**
     * Uploads the whole contact list; the reply carries the status code and the new version.
     */
    @POST("api/v3/account/contacts/sync")
    Observable<ContactsResponse> syncAllContacts(@Body ContactSyncRequestBody body);

    @GET("api/v3/account/contacts/version/get")
    Observable<ContactsResponse> pullContactsVersion();
}
