package com.alsabex.selfcare.faq.models

import com.google.gson.annotations.SerializedName

/**
 * One page of articles; FAQProvider asks for the next page while page is below pageCount.
 */
class GetArticlesResponse(val articles: List<Article>,
                          val page: Long,
                          @SerializedName("per_page") val perPage: Long,
                          @SerializedName("page_count") val pageCount: Long)
