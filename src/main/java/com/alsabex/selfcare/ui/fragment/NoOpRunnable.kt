/*
 * Runnable whose run does nothing, used where an action is required but no work should happen.
 */
package com.alsabex.selfcare.ui.fragment

internal class NoOpRunnable : Runnable {

    override fun run() {}

}
