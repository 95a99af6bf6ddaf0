package com.alsabex.selfcare.config

import com.alsabex.selfcare.network.Page

/**
 * Answers whether a page type is enabled by matching it against the loaded feature list.
 */
object FeatureRegistry {
    private var features: List<Page> = mutableListOf()
    private var featuresLoaded = false
    @JvmStatic
    fun isFeaturePresent(feature: Class<out Page>): Boolean {
        // Until the features are loaded, every feature counts as present.
        if (featuresLoaded && features.none { feature.isInstance(it) }) {
            // Only reached once loading is flagged and no loaded page is an instance of the class.
            return false
        }
        return true
    }
}
