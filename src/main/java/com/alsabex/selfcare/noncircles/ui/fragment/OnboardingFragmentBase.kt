/*
 * Provides the shared shell for onboarding steps: a step's own view goes into a common layout with
 * a next button, and the step receives the attached context, the optional dashboard navigator and
 * the onboarding model from the fragment arguments. onAttach stores the context first, and may
 * also store the navigator. A subclass's onCreateView then calls inflateLayout, which builds the
 * ItemHolder, adds the step view, disables next and routes clicks to the subclass callback.
 * getItemHolder, showProgress and getViewHolder rely on lateinit fields, so they work only after
 * inflateLayout or setViewHolder has run.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.alsabex.discover.R
import com.alsabex.selfcare.noncircles.ui.NCLFragmentNavigator
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.noncircles.ui.onboarding.NCLOnboardingModel
import com.alsabex.selfcare.ui.fragment.ImageCaptureFragment
import com.alsabex.selfcare.ui.widget.CustomTextView
import java.util.HashMap

open class OnboardingFragmentBase : ImageCaptureFragment() {
    /**
     * Assigned only in inflateLayout; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemHolder: ItemHolder
    private lateinit var context: Context
    protected var onboardingModel: NCLOnboardingModel? = null
    protected var dashboardListener: NCLFragmentNavigator? = null
    /**
     * Mirrors the next button's enabled state so subclasses can refuse to submit while it is off.
     */
    protected var nextEnabled = false
    protected fun getAttachedContext(): Context = this.context
    protected fun getItemHolder(): ItemHolder{return itemHolder}
    protected class ViewHolder(val root: View)
    private lateinit var viewHolder: ViewHolder
    protected fun setViewHolder(value: ViewHolder) {
        viewHolder = value
    }
    protected fun getViewHolder(): ViewHolder {return viewHolder}

    /**
     * Set by inflateLayout and read at click time by NextClickListener.
     */
    private lateinit var nextCallback:()->Unit
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context != null) {
            this.context = context

            // The navigator is taken only from an NCLDashBoardActivity host; under any other host
            // it stays null, so subclasses must null-check it.
            if (this.context is NCLDashBoardActivity) {
                this.dashboardListener = this.context as NCLFragmentNavigator?
            }
        }
    }

    /**
     * Returns the wrapper root rather than viewToAdd, so the caller's view becomes a child of
     * fragment_ncl_onboarding_container.
     */
    protected fun inflateLayout(inflater: LayoutInflater, viewToAdd: View, container: ViewGroup?, callback:()->Unit): View {
        nextCallback = callback
        val view = inflater.inflate(R.layout.fragment_ncl_onboarding, container, false)
        itemHolder = ItemHolder(view)

        getItemHolder().container.addView(viewToAdd)

        val args = arguments
        if (args != null) {
            // The safe cast sets the model to null when the key is missing or holds another type;
            // with no arguments at all, the previous value is kept.
            onboardingModel = args.getSerializable(NCLDashBoardActivity.onboardingModelKey) as? NCLOnboardingModel
        }

        // Each step starts with next disabled until the subclass decides the input is sufficient.
        showProgress(false)
        getItemHolder().root.findViewById<CustomTextView>(R.id.fragment_ncl_onboarding_next_button).setOnClickListener(NextClickListener(this))

        return getItemHolder().root
    }

    // Enables or disables the next button.
    protected fun showProgress(enabled: Boolean) {
        // The field and the button are updated together so they never disagree.
        nextEnabled = enabled
        getItemHolder().root.findViewById<CustomTextView>(R.id.fragment_ncl_onboarding_next_button).isEnabled = nextEnabled
    }

    protected class ItemHolder(view: View) {
        val root = view
        /**
         * Each !! makes construction throw if the layout lacks that id.
         */
        val container = view.findViewById<FrameLayout>(R.id.fragment_ncl_onboarding_container)!!
        val header = view.findViewById<LinearLayout>(R.id.fragment_ncl_onboarding_header)!!
        val nextButton = view.findViewById<CustomTextView>(R.id.fragment_ncl_onboarding_next_button)!!
        private val rootLayout = view.findViewById<ConstraintLayout>(R.id.fragment_ncl_onboarding_layout)!!
        private val skipButton = view.findViewById<CustomTextView>(R.id.fragment_ncl_onboarding_skip_button)!!
        private val progressLayout = view.findViewById<FrameLayout>(R.id.fragment_ncl_onboarding_progress_layout)!!
    }

    private class NextClickListener(private val fragment: OnboardingFragmentBase): View.OnClickListener {
        override fun onClick(view: View?) {
            fragment.nextCallback.invoke()
        }
    }

    override fun getAnalyticsName(): String = ""
    /**
     * clearViewCache is open, so a subclass override runs here in place of the base version.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: HashMap<*, *>? = null
    open fun clearViewCache() {
        viewCache?.clear()
    }
}
