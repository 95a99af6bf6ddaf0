package com.alsabex.selfcare.faq.models

import com.google.gson.annotations.SerializedName

/**
 * One help-centre section; articlesList is not sent by the server but filled in by FAQProvider.
 */
class Section(val id: Long,
              val name: String,
              @SerializedName("category_id") val categoryId: Long) {

    @Transient
    var articlesList: List<Article>? = null
}
