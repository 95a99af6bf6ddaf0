/*
 * Hosts an OnBoardingView controller inside the fragment_base_layout shell and implements
 * EarlyUpgradeView so the controller can drive the loading, error and retry states. onCreateView
 * builds the DashboardViews holder and hides the toolbar, list and swipe refresh.
 * onActivityCreated then creates the controller with the attached context and adds its view to
 * contentContainer. Retry taps from the refresh view or the error state call the controller's
 * requestData. onDestroyView detaches the controller's listeners from the application session
 * service, and onBackPressed steps the controller's pager back before deferring to the base class.
 */
package com.alsabex.selfcare.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalLayerException
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.ui.onboarding.OnboardingRoamingFragment
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.ui.onboarding.OnBoardingView

/**
 * Hosts an OnBoardingView in the dashboard content area and routes back presses and load states to
 * it.
 */
class TabbedPagerFragment : BaseFragment(), EarlyUpgradeView {
    /**
     * Created in onActivityCreated, so it is null before then, and a retry or back press before
     * that point does nothing.
     */
    var tabController: OnBoardingView? = null

    private lateinit var itemHolder: DashboardViews
    /**
     * Only cleared in onDestroyView; nothing in this class puts entries into it.
     */
    private var cachedViews: HashMap<Any, Any>? = null

    /**
     * onAttach must have run with a non-null context before onActivityCreated reads this lateinit
     * field.
     */
    private lateinit var context: Context
    private var inflater: LayoutInflater? = null

    private val reloadListener = object : DashboardViews.RetryListener {
        override fun onRetry() {
            tabController?.requestData()
        }
    }

    companion object {

        private val TAG = TabbedPagerFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): TabbedPagerFragment  =
                TabbedPagerFragment()

        @JvmStatic
        fun getTagName() = TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Kept for onActivityCreated, which passes it to the controller's getView.
        this.inflater = inflater

        val view = inflater.inflate(R.layout.fragment_base_layout, container, false)

        itemHolder = DashboardViews(view)
        itemHolder.toolbar.visibility = View.GONE

        //Disable swipe to refresh
        itemHolder.refreshLayout.setEnabled(false)
        itemHolder.listView.visibility = View.GONE
        itemHolder.refreshLayout.visibility = View.GONE

        itemHolder.refreshView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tabController?.requestData()
            }

        })

        // Starts with the progress state showing until the controller reports a result through the
        // EarlyUpgradeView calls.
        setSubmitEnabled(true)

        return itemHolder.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after onCreateView, so itemHolder already exists when the controller's view is
        // added to contentContainer.
        tabController = OnBoardingView(context, childFragmentManager, this@TabbedPagerFragment)
        itemHolder.contentContainer.addView(tabController?.getView(null, inflater, null))

        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (cachedViews != null) {
            cachedViews?.clear()
        }

        tabController?.apply {
            // Detaches the controller's listeners from the shared session service with its view;
            // a view made again gets a controller of its own in onActivityCreated.
            AmApplication.getControllerService().internalSender.sessionService.removeDataListener(internalEventListener)
            AmApplication.getControllerService().internalSender.sessionService.removeAccountListener(internalEventCallback)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            this.context = context
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun getFragmentTag(): String = TAG

    /**
     * If the controller has data loaded, this clears the flag and asks the bills fragment, when it
     * is an OnboardingRoamingFragment, to go back, but still returns the base result. Otherwise,
     * from page 2 it moves to page 1, sets the action text to page 1's title and consumes the
     * press. On page 0 the base class decides.
     */
    override fun onBackPressed(): Boolean {

        var handled = false
        tabController?.apply {
            if (isDataLoaded) {
                isDataLoaded = false
                val fragment = billsFragment as? OnboardingRoamingFragment
                fragment?.goBack()
            } else {
                // go back to the previous page
                val position = mItemHolder.lockableViewPager.currentItem
                if (position > 0) {
                    mItemHolder.lockableViewPager.currentItem = position - 1

                    //update the control button to the proper title
                    mItemHolder.nextActionText.setText(mItemHolder.lockableViewPager.adapter!!.getPageTitle(position - 1))
                    handled = true
                }
            }
        }
        if (handled) {
            return true
        }
        return super.onBackPressed();

    }

    override fun handleFailure(result: InternalOperationResult?) {

        itemHolder.showError(reloadListener, false, result)
    }

    override fun onRetry() {
        itemHolder.showProgress(false)
    }

    override fun showDisclaimer() {
        itemHolder.hideAllStates()
    }

    override fun setSubmitEnabled(enabled: Boolean) {
        itemHolder.setProgressVisible(enabled);
    }

    /**
     * contentContainer is visible only while loading is true; passing false hides the controller's
     * view.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            itemHolder.contentContainer.visibility = View.VISIBLE
        } else {
            itemHolder.contentContainer.visibility = View.GONE
        }
    }

    /**
     * Passes the same status code and exception on to the base fragment's showError.
     */
    override fun onError(statusCode: Int, exception: InternalLayerException) {
        showError(statusCode, exception)
    }

    override fun getScreenName(): String = ""

    fun getCategory(): String = ""
}
