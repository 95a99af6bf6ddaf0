package com.alsabex.selfcare.ui.fragment

import com.alsabex.selfcare.core.controller.internal.InternalLayerException
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult

/**
 * Base upgrade view.
 */
interface EarlyUpgradeView {
    /**
     * Sets submit button enabled or disabled with progress indicator.
     *
     * @param enabled   the boolean to indicate enable of disable indicator
     */
    fun setSubmitEnabled(enabled: Boolean)

    /**
     * Refresh data.
     */
    fun onRetry()

    /**
     * Sets button status internal operation ended.
     *
     * @param enabled   if button enabled
     */
    fun setLoading(enabled: Boolean)

    /**
     * Fills disclaimer view in layout and displays
     * all other plan items to the user.
     */
    fun showDisclaimer()

    /**
     * Handle failure status from internal layer.
     *
     * @param result    internal result
     */
    fun handleFailure(result: InternalOperationResult?)

    /**
     * On error exception message.
     *
     * @param status    the status from internal layer
     * @param internalException the exception thrown by the internal layer
     */
    fun onError(
            status: Int,
            internalException: InternalLayerException
    )
}
