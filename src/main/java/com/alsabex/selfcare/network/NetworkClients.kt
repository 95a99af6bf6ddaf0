/*
 * Provides the app's networking objects as lazily built singletons, so each one is created on
 * first access and then shared. The gson instance turns JSON objects typed as Page into concrete
 * subtypes, and httpClient signs every outgoing request. Two Retrofit instances share that signing
 * client and the base URL from createRetrofitBuilder; only client uses the custom gson, while
 * dashBoardClient uses a default Gson. The API interfaces come from these instances. The server
 * config is read from AmApplication, so it must be set up before any Retrofit client is first
 * touched.
 */
package com.alsabex.selfcare.network

import android.os.Build

import com.alsabex.api.util.Md5Hasher
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.network.dashboard.DashboardApi
import com.alsabex.selfcare.network.features.AccountApi
import com.alsabex.selfcare.network.model.ActiveBonusEntry
import com.alsabex.selfcare.network.model.AutoBoostEntry
import com.alsabex.selfcare.network.model.BaseEntry
import com.alsabex.selfcare.network.model.BillingAddressEntry
import com.alsabex.selfcare.network.model.BillsPageEntry
import com.alsabex.selfcare.network.model.BonusEntry
import com.alsabex.selfcare.network.model.BonusPage
import com.alsabex.selfcare.network.model.Boost
import com.alsabex.selfcare.network.model.CreditCardDetail
import com.alsabex.selfcare.network.model.CustomizeBase
import com.alsabex.selfcare.network.model.CustomizePage
import com.alsabex.selfcare.network.model.CustomizePlus
import com.alsabex.selfcare.network.model.Dashboard
import com.alsabex.selfcare.network.model.Email
import com.alsabex.selfcare.network.model.HelpEmail
import com.alsabex.selfcare.network.model.HelpNetworkSpeed
import com.alsabex.selfcare.network.model.HelpPage
import com.alsabex.selfcare.network.model.HelpReportData
import com.alsabex.selfcare.network.model.HelpTopic
import com.alsabex.selfcare.network.model.HelpVoicemail
import com.alsabex.selfcare.network.model.Leaderboard
import com.alsabex.selfcare.network.model.LiveChat
import com.alsabex.selfcare.network.model.NameEntry
import com.alsabex.selfcare.network.model.NickNameEntry
import com.alsabex.selfcare.network.model.NotificationsEntry
import com.alsabex.selfcare.network.model.OthersEntry
import com.alsabex.selfcare.network.model.PhoneNumberEntry
import com.alsabex.selfcare.network.model.PlusEntry
import com.alsabex.selfcare.network.model.PortNumberEntry
import com.alsabex.selfcare.network.model.PrivacySecurityEntry
import com.alsabex.selfcare.network.model.ProfilePageEntry
import com.alsabex.selfcare.network.model.ProfileUpdateEntry
import com.alsabex.selfcare.network.model.PromoCodeEntry
import com.alsabex.selfcare.network.model.ReferralCodeEntry
import com.alsabex.selfcare.network.model.ResetDefaultEntry
import com.alsabex.selfcare.network.model.RoamingIddEntry
import com.alsabex.selfcare.network.model.SettingsEntry
import com.alsabex.selfcare.network.model.ShareEntry
import com.alsabex.selfcare.network.model.ShowBoostOptionsEntry
import com.google.gson.GsonBuilder

import java.util.Locale

import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton class for all of the networking clients
 */
object NetworkClients {

    /**
     * RuntimeTypeAdapterFactory reads the "key" field of any JSON object declared as Page and
     * builds the subtype registered under that label, so {"key":"BONUS",...} becomes a BonusEntry.
     * An unregistered label fails parsing, and a repeated label or type makes registerSubtype
     * throw. The exclusion strategy drops fields marked with FieldAnnotation when reading and when
     * writing.
     */
    @JvmStatic
    val gson by lazy {
        GsonBuilder()
                .registerTypeAdapterFactory(
                        RuntimeTypeAdapterFactory.of(Page::class.java, "key")
                                .registerSubtype(ActiveBonusEntry::class.java, "ACTIVE_BONUS")
                                .registerSubtype(AutoBoostEntry::class.java, "AUTO_BOOST")
                                .registerSubtype(BaseEntry::class.java, "BASE")
                                .registerSubtype(BillingAddressEntry::class.java, "BILLING_ADDRESS")
                                .registerSubtype(BillsPageEntry::class.java, "BILLS_PAGE")
                                .registerSubtype(BonusEntry::class.java, "BONUS")
                                .registerSubtype(BonusPage::class.java, "BONUS_PAGE")
                                .registerSubtype(Boost::class.java, "BOOST")
                                .registerSubtype(CreditCardDetail::class.java, "CREDIT_CARD_DETAIL")
                                .registerSubtype(CustomizeBase::class.java, "CUSTOMIZE_BASE")
                                .registerSubtype(CustomizePage::class.java, "CUSTOMIZE_PAGE")
                                .registerSubtype(CustomizePlus::class.java, "CUSTOMIZE_PLUS")
                                .registerSubtype(Dashboard::class.java, "DASHBOARD")
                                .registerSubtype(Email::class.java, "EMAIL")
                                .registerSubtype(HelpEmail::class.java, "HELP_EMAIL")
                                .registerSubtype(HelpNetworkSpeed::class.java, "HELP_NETWORK_SPEED")
                                .registerSubtype(HelpPage::class.java, "HELP_PAGE")
                                .registerSubtype(HelpReportData::class.java, "HELP_REPORT_DATA")
                                .registerSubtype(HelpTopic::class.java, "HELP_TOPIC")
                                .registerSubtype(HelpVoicemail::class.java, "HELP_VOICEMAIL")
                                .registerSubtype(Leaderboard::class.java, "LEADERBOARD")
                                .registerSubtype(LiveChat::class.java, "LIVE_CHAT")
                                .registerSubtype(NameEntry::class.java, "NAME")
                                .registerSubtype(NickNameEntry::class.java, "NICK_NAME")
                                .registerSubtype(NotificationsEntry::class.java, "NOTIFICATIONS")
                                .registerSubtype(OthersEntry::class.java, "OTHERS")
                                .registerSubtype(PhoneNumberEntry::class.java, "PHONE_NUMBER")
                                .registerSubtype(PlusEntry::class.java, "PLUS")
                                .registerSubtype(PortNumberEntry::class.java, "PORT_NUMBER")
                                .registerSubtype(PrivacySecurityEntry::class.java, "PRIVACY_SECURITY")
                                .registerSubtype(ProfilePageEntry::class.java, "PROFILE_PAGE")
                                .registerSubtype(ProfileUpdateEntry::class.java, "PROFILE_UPDATE")
                                .registerSubtype(PromoCodeEntry::class.java, "PROMO_CODE")
                                .registerSubtype(ReferralCodeEntry::class.java, "REFERRAL_CODE")
                                .registerSubtype(ResetDefaultEntry::class.java, "RESET_DEFAULT")
                                .registerSubtype(RoamingIddEntry::class.java, "ROAMING_IDD")
                                .registerSubtype(SettingsEntry::class.java, "SETTINGS")
                                .registerSubtype(ShareEntry::class.java, "SHARE")
                                .registerSubtype(ShowBoostOptionsEntry::class.java, "SHOW_BOOST_OPTIONS")
                )
                .setExclusionStrategies(AnnotationExclusionStrategy())
                .create()
    }

    /**
     * The signing interceptor is added before the logging interceptor, so logging sees the
     * rewritten URL and the added header. The user and session keys are read on every request, so
     * changed credentials apply to the next call without rebuilding the client.
     */
    @JvmStatic
    val httpClient by lazy {
        OkHttpClient.Builder()
                .addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val request = chain.request()
                        val builder = request.newBuilder()
                        val userKey = CredentialsPreferences.getInstance().getUserKey()
                        val sessionKey = CredentialsPreferences.getInstance().getSessionKey()
                        val payLoad = StringBuilder()
                        // For GET, the payload is the query parameters as name=value joined by ';'
                        // in queryParameterNames order; for example, ?a=1&b=2 gives "a=1;b=2". A
                        // repeated name counts once, with its first value. With no query, or for
                        // methods other than GET and POST, the payload stays empty.
                        if ("GET".compareTo(request.method(), ignoreCase = true) == 0) {
                            var i = 0
                            for (key in request.url().queryParameterNames()) {
                                val valueParam = request.url().queryParameter(key)
                                if (i == 0) {
                                    payLoad.append(key + "=" + valueParam)
                                } else {
                                    payLoad.append(";" + key + "=" + valueParam)
                                }
                                i++
                            }
                        } else if ("POST".compareTo(request.method(), ignoreCase = true) == 0) {
                            // For POST, the body is copied into a buffer, parsed as a JSON object
                            // and re-serialised with every backslash removed, so "a\/b" is signed
                            // as "a/b". What gets signed is this re-serialised text, not the raw
                            // bytes. A null body leaves the payload empty, and a body that is not
                            // a JSON object makes JSONObject throw inside the interceptor.
                            val requestBody = request.body()
                            if (requestBody != null) {
                                val buffer = Buffer()
                                requestBody.writeTo(buffer)
                                val bodyStr = buffer.readUtf8()
                                val jsonObject = JSONObject(bodyStr)
                                payLoad.append(jsonObject.toString().replace("\\", ""))
                                buffer.close()
                            }
                        }
                        // The signature is hashed twice: first the payload alone, then that hex
                        // digest joined with the user key and session key by ';'. For example,
                        // md5Hex(md5Hex("a=1;b=2") + ";" + userKey + ";" + sessionKey).
                        val finalPayload = Md5Hasher.md5Hex(Md5Hasher.md5Hex(payLoad.toString()) + ";" + userKey + ";" + sessionKey)
                        // addPathSegments appends after the existing path and keeps the query, so
                        // /api/x becomes /api/x/<userKey>/<hash>. Any '/' inside the user key
                        // would split it into extra segments.
                        val url = request.url().newBuilder().addPathSegments("$userKey/$finalPayload").build()
                        builder.url(url)
                        // The User-Agent combines the Android release, the device model and the
                        // default locale, for example "... Android/9 Pixel/en_US". addHeader
                        // appends rather than replaces, so a User-Agent already on the request
                        // stays as well.
                        builder.addHeader("User-Agent", "selfcare/1.0.13-discover.0 Android/" + Build.VERSION.RELEASE + " " + Build.MODEL + "/" + Locale.getDefault().toString())
                        return chain.proceed(builder.build())
                    }

                })
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .build()
    }

    /**
     * This instance uses the custom gson, so responses declared as Page resolve to their subtypes.
     * The RxJava2 adapter lets interface methods return Rx types.
     */
    @JvmStatic
    val client by lazy {
        val builder = createRetrofitBuilder()
        builder.client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * This instance uses GsonConverterFactory.create() with a default Gson, which has no Page
     * subtype mapping and no FieldAnnotation exclusion. It shares httpClient, so its requests are
     * still signed.
     */
    @JvmStatic
    val dashBoardClient by lazy {
        val builder = createRetrofitBuilder()
        builder.client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * Built from client, so AccountApi models get the polymorphic Page handling.
     */
    @JvmStatic
    val accountApi by lazy {
        client.create(AccountApi::class.java)
    }

    val dashboardApi by lazy {
        dashBoardClient.create(DashboardApi::class.java)
    }

    @JvmStatic
    fun createRetrofitBuilder(): Retrofit.Builder {
        val serverConfig = AmApplication.getHttpConfig()
        val builder = Retrofit.Builder()
        return builder.baseUrl(HttpUrl.Builder()
                .scheme("https")
                .host(serverConfig.host.replace("https://", "").replace("http://", "").replace("/", ""))
                .port(6443)
                .build())
    }
}
