package com.alsabex.selfcare.faq.models

/**
 * Reply of ZendeskApi.getSections and getSectionsByCategory.
 */
class GetSectionsResponse(val sections: List<Section>)
