package com.alsabex.selfcare.faq.models

/**
 * Reply of ZendeskApi.getCategories.
 */
class GetCategoriesResponse(val categories: List<Category>)
