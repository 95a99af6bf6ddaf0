/*
 * Declares how a navigator builds fragments by index, with or without arguments, clears them, and
 * takes string results.
 */
package com.alsabex.selfcare.noncircles.ui

import android.os.Bundle
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.fragment.BaseFragment

interface NCLFragmentNavigator : StringResultListener {
    fun createFragment(index: Int, isFromPush: Boolean): BaseFragment?
    fun createFragmentWithArgs(index: Int, isFromPush: Boolean, args: Bundle?): BaseFragment?
    fun clearFragments()
}
