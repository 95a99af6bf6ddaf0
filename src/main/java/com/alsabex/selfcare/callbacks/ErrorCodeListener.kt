/*
 * Receives a numeric error code; the dashboard container sends 2004 through it.
 */
package com.alsabex.selfcare.callbacks

interface ErrorCodeListener {

    fun onErrorCode(code: Int)
}
