package com.alsabex.selfcare.noncircles.ui.onboarding

import android.net.Uri
import java.io.Serializable

/**
 * Serializable, so it can be passed in a Bundle or Intent. A Uri is not serializable, so the
 * avatar address is left out of the serialized form.
 */
data class NCLOnboardingModel(
    var name: String, var email: String, @Transient val avatarUri: Uri?,
    var telcoName: String, var telcoDate: String
) : Serializable
