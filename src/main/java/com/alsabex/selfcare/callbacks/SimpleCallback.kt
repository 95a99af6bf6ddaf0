/*
 * Signals that some work has finished, with no result or arguments.
 */
package com.alsabex.selfcare.callbacks

interface SimpleCallback {
    fun onDone()
}
