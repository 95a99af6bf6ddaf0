/*
 * Returns true only when the activity exists and is not finishing and the fragment is added.
 */
package com.alsabex.api.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Convenience class for Fragment.
 *
 */
public final class FragmentStateChecker {

	public static boolean isFragmentActive(Activity currentActivity, Fragment currentFragment){
		
		boolean isActive = currentActivity != null;
		boolean isNotFinishing = isActive && !currentActivity.isFinishing();
		// The fragment is not null-checked, so it must be non-null.
		boolean isAdded = currentFragment.isAdded();
		
		return isActive && isNotFinishing && isAdded;
	}
	
}
