package com.alsabex.selfcare.network.dashboard;

import io.reactivex.k;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;

/**
 * This API service contains the dashboard API end-points.
 */

public interface DashboardApi {

    /**
     * Each endpoint returns the raw response so the callback can check success and parse the body
     * itself.
     */
    @GET("api/v3/account/addon/bonus/available/get")
    k<Response<ResponseBody>> getAvailableBonus();


    @GET("api/v3/account/usage/plan/get")
    k<Response<ResponseBody>> getUsagePlan();


    @GET("api/v3/account/addon/topup/all/get")
    k<Response<ResponseBody>> getTopUpAll();


    @GET("api/v3/account/my/plan/details/get")
    k<Response<ResponseBody>> getPlanDetails();


    @GET("api/v3/account/my/profile/boosts/get")
    k<Response<ResponseBody>> getProfileBoosts();


    @GET("api/v3/account/addon/bonus/availed/get")
    k<Response<ResponseBody>> getAvailedBonus();


    @GET("api/v3/account/analytics/get/net_promoter_score")
    k<Response<ResponseBody>> getNetPromoterScore();


    @GET("api/v3/account/referral/code/get")
    k<Response<ResponseBody>> getReferralCode();


    @GET("api/v3/account/addon/bonus/history/get")
    k<Response<ResponseBody>> getBonusHistory();


    @GET("api/v3/account/my/profile/details/get")
    k<Response<ResponseBody>> getProfileDetails();


    /**
     * This path lies outside the account prefix, unlike the other dashboard endpoints.
     */
    @GET("api/v3/profile/details/get")
    k<Response<ResponseBody>> getBasicProfileDetails();
}
