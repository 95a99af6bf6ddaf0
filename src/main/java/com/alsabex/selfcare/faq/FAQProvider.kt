package com.alsabex.selfcare.faq

import android.util.Log
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.faq.models.Article
import com.alsabex.selfcare.faq.models.Category
import com.alsabex.selfcare.faq.models.GetArticlesResponse
import com.alsabex.selfcare.faq.models.GetCategoriesResponse
import com.alsabex.selfcare.faq.models.GetSectionsResponse
import com.alsabex.selfcare.faq.models.Section
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

object FAQProvider {

    /**
     * Replaced only after a successful fetch; it holds the last filtered list, or stays empty if
     * no fetch has succeeded.
     */
    var categoryList: List<Category> = ArrayList()

    fun fetchData(onSuccessCallback: (categoryList: List<Category>) -> Unit,
                  onErrorCallback: (Throwable) -> Unit): Disposable {
        // Get all categories
        val categoriesSubscriber = ApiProvider.zendeskApi
                .getCategories()
                .subscribeOn(Schedulers.newThread())

        // Get all sections
        val sectionSubscriber = ApiProvider.zendeskApi
                .getSections()
                .subscribeOn(Schedulers.newThread())

        // Get all articles
        val articleListObs = getArticlesAndNextPage()
                .concatMapIterable { it -> it.articles }
                .toList()
                .subscribeOn(Schedulers.newThread())

        // Join all the API resources together
        var startTime = 0L
        // All three requests run on separate new threads; if any one fails, the zip fails as a
        // whole and onErrorCallback runs.
        val dataSubscriber = Single.zip(categoriesSubscriber, sectionSubscriber, articleListObs,
                Function3<GetCategoriesResponse, GetSectionsResponse, MutableList<Article>, Triple<List<Category>, List<Section>, List<Article>>> {
                    apiCategories,
                    apiSections,
                    apiArticles -> Triple(apiCategories.categories, apiSections.sections, apiArticles)
                })
                .doOnSubscribe {
                    Log.d("Articles", "Started")
                    // startTime is shared per fetchData call; the log timings cover only this
                    // subscription.
                    startTime = System.currentTimeMillis()
                }
                .doOnSuccess { triple ->
                    Log.d("Articles", "Finished: ${System.currentTimeMillis() - startTime} ms")
                }
                .doOnError{ error ->
                    Log.d("Articles", "Finished (error): ${System.currentTimeMillis() - startTime} ms")
                }

        // Assemble data into an even nicer format for adaptors and stuff to read
        return dataSubscriber.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (apiCategories, apiSections, apiArticles) ->
                    /* --- BUILD UP THE `FULLY FEATURED FAQ LIST` BY THREADING FROM CHILD TO PARENT --- */
                    // Put each article into its section
                    apiSections.forEach {
                        // Sections are mutated in place, so each call reassigns articlesList on
                        // the freshly parsed objects.
                        it.articlesList = apiArticles.filter { article -> article.sectionId == it.id }.toList()
                    }
                    // Remove sections with no articles
                    val styledSections = apiSections.filter { section -> (section.articlesList?.size ?: 0) > 0 }

                    // Put each section into its category
                    apiCategories.forEach {
                        // Only sections that kept at least one article are attached, so a category
                        // whose sections are all empty is dropped next.
                        it.sectionsList = styledSections.filter { section -> section.categoryId == it.id }.toList()
                    }
                    // Remove categories with no sections
                    val styledCategories = apiCategories.filter { category -> (category.sectionsList?.size ?: 0) > 0 }

                    // Cache the result
                    categoryList = styledCategories.toList()

                    // Pass the styled list to the callback
                    onSuccessCallback(styledCategories)
                }, { throwable ->
                    onErrorCallback(throwable)
                })
    }

    internal fun getArticlesAndNextPage(page: Long = 1, perPage: Long = 30): Flowable<GetArticlesResponse> {
        // Conditionally set labels, if it's NOT circles user, send no label query
        val queryMap: MutableMap<String, String> = mutableMapOf<String, String>()

        // Stays empty for non-Circles users, so no label filter is sent and every article is
        // requested.
        var encodedUserType = ""
        if(!CredentialsPreferences.getInstance().isNonCircles()) {
            encodedUserType = (CredentialsPreferences.getInstance().getUserType()).toLowerCase()
        }
        // [Don't Send] If blank, don't append to the query parameters
        if (encodedUserType.isNotBlank()) {
            // The lowercased user type filters articles by label.
            queryMap["label_names"] = encodedUserType
        }

        // Normal query parameters for getting data out properly...
        queryMap["page"] = page.toString()
        // Later pages reuse the perPage value the server returned, not the default of 30.
        queryMap["per_page"] = perPage.toString()
        // [Note] queryMap is being Dynamic, so has to pass in a query map instead...
        return ApiProvider.zendeskApi.getArticles(queryMap)
                .toFlowable()
                .concatMap {
                    // Recurses one page at a time while page is below pageCount; concatMap keeps
                    // pages in order, so the article list stays sorted by page.
                    if (it.page < it.pageCount) {
                        Flowable.just(it)
                                .concatWith(getArticlesAndNextPage(it.page + 1, it.perPage))
                    } else {
                        Flowable.just(it)
                    }
                }
    }

}
