/*
 * Declares the help-center GET endpoints that ApiProvider's Retrofit client implements. Each
 * returns a Single or Maybe that sends one request, for the en-us locale, when subscribed.
 */
package com.alsabex.selfcare.faq

import com.alsabex.selfcare.faq.models.GetArticleResponse
import com.alsabex.selfcare.faq.models.GetArticlesResponse
import com.alsabex.selfcare.faq.models.GetCategoriesResponse
import com.alsabex.selfcare.faq.models.GetSectionsResponse
import io.reactivex.Maybe
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ZendeskApi {

    @GET("api/v2/help_center/en-us/articles/{articleId}.json")
    fun getArticleById(@Path("articleId") articleId: Long): Maybe<GetArticleResponse>

    /**
     * The map carries page, per_page and optional label_names. Each response reports its page and
     * page count, so callers can chain requests for later pages.
     */
    @GET("api/v2/help_center/en-us/articles.json")
    fun getArticles(@QueryMap queryMap: Map<String, String>): Single<GetArticlesResponse>

    /**
     * The leading slash resolves this path from the host root, ignoring any base URL path. With
     * the current path-free base URL, the result is the same.
     */
    @GET("/api/v2/help_center/en-us/categories/{categoryId}/articles.json")
    fun getArticleByCategory(@Path("categoryId") categoryId: Long): Maybe<GetArticlesResponse>

    @GET("api/v2/help_center/en-us/categories.json")
    fun getCategories(): Single<GetCategoriesResponse>

    @GET("api/v2/help_center/en-us/categories/{categoryId}/sections.json")
    fun getSectionsByCategory(@Path("categoryId") categoryId: Long): Maybe<GetSectionsResponse>

    @GET("api/v2/help_center/en-us//sections.json")
    fun getSections(): Single<GetSectionsResponse>

    @GET("api/v2/help_center/en-us/sections/{sectionId}/articles.json")
    fun getArticlesBySection(@Path("sectionId") sectionId: Long, @QueryMap queryMap: Map<String, String>): Maybe<GetArticlesResponse>

}
