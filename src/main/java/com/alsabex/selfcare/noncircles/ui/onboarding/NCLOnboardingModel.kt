package com.alsabex.selfcare.noncircles.ui.onboarding

import android.net.Uri
import java.io.Serializable

/**
 * Serializable, so it can be passed in a Bundle or Intent.
 */
data class NCLOnboardingModel(
    var name: String, var email: String, val avatarUri: Uri?,
    var telcoName: String, var telcoDate: String
) : Serializable
