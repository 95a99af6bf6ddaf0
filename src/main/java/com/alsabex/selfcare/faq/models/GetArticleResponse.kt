package com.alsabex.selfcare.faq.models

/**
 * Reply of ZendeskApi.getArticleById.
 */
class GetArticleResponse(val article: Article)
