package com.alsabex.selfcare.network

/**
 * Base type of the page entries, told apart by their "key" field.
 *
 * @see RuntimeTypeAdapterFactory
 */
open class Page
