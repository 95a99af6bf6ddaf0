/*
 * Builds one shared, lazily created Retrofit stack. The OkHttp client and Gson instance feed a
 * Retrofit client rooted at the https helpdesk host, which then creates the ZendeskApi
 * implementation.
 */
package com.alsabex.selfcare.faq

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiProvider {

    // Configure okhttp
    internal val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .build()
    }

    // Configure gson
    internal val gson: Gson by lazy {
        GsonBuilder().create()
    }

    // Retrofit
    internal val client: Retrofit by lazy {
        // The base URL has no path, so endpoint paths resolve from the host root. The RxJava2
        // adapter lets interface methods return Single and Maybe.
        Retrofit.Builder()
                .baseUrl(HttpUrl.Builder()
                        .scheme("https")
                        .host("helpdesk.example")
                        .build())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    val zendeskApi: ZendeskApi by lazy { client.create(ZendeskApi::class.java) }

}
