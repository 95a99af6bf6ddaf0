package com.alsabex.selfcare.faq.models

import com.google.gson.annotations.SerializedName

/**
 * One help-centre article as the help-centre API sends it; the body is HTML.
 */
class Article(val id: Long,
              val name: String,
              val body: String,
              @SerializedName("section_id") val sectionId: Long)
