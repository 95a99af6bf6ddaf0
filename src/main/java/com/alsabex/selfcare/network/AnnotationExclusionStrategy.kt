package com.alsabex.selfcare.network

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Exclusion strategy for serialisation of JSON - skips variables that have been annotated with
 * the FieldAnnotation annotation.
 */
class AnnotationExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return f.annotations.any { it is FieldAnnotation }
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}
