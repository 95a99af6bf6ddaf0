package com.alsabex.selfcare.ui.onboarding

import android.net.Uri

/**
 * Implemented by the host of the onboarding screens, which these fragments reach by casting their
 * context.
 */
interface OnboardingNavigator {

    fun onComplete()

    fun onSkip()

    fun onBack()

    fun onCardAdded(cardId: String, enabled: Boolean, imageUri: Uri?, animate: Boolean)
}
