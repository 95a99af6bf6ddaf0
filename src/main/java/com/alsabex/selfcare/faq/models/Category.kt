package com.alsabex.selfcare.faq.models

/**
 * One help-centre category; sectionsList is not sent by the server but filled in by FAQProvider.
 */
class Category(val id: Long,
               val name: String) {

    @Transient
    var sectionsList: List<Section>? = null
}
