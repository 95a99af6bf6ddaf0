/*
 * Declares the dashboard's Retrofit GET endpoints, each with a fixed relative path and no
 * parameters. Every method returns an RxJava Observable of the raw Response with an unparsed body.
 * The caller must therefore check isSuccessful and parse the JSON itself, as DashboardDataCallback
 * does.
 */
package com.alsabex.selfcare.network.dashboard;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;

/**
 * This API service contains the dashboard API end-points.
 */

public interface DashboardApi {

    @GET("api/v3/account/addon/bonus/available/get")
    Observable<Response<ResponseBody>> getAvailableBonus();


    @GET("api/v3/account/usage/plan/get")
    Observable<Response<ResponseBody>> getUsagePlan();


    @GET("api/v3/account/addon/topup/all/get")
    Observable<Response<ResponseBody>> getTopUpAll();


    @GET("api/v3/account/my/plan/details/get")
    Observable<Response<ResponseBody>> getPlanDetails();


    @GET("api/v3/account/my/profile/boosts/get")
    Observable<Response<ResponseBody>> getProfileBoosts();


    @GET("api/v3/account/addon/bonus/availed/get")
    Observable<Response<ResponseBody>> getAvailedBonus();


    @GET("api/v3/account/analytics/get/net_promoter_score")
    Observable<Response<ResponseBody>> getNetPromoterScore();


    @GET("api/v3/account/referral/code/get")
    Observable<Response<ResponseBody>> getReferralCode();


    @GET("api/v3/account/addon/bonus/history/get")
    Observable<Response<ResponseBody>> getBonusHistory();


    @GET("api/v3/account/my/profile/details/get")
    Observable<Response<ResponseBody>> getProfileDetails();


    /**
     * Unlike every other path here, this one sits under api/v3/profile rather than api/v3/account.
     */
    @GET("api/v3/profile/details/get")
    Observable<Response<ResponseBody>> getBasicProfileDetails();
}
