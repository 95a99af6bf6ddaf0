package com.alsabex.selfcare.licenses

import com.alsabex.discover.R

/**
 * Enumeration of all the licenses used in the application
 */
@Suppress("MagicNumber")
enum class License(internal val licenseResId: Int) {
	APACHE_LICENSE_V2_0(R.raw.apache_license_v2_0)
	;
}
