/*
 * Reports whether the device has an active, connected network, returning false for a null context,
 * a missing connectivity service or no active network.
 */
package com.alsabex.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Provides methods to check network status.
 *
 */
public final class NetworkChecker {

	public static boolean isNetworkConnected(Context context) {
		// try context
		if(context == null)
			return false;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return false;
		}

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
	
}
