/*
 * Hosts the dashboard screen as one container in which fragments are stacked by integer key, and
 * handles incoming intents, deep-link broadcasts, push messages and the logout flow. On first
 * creation it adds either the onboarding fragment or the dashboard. Every later screen goes
 * through createFragmentWithArgs, which either builds a fragment and passes it to commitFragment
 * and showFragment, or runs an action such as opening a URL and returns null. Intents from
 * onCreate and onNewIntent go through handleIntent, which sends notification extras to a tooltip
 * or the notifications screen and everything else to deep-link navigation. Session, PushMessage
 * and back-stack listeners are attached in onStart and removed in onStop, and the broadcast
 * receiver lives from onCreate to onDestroy.
 */
package com.alsabex.selfcare.noncircles.ui.activity

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.config.ServerConfig
import com.alsabex.selfcare.core.controller.internal.callback.BoostCardListener
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.model.PushMessage
import com.alsabex.selfcare.logging.AppLogger
import com.alsabex.selfcare.noncircles.ui.NCLFragmentAnimation
import com.alsabex.selfcare.noncircles.ui.NCLFragmentNavigator
import com.alsabex.selfcare.noncircles.ui.fragment.DiscoverCategoriesFragment
import com.alsabex.selfcare.noncircles.ui.fragment.DiscoverFragment
import com.alsabex.selfcare.noncircles.ui.fragment.DiscoverOverlayFragment
import com.alsabex.selfcare.noncircles.ui.fragment.DiscoverSettingsFragment
import com.alsabex.selfcare.noncircles.ui.fragment.EmailVerificationFragment
import com.alsabex.selfcare.noncircles.ui.fragment.LikedPostsFragment
import com.alsabex.selfcare.noncircles.ui.fragment.NCLDashBoardFragment
import com.alsabex.selfcare.noncircles.ui.fragment.NclDiscoverDetailsFragment
import com.alsabex.selfcare.noncircles.ui.fragment.NCLFilterFragment
import com.alsabex.selfcare.noncircles.ui.fragment.NclRewardFragment
import com.alsabex.selfcare.noncircles.ui.fragment.CategoryPreferencesFragment
import com.alsabex.selfcare.noncircles.ui.fragment.NclAccountFragment
import com.alsabex.selfcare.noncircles.ui.fragment.NonCirclesHelpFragment
import com.alsabex.selfcare.noncircles.ui.fragment.OnboardingNameFragment
import com.alsabex.selfcare.noncircles.ui.fragment.ProfileEditFragment
import com.alsabex.selfcare.noncircles.ui.fragment.DebugContactsSyncFragment
import com.alsabex.selfcare.ui.dialog.AppDialogs
import com.alsabex.selfcare.ui.dialog.FullImageDialog
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.ui.fragment.AboutFragment
import com.alsabex.selfcare.ui.fragment.WallBottomSheetFragment
import com.alsabex.selfcare.ui.fragment.MenuFragment
import com.alsabex.selfcare.ui.fragment.NotificationFragment
import com.alsabex.selfcare.ui.deeplink.DeeplinkNavigator2
import com.alsabex.selfcare.ui.deeplink.DeeplinkNavigator
import com.alsabex.selfcare.ui.tooltip.TooltipManager
import com.alsabex.selfcare.ui.tooltip.TooltipRequest
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.GeneralUtils
import com.alsabex.selfcare.util.ViewUtils
import com.alsabex.selfcare.ui.activity.FragmentBaseActivity
import com.alsabex.api.util.ModelParser
import com.alsabex.selfcare.core.support.SupportManager
import org.json.JSONObject

class NCLDashBoardActivity : FragmentBaseActivity(), NCLFragmentNavigator, FullImageDialog.LinkListener, DeeplinkNavigator.NavigationHost, MenuFragment.MenuCallbacks {
    /**
     * Logout progress dialog. It is created by showLoadingIndicator and closed by
     * dismissProgressDialog, which the deactivation callbacks call. It stays null while no logout
     * is running.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Kept so that key 10004 and clearFragments can return to the same dashboard instance instead
     * of building a new one. It can be null after recreation if the onboarding fragment was shown
     * first, because the dashboard was never added under its tag.
     */
    private var dashboardFragment: NCLDashBoardFragment? = null
    /**
     * Set only on a first registration. The onboarding flow leaves through clearFragments, which
     * swaps in the dashboard.
     */
    private var onboardingFragment: OnboardingNameFragment? = null
    /**
     * Cached so that onStop removes the same listener instance that onStart added. A fresh lambda
     * would not match, and the old listener would stay registered.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null;

    // Refreshes the filter and account screens whenever the back stack changes
    private fun obtainBackStackListener(): FragmentManager.OnBackStackChangedListener {
        // Built lazily on first use, then reused for every later add and remove call.
        if (backStackListener == null) {
            backStackListener = FragmentManager.OnBackStackChangedListener {
                if (supportFragmentManager != null) {
                    supportFragmentManager.findFragmentByTag(NCLDashBoardFragment.TAG)
                    val filterFragment = supportFragmentManager.findFragmentByTag(NCLFilterFragment.TAG)
                    if (filterFragment is NCLFilterFragment) {
                        filterFragment.loadFilters()
                    }
                    val accountFragment = supportFragmentManager.findFragmentByTag(NclAccountFragment.TAG)
                    if (accountFragment is NclAccountFragment) {
                        accountFragment.refresh()
                    }
                }
            }
        }
        return backStackListener!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ncl_activity_dashboard)

        val deepLinkFilter = IntentFilter()
        deepLinkFilter.addAction(deepLinkAction)
        // Only this app's own broadcasts open links: NOT_EXPORTED from API 33, and before that the
        // signature permission that the manifest declares and only this app holds.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(deepLinkReceiver, deepLinkFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(deepLinkReceiver, deepLinkFilter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
        val credentialsPreference = CredentialsPreferences(applicationContext)
        // A null state means a fresh launch. After recreation the fragment manager restores the
        // fragments itself, so adding them again would create duplicates.
        if (savedInstanceState == null) {
            // The args bundle is empty here. clearFragments builds its own bundle with the intent
            // action when it has to create the dashboard later.
            val args = Bundle()
            dashboardFragment = NCLDashBoardFragment.newInstance(args)
            // A first registration shows name onboarding in place of the dashboard. The dashboard
            // instance is still created, so clearFragments can swap it in without rebuilding it.
            if (credentialsPreference.isFirstRegister) {
                onboardingFragment = OnboardingNameFragment()
                supportFragmentManager.beginTransaction().add(R.id.ncl_activity_dashboard_root_container, onboardingFragment!!, OnboardingNameFragment.TAG).commit()
            } else {
                supportFragmentManager.beginTransaction().add(R.id.ncl_activity_dashboard_root_container, dashboardFragment!!, NCLDashBoardFragment.TAG).commit()
            }
        } else {
            // Recovers the restored instance by tag. The safe cast leaves the field null if no
            // dashboard was ever committed.
            dashboardFragment = supportFragmentManager.findFragmentByTag(NCLDashBoardFragment.TAG) as? NCLDashBoardFragment
        }

        SupportManager.getInstance()
        // The launch intent goes through the same routing as intents delivered later by
        // onNewIntent.
        handleIntent(intent)
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in onCreate. The receiver is not removed in onStop,
        // so deep-link broadcasts are still handled while the activity is in the background.
        unregisterReceiver(deepLinkReceiver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Each new intent is routed as on launch. getIntent() still returns the original intent,
        // because setIntent is not called here.
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Callbacks are delivered through the activity's handler, so the dialog and restart code
        // in the listeners runs on that handler's thread.
        getController().internalSender.sessionService.addDataListener(deactivationListener, handler)
        getController().internalSender.authService.addAddonListener(modelEventListener, handler)
        // Adding the back-stack listener here means filter and account screens refresh only while
        // the activity is started.
        supportFragmentManager.addOnBackStackChangedListener(obtainBackStackListener())
    }

    override fun onStop() {
        super.onStop()
        getController().internalSender.sessionService.removeDataListener(deactivationListener)
        getController().internalSender.authService.removeAddonListener(modelEventListener)
        supportFragmentManager.removeOnBackStackChangedListener(obtainBackStackListener())
    }

    /**
     * Receives the deactivation outcome started by the logout confirmation. Each callback first
     * closes the logout progress dialog.
     */
    private val deactivationListener = object: TransportCallback.TransportCallbackAdapter(){
        // Success path: after a successful deactivation the app restarts at the splash screen,
        // unless the activity is already finishing.
        override fun resume() {
            dismissProgressDialog(this@NCLDashBoardActivity)
            if (ServerConfig.loggingEnabled) AppLogger.logDebug(TAG, "onDeactivationSuccess")
            if (!ActivityUtils.isActivityFinishedOrNull(this@NCLDashBoardActivity)) {
                UserPreferences.restartToSplash(this@NCLDashBoardActivity)
            }
        }

        // Failure path: the error code is passed to DialogHelper to pick the message, and the
        // dialog is shown only while the activity is alive.
        override fun setRetries(errorCode: Int) {
            dismissProgressDialog(this@NCLDashBoardActivity)
            if (ServerConfig.loggingEnabled) AppLogger.logDebug(TAG, "onDeactivationFailed")
            if (!ActivityUtils.isActivityFinishedOrNull(this@NCLDashBoardActivity)) {
                DialogHelper.createErrorDialogForCode(this@NCLDashBoardActivity, errorCode).show()
            }
        }
        
        // Invalid-user path: local logout happens before the dialog closes. No restart or dialog
        // follows here.
        override fun cancel() {
            UserPreferences.logout()
            dismissProgressDialog(this@NCLDashBoardActivity)
            if (ServerConfig.loggingEnabled) AppLogger.logDebug(TAG, "onUserInvalid")
        }

    }

    /**
     * Push messages selected through the auth service are passed to restartAfterDelay. A null
     * message is ignored by the safe call.
     */
    private val modelEventListener = object: BoostCardListener.BoostCardListenerAdapter(){
        override fun handleSelect(message: PushMessage?) {
            message?.apply {
                restartAfterDelay(this@NCLDashBoardActivity, imageUrl, title, link)
            }
        }

    }

    /**
     * Handles the in-app deep-link broadcast. The link travels in the deepLinkExtraKey extra and
     * opens against this activity as both context and navigation host.
     */
    private val deepLinkReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if (deepLinkAction == intent.action) {
                DeeplinkNavigator2.open(this@NCLDashBoardActivity, this@NCLDashBoardActivity, intent.getStringExtra(deepLinkExtraKey))
            }
        }
    }

    /**
     * Route order: a generic-text notification intent comes first, then a link that
     * DeeplinkNavigator2 can read from the intent, then the raw data URI. openDeepLink ignores a
     * null or empty URI.
     */
    private fun handleIntent(intent: Intent?) {
        if (isGenericTextIntent(intent)) {
            handleMimeTypeIntent(intent)
        } else {
            val data = DeeplinkNavigator2.fromIntent(intent)
            if (data != null) {
                DeeplinkNavigator().navigate(data, this)
            } else {
                openDeepLink(intent?.dataString)
            }
        }
    }

    /**
     * Handles only intents that carry extras. An intent without extras is left unchanged and does
     * nothing.
     */
    private fun handleMimeTypeIntent(intent: Intent?) {
        var bundle: Bundle? = null
        if (intent != null) {
            bundle = intent.extras
        }
        if (bundle != null) {
            val mimeType = bundle.getString("mime_type")
            // A mime_type that ModelParser recognises becomes an in-app tooltip. Any other value,
            // including a missing one, opens the notifications list (key 2002) after 400 ms.
            val openAction = ModelParser.parseNotificationType(mimeType)
            // if it is a message then show the message else open the notification page
            if (openAction != null) {
                dispatchNotification(bundle, mimeType)
            } else {
                handler.postDelayed({
                    createFragmentWithArgs(2002, false, null)
                }, 400)
            }
            // Clearing the action makes isGenericTextIntent return false if this same Intent
            // object is handled again.
            intent?.action = null
        }
    }

    override fun createFragment(key: Int, clearAll: Boolean): BaseFragment? {
        return createFragmentWithArgs(key, clearAll, null)
    }

    /**
     * Maps a navigation key to a screen. Keys that build a fragment commit it through
     * commitFragment and return it. Keys that only run an action (call, email, URL, dialog) return
     * null. Unknown keys return null and do nothing.
     */
    override fun createFragmentWithArgs(key: Int, clearAll: Boolean, args: Bundle?): BaseFragment? {
        when (key) {
            10004 -> {
                // Key 10004 pops everything above the dashboard and returns the kept instance.
                // Here clearAll is not used, because the pop happens every time.
                popAllBackStack()
                return dashboardFragment
            }
            10003 -> {
                // Discover settings' preferences row opens 10003 with the from-settings flag
                if (args?.getBoolean(CategoryPreferencesFragment.PREFERENCES_FROM_SETTINGS_KEY) == true) {
                    val fragment = CategoryPreferencesFragment.newInstance(args)
                    commitFragment(fragment, CategoryPreferencesFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                    return fragment
                }
                val fragment = LikedPostsFragment.newInstance(args)
                commitFragment(fragment, LikedPostsFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }
            10005 -> {
                val fragment = DiscoverCategoriesFragment.newInstance(args)
                commitFragment(fragment, DiscoverCategoriesFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }
            10007 -> {
                val fragment = DiscoverSettingsFragment()
                commitFragment(fragment, DiscoverSettingsFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }
            10008 -> {
                val fragment = NCLFilterFragment.newInstance(args)
                // These fragments supply their own tag through fragmentTag, so the duplicate check
                // in commitFragment uses that value.
                commitFragment(fragment, fragment.fragmentTag, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }
            10009 -> {
                val fragment = NclDiscoverDetailsFragment.newInstance(args)
                commitFragment(fragment, fragment.fragmentTag, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }

            10010 -> {
                val fragment = DiscoverFragment.newInstance(args) as BaseFragment
                commitFragment(fragment, fragment.fragmentTag, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }

            10014 -> {
                val fragment = DiscoverOverlayFragment.newInstance(args) as BaseFragment
                commitFragment(fragment, fragment.fragmentTag, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }

            10011 -> {
                val fragment = NclRewardFragment()
                commitFragment(fragment, NclRewardFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }

            10012 -> {
                val fragment = NclAccountFragment.newInstance(args)
                commitFragment(fragment, NclAccountFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }

            10013 -> {
                val fragment = ProfileEditFragment.newInstance(args)
                commitFragment(fragment, ProfileEditFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }

            10006 -> {
                val fragment = EmailVerificationFragment.newInstance(args)
                commitFragment(fragment, EmailVerificationFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }


            2002 -> {
                val fragment = NotificationFragment.newInstance(args)
                commitFragment(fragment, fragment.fragmentTag, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }

            1005 -> {
                val fragment = NonCirclesHelpFragment()
                commitFragment(fragment, NonCirclesHelpFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }

            2011 -> {
                // Logs the screen to analytics before the FAQ dialog is opened from args.
                trackScreen("Help - FAQ")
                AppDialogs.openFaqFromBundle(this, args)
                return null
            }

            2018 -> {
                GeneralUtils.callSupportNumber(this, "+6590001234")
                return null
            }

            2010 -> {
                trackScreen("Help - Email")
                GeneralUtils.sendSupportEmail(this, GeneralUtils.getSupportEmailSubject(), GeneralUtils.getSupportEmailBody())
                return null
            }
            2020 -> {
                GeneralUtils.openUrl(this, getString(R.string.ncl_support_faq_transfer_url))
                return null
            }
            2022 -> {
                GeneralUtils.openUrl(this, getString(R.string.ncl_support_faq_roaming_url))
                return null
            }
            2031 -> {
                GeneralUtils.openUrl(this, getString(R.string.ncl_support_faq_signup_url))
                return null
            }
            2032 -> {
                GeneralUtils.openUrl(this, getString(R.string.ncl_support_faq_buy_device_url))
                return null
            }
            2033 -> {
                GeneralUtils.openUrl(this, getString(R.string.ncl_support_faq_plans_url))
                return null
            }
            2034 -> {
                GeneralUtils.openUrl(this, getString(R.string.ncl_support_faq_network_url))
                return null
            }
            2035 -> {
                GeneralUtils.openUrl(this, getString(R.string.support_circlessg_fb_chat_url))
                return null
            }
            2036 -> {
                val fragment = WallBottomSheetFragment.newInstance(args)
                // A bottom sheet uses ANIMATION_LEVEL_3, so it slides up from the bottom where
                // other screens slide in sideways.
                commitFragment(fragment, WallBottomSheetFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_3, clearAll)
                return null
            }

            2017 -> {
                GeneralUtils.openUrl(this, ServerConfig.fullDomain)
                return null
            }
            3002 -> {
                val fragment = AboutFragment()
                commitFragment(fragment, fragment.fragmentTag, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }
            3001 -> {
                // The logout confirmation is shown 240 ms later through the handler, not at once.
                handler.postDelayed({
                    showConfirmationDialog(this)
                }, 240)
                return null
            }

            9100 ->{
                val fragment = DebugContactsSyncFragment()
                commitFragment(fragment, DebugContactsSyncFragment.TAG, NCLFragmentAnimation.ANIMATION_LEVEL_2, clearAll)
                return fragment
            }

            else -> return null
        }
    }

    /**
     * Leaves onboarding for good: the first-register flag is cleared so the next onCreate adds the
     * dashboard directly. The container's content is replaced, not stacked, so nothing is added to
     * the back stack.
     */
    override fun clearFragments() {
        val credentialsPreference = CredentialsPreferences.getInstance()
        credentialsPreference.isFirstRegister = false
        // A null field here means the dashboard was never created in this instance. The new one
        // gets the launch intent's action under the "action" key.
        if (dashboardFragment == null) {
            val args = Bundle()
            val intent = intent
            args.putString("action", intent.action)
            dashboardFragment = NCLDashBoardFragment.newInstance(args)
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.ncl_activity_dashboard_root_container, dashboardFragment!!, NCLDashBoardFragment.TAG)
                .commit()
    }

    override fun onResult(result: String?) {
        openDeepLink(result)
    }

    override fun hasFragment(tag: String?): Boolean {
        return isFragmentVisible(tag)
    }

    fun openDeepLink(link: String?) {
        // Null and empty links are ignored, so callers can pass optional values straight through.
        if (!TextUtils.isEmpty(link)) {
            DeeplinkNavigator2.open(this, this, link)
        }
    }
    /**
     * Does nothing when a fragment with this tag is already visible, which stops repeated taps
     * from stacking the same screen twice. With clearAll set, the whole back stack is popped
     * before the new fragment is added.
     */
    private fun commitFragment(fragment: Fragment, tag: String, animation: NCLFragmentAnimation, clearAll: Boolean) {
        if (!isFragmentVisible(tag)) {
            if (clearAll) {
                popAllBackStack()
            }
            showFragment(fragment, tag, animation)
        }
    }

    private fun popAllBackStack() {
        val fm = supportFragmentManager
        // The count is read once, and one pop is queued per entry. popBackStack is asynchronous,
        // so the count does not change during the loop.
        val count = fm.backStackEntryCount
        for (i in 0 until count) {
            try {
                supportFragmentManager.popBackStack()
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
    }
    private fun showFragment(fragment: Fragment, tag: String, animation: NCLFragmentAnimation) {
        // Skipped when the activity is finishing or gone, so no transaction is started on a dead
        // fragment manager.
        if (!ActivityUtils.isActivityFinishedOrNull(this)) {
            val transaction = supportFragmentManager.beginTransaction()
            // The arguments are enter, exit, popEnter and popExit. Levels 2 and 3 pass 0 as
            // popEnter, so the revealed screen appears without animation when the top one is
            // popped. Any other level adds the fragment with no custom animation.
            when(animation) {
                NCLFragmentAnimation.ANIMATION_LEVEL_1-> {
                    transaction.setCustomAnimations(R.anim.gla_delay_in_150,R.anim.gla_delay_out_150,R.anim.gla_slide_in_right_to_left,R.anim.gla_slide_out_right_to_left
                    )
                }
                NCLFragmentAnimation.ANIMATION_LEVEL_2-> {
                    transaction.setCustomAnimations(R.anim.gla_slide_in_left_to_right_delay_150,R.anim.gla_slide_out_left_to_right_delay_150,0,R.anim.gla_slide_out_left_to_right_delay_150
                    )
                }
                NCLFragmentAnimation.ANIMATION_LEVEL_3-> {
                    transaction.setCustomAnimations(R.anim.gla_slide_in_bottom_to_top_delay_150,R.anim.gla_slide_out_bottom_to_top_delay_150,0,R.anim.gla_slide_out_bottom_to_top_delay_150
                    )
                }
                else -> {
                }
            }
            // The fragment is added, not replaced, so the screens below stay in place and are
            // shown again on back.
            transaction.add(R.id.ncl_activity_dashboard_root_container, fragment, tag)
            // The back-stack entry name equals the tag. commitAllowingStateLoss avoids an
            // exception when this runs after the state is saved, but such a transaction can be
            // lost if the activity is recreated.
            transaction.addToBackStack(tag).commitAllowingStateLoss()
            ViewUtils.holdSyncGate(300)
        }
    }

    /**
     * Opens the link from a full-image dialog while the activity is alive, and sends the title to
     * analytics as a warning.
     */
    override fun onLinkClick(link: String?, title: String?) {
        if (!ActivityUtils.isActivityFinishedOrNull(this)) {
            openDeepLink(link)
            AmApplication.getControllerService().controllers.analytics.onWarning(title)
        }
    }

    override fun navigateTo(key: Int, clearAll: Boolean): BaseFragment? {
        return createFragmentWithArgs(key, clearAll, null)
    }

    override fun navigateTo(key: Int, clearAll: Boolean, args: Bundle?): BaseFragment? {
        return createFragmentWithArgs(key, clearAll, args)
    }

    private fun trackScreen(screenName: String) {
        // An empty screen name is not reported.
        if (TextUtils.isEmpty(screenName)) {
            return
        }
        AmApplication.getControllerService().controllers.analytics.openScreen(this, screenName)
    }

    override fun closeMenu() {

    }

    override fun clearStack() {
        popAllBackStack()
    }

    /**
     * Goes through the shared key router with clearAll set, so any key that builds a screen first
     * pops the whole back stack.
     */
    override fun showDashboard(): BaseFragment? {
        return createFragmentWithArgs(1001, true, null)
    }

    override fun openScreen(key: Int, clearAll: Boolean, args: Bundle?): BaseFragment? {
        return createFragmentWithArgs(key, clearAll, args)
    }

    override fun getHandler(): Handler {
        return handler
    }

    override fun getNavigationFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    override fun getContext(): Context {
        return this
    }


    /**
     * First calls cancelAll on the basket view controller, then shows the message 300 ms later on
     * the activity's handler.
     */
    fun restartAfterDelay(activity: NCLDashBoardActivity, url: String?, title: String?, link: String?) {
        AmApplication.getControllerService().controllers.basketView.cancelAll()
        activity.handler.postDelayed(DelayedRestartRunnable(activity, url, title, link), 300)
    }

    /**
     * Holds the message fields so that the delayed run passes the values captured at posting time
     * to showMessageDialog.
     */
    private inner class DelayedRestartRunnable(internal var activity: NCLDashBoardActivity, internal var url: String?, internal var title: String?, internal var link: String?)
        : Runnable {

        override fun run() {
            showMessageDialog(activity, url, title, link)
        }
    }
    companion object {
        /**
         * Log tag used by the deactivation callbacks when ServerConfig logging is on.
         */
        private val TAG = NCLDashBoardActivity::class.java.simpleName

        val onboardingModelKey= "ncl_onboarding_model_key"

        /**
         * The receiver's filter matches only this action, and onReceive checks it again before
         * opening the link.
         */
        private val deepLinkAction = "com.alsabex.discover.action.DEEP_LINK_ACTION"
        private val deepLinkExtraKey = "deep_link"

        private fun isGenericTextIntent(intent: Intent?): Boolean {
            val action = intent?.action
            // A null or blank action returns false before the string comparison is made.
            return !GeneralUtils.isBlank(action) && action == "action_generic_text"
        }

        /**
         * Builds a PushMessage from notification extras and queues it as a tooltip. The content
         * extra is JSON whose "data" object gives the value and unit. For example,
         * {"data":{"value":5,"unit":"GB"}} gives value 5.0 and unit "GB".
         */
        private fun dispatchNotification(uri: Bundle, type: String) {
            val title = uri.getString("title")
            val subTitle = uri.getString("subtitle")
            val text = uri.getString("text")
            val content = uri.getString("content")
            val imagePreview = uri.getString("image_preview")
            val imageUrl = uri.getString("image")
            val link = uri.getString("link")
            var unit = ""
            var value = 0.0
            // If content is missing, value stays 0.0 and unit stays empty. If "data" is absent,
            // the call on the null object throws, the catch logs it, and the defaults stay. If
            // "value" is absent, optDouble returns NaN.
            if (!TextUtils.isEmpty(content)) {
                try {
                    val unitValue = JSONObject(content).optJSONObject("data")
                    value = unitValue.optDouble("value")
                    unit = unitValue.optString("unit")
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }

            val pushMessage = PushMessage(title, subTitle, text, type, value, unit, imagePreview, imageUrl, link)
            val isForeground = AmApplication.getControllerService().sessionComponent.isForeground
            // The tooltip is queued only while the app is in the foreground and the message is not
            // a personal-info update. Otherwise the message is dropped.
            if (pushMessage.isNotPersonalInfoUpdate && isForeground) {
                val nonaryDelegate = AmApplication.getControllerService().controllers.dialogView
                nonaryDelegate.enqueue(TooltipRequest(200, pushMessage, TooltipManager.DataHandler(), null))
                nonaryDelegate.startQueue()
            }
            // The pending push is cleared in every case, whether or not a tooltip was queued.
            AmApplication.getControllerService().controllers.accountController.setPendingPush(null)
        }

        fun showConfirmationDialog(activity: NCLDashBoardActivity) {
            // Confirming runs LoadingRunnable, which starts deactivation. Cancelling runs
            // EmptyRunnable, which does nothing.
            DialogHelper.createLogoutDialog(activity, LoadingRunnable(activity), EmptyRunnable).show()
        }
        private class LoadingRunnable(private val activity: NCLDashBoardActivity) : Runnable {

            override fun run() {
                showLoadingIndicator(activity)
            }
        }
        private object EmptyRunnable : Runnable {

            override fun run() {
                // do nothing
            }
        }

        private fun showLoadingIndicator(activity: NCLDashBoardActivity) {
            // A second confirmation while a dialog is stored does not create another dialog.
            // Deactivation is still requested below each time.
            if (activity.progressDialog == null && !ActivityUtils.isActivityFinishedOrNull(activity)) {
                activity.progressDialog = DialogHelper.loggingOutProgress(activity)
                if (activity.progressDialog != null) {
                    activity.progressDialog!!.show()
                }
            }
            // The deactivation request is sent even if the progress dialog could not be shown.
            activity.getController().controllers.registrationController.doDeactivation()
        }


        private fun showMessageDialog(activity: NCLDashBoardActivity, url: String?, title: String?, link: String?) {
            if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                // An image URL takes priority and shows the full-image dialog with its link and
                // title. With no image, a non-empty link opens directly. With neither, nothing is
                // shown.
                if (!TextUtils.isEmpty(url)) {
                    FullImageDialog(activity).showImage(activity, url, link, title)
                } else if (!TextUtils.isEmpty(link)) {
                    activity.openDeepLink(link)
                }
            }
            // The title goes to analytics even when the activity is already finishing.
            if (!TextUtils.isEmpty(title)) {
                AmApplication.getControllerService().controllers.analytics.onError(title)
            }
        }

        fun dismissProgressDialog(activity: NCLDashBoardActivity) {
            // The dialog is dismissed and the field cleared only while it is showing. A stored
            // dialog that is not showing is left as it is.
            if (activity.progressDialog != null) {
                if (activity.progressDialog!!.isShowing) {
                    activity.progressDialog!!.dismiss()
                    activity.progressDialog = null
                }
            }
        }
    }
}
