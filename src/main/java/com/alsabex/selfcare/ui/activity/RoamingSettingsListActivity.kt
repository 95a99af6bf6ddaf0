package com.alsabex.selfcare.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher
import com.alsabex.selfcare.ui.fragment.SubPlusAddonListFragment
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.ViewUtils

/**
 * This is the main class for roaming
 */
class RoamingSettingsListActivity : BaseActivity(), SubPlusAddonListFragment.DataControllerProvider {

    private val tag = RoamingSettingsListActivity::class.java.simpleName

    private var defaultAnim = 0
    private val fadeAnim = 1
    private val slideAnim = 2

    private var launcher: RoamingLauncher? = null

    /**
     * Null when the activity was not started through RoamingLauncher.
     */
    override fun getDataController(): SubPlusAddonListFragment.DataController? =
            if (launcher != null) launcher!!.controller else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_singlepane_empty)
        // Records the screen open with the name "Settings - Roaming" on every create, including
        // recreation.
        AmApplication.getControllerService().controllers.analytics.openScreen(this, "Settings - Roaming")
        launcher = RoamingLauncher.instance
        // The bar reads the list's title.
        launcher?.controller?.let { title = it.screenName }
        // On recreation the restored fragment is kept instead of adding a second list.
        if (savedInstanceState == null) {
            val fragment = SubPlusAddonListFragment()
            showFragment(fragment, fragment.screenName, slideAnim, false)
        }
    }

    /**
     * shows the fragment unless it is already visible
     *
     * @param fragment       the fragment to show
     * @param tag            the tag of the fragment
     * @param anim           the animation type
     * @param clearBackStack whether to pop the back stack first
     */
    private fun showFragment(fragment: Fragment, tag: String, anim: Int, clearBackStack: Boolean) {
        if (!isFragmentVisible(tag)) {
            if (clearBackStack) {
                popAllFragments()
            }
            commitFragment(fragment, tag, anim)
        }
    }

    /**
     * checks if the fragment is visible or shown yet
     *
     * @param tag the tag of the fragment
     * @return true if fragment is visible, false otherwise
     */
    private fun isFragmentVisible(tag: String): Boolean {
        var bRet = false
        val iFragment = supportFragmentManager.findFragmentByTag(tag)
        if (iFragment != null) {
            //fragment found, return the value of getUserVisibleHint
            bRet = iFragment.userVisibleHint
        }
        return bRet
    }

    /**
     * pops all fragments inside this fragment manager
     */
    private fun popAllFragments() {
        val count = supportFragmentManager.backStackEntryCount
        // popBackStack only queues each pop; the stack is empty once they run.
        for (i in 0 until count) {
            try {
                supportFragmentManager.popBackStack()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * commit the fragment to fragment transaction and its animation
     *
     * @param fragmentToCommit the fragment to commit to FragmentTransaction
     * @param tag              the tag of the fragment
     * @param animType         the animation type
     */
    private fun commitFragment(fragmentToCommit: Fragment, tag: String, animType: Int) {
        if (!ActivityUtils.isActivityFinishedOrNull(this)) {
            val transaction = supportFragmentManager.beginTransaction()
            // The default animation uses the transaction's standard transitions; fade and slide
            // set custom enter, exit and pop animations.
            if (animType != defaultAnim) {

                when (animType) {
                    fadeAnim -> transaction.setCustomAnimations(R.anim.gla_delay_in_150,
                            R.anim.gla_delay_out_150, R.anim.gla_slide_in_right_to_left, R.anim.gla_slide_out_right_to_left)
                    slideAnim -> transaction.setCustomAnimations(R.anim.gla_slide_in_left_to_right_delay_150,
                            R.anim.gla_slide_out_left_to_right_delay_150, 0, R.anim.gla_slide_out_left_to_right_delay_150)
                }
            }
            // The fragment is added over the root container and kept on the back stack by tag.
            transaction.add(R.id.root_container, fragmentToCommit, tag)
            transaction.addToBackStack(tag)
            transaction.commit()
            ViewUtils.holdSyncGate(300)
        }
    }

    override fun onBackPressed() {
        try {
            val allFragments = HashSet<Fragment>()
            if (supportFragmentManager.fragments != null) {
                for (fragment in supportFragmentManager.fragments) {

                    if (fragment != null && fragment.isVisible) {

                        allFragments.add(fragment)
                    }
                }
            }
            for (fragment in allFragments) {
                // A visible BaseFragment that consumes back keeps the activity open; otherwise it
                // finishes.
                if (fragment is com.alsabex.selfcare.ui.fragment.BaseFragment && fragment.onBackPressed()) {
                    return
                }
            }
            ViewUtils.holdSyncGate(500)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Launches [RoamingSettingsListActivity] and holds its data controller.
     */
    class RoamingLauncher : BaseDialogLauncher() {

        var controller: SubPlusAddonListFragment.DataController? = null

        override fun show(context: Context) {
            // Kept statically so the activity can read this launcher's controller; each launch
            // replaces the earlier one.
            instance = this
            val intent = Intent(context, RoamingSettingsListActivity::class.java)
            context.startActivity(intent)
        }

        companion object RoamingLauncherCompanion {

            @JvmStatic
            var instance: RoamingLauncher? = null
                get() = field
                private set
        }
    }
}
