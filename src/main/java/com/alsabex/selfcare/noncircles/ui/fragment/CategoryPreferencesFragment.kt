/*
 * Shows a bubble picker of interest categories, used both during onboarding and when opened from
 * settings, and sends the categories the user picks. Once the view exists, `screenListener` is
 * registered with the session service, and `showPreferences(null)` installs an empty adapter. A
 * successful `showData` starts one image download per category. When every category id has an
 * entry in `imageCache`, whether loaded or not, the picker is filled. Pressing next sends the
 * selected ids through `trackIds`. A successful `showPrompt` plays the success animation, and
 * `onSuccessFinished` then either goes back or clears the dashboard fragments.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.animation.Animator
import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alsabex.api.model.account.ProfilePreference
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import android.animation.AnimatorListenerAdapter
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.GeneralUtils
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.ImageDownloadTask
import com.igalata.bubblepicker.rendering.BubblePicker
import java.io.File

class CategoryPreferencesFragment : OnboardingFragmentBase() {

    // region Fields
    protected lateinit var mContentViewHolder: ViewHolder
    /**
     * Emptied by `clearViewCache` when the view is destroyed.
     */
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Maps category id to its decoded image, or to null when the download failed or returned an
     * empty path. Its size is compared with the category count to tell when all downloads have
     * finished.
     */
    private val imageCache: HashMap<Int, Drawable?> = HashMap()
    /**
     * Read from the system display metrics in `init`. Used only to choose the bubble size for the
     * empty picker.
     */
    private val screenHeight: Int
    private val density: Float

    /**
     * Taken from the arguments. It decides whether the close or the later button is shown, and
     * what happens after the success animation.
     */
    private var fromSettings: Boolean = false
    // endregion

    // region Events
    private val screenListener = object : ScreenView.ScreenViewAdapter() {
        // Success is handled through a posted runnable, so loading starts outside this callback. A
        // failure shows an error only when the attached context is a live Activity and the result
        // is not null. Otherwise only the progress is hidden.
        override fun showData(result: InternalOperationResult?, data: ProfilePreference?) {
            mContentViewHolder.progressBar.visibility = View.GONE

            if (result != null && result.isSuccess) {
                handler.postDelayed({ loadCategoryImages(data) }, 0L)
            } else {
                val activity = getAttachedContext()
                if (activity is Activity && !ActivityUtils.isActivityFinishedOrNull(activity) && result != null) {
                    showError(result.status, result.exception)
                }
            }
        }

        // Same result handling as `showData`, except that success leads to the success animation.
        override fun showPrompt(result: InternalOperationResult?) {
            mContentViewHolder.progressBar.visibility = View.GONE

            if (result != null && result.isSuccess) {
                handler.postDelayed({ showSuccess() }, 0L)
            } else {
                val activity = getAttachedContext()
                if (activity is Activity && !ActivityUtils.isActivityFinishedOrNull(activity) && result != null) {
                    showError(result.status, result.exception)
                }
            }
        }
    }
    // endregion

    // region Properties
    override fun getScreenName(): String {
        return TAG
    }

    override fun getAnalyticsName(): String {
        return "Category Preferences"
    }
    // endregion

    // region Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_ncl_onboarding_userpreferences, container, false)
        mContentViewHolder = ViewHolder(rootView)
        // The base class wraps the content layout, and the action it is given also submits the
        // preferences.
        val view = inflateLayout(inflater, mContentViewHolder.root, container) { submitPreferences() }

        if (arguments != null) {
            // A missing key gives false, so a fragment created without arguments behaves as
            // onboarding.
            fromSettings = arguments?.getBoolean(PREFERENCES_FROM_SETTINGS_KEY, false) ?: false
        }
        mContentViewHolder.closeButton.visibility = View.GONE
        mContentViewHolder.placeholder.visibility = View.GONE

        // Stays visible until a listener callback or the image loading hides it.
        mContentViewHolder.progressBar.visibility = View.VISIBLE
        // Settings mode offers a close button and no later button. Onboarding offers later, which
        // plays the success animation without sending anything.
        if (fromSettings) {
            mContentViewHolder.laterButton.visibility = View.GONE
            mContentViewHolder.closeButton.visibility = View.VISIBLE
            mContentViewHolder.placeholder.visibility = View.VISIBLE
        } else {
            mContentViewHolder.closeButton.visibility = View.GONE
            mContentViewHolder.placeholder.visibility = View.GONE
            mContentViewHolder.laterButton.visibility = View.VISIBLE
        }

        mContentViewHolder.nextButton.setOnClickListener { submitPreferences() }
        if (fromSettings) {
            mContentViewHolder.closeButton.setOnClickListener { onBackClicked() }
        } else {
            mContentViewHolder.laterButton.setOnClickListener { showSuccess() }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the removal in `onDestroyView`, so that callbacks do not reach the view
        // holder after the view is gone.
        applicationController.internalSender.sessionService.addAccountListener(screenListener)

        mContentViewHolder.progressBar.visibility = View.VISIBLE
        applicationController.controllers.accountController.onHide()
        // Installs an empty adapter and sets the bubble size before any data arrives.
        showPreferences(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        applicationController.internalSender.sessionService.removeAccountListener(screenListener)
        clearViewCache()
    }

    // endregion

    // region Helper methods
    private fun showPreferences(data: ProfilePreference?) {
        if (mContentViewHolder.bubblePicker == null) {
            return
        }

        // A non-null `data` whose preferences list is null throws here because of `!!`.
        if (data != null && data.preferences!!.size > 0) {
            mContentViewHolder.bubblePicker.setAdapter(object : com.igalata.bubblepicker.adapter.BubblePickerAdapter {
                // The count is captured when the adapter is built, not re-read later.
                private val totalCount = data.preferences!!.size

                override fun getTotalCount(): Int {
                    return totalCount
                }

                override fun getItem(position: Int): com.igalata.bubblepicker.model.PickerItem {
                    val item = com.igalata.bubblepicker.model.PickerItem()
                    val category = data.preferences!![position]

                    val typeface = GeneralUtils.getAppFont(true)
                    item.typeface = typeface
                    item.overlayAlpha = 0.5f
                    item.color = ContextCompat.getColor(getAttachedContext(), android.R.color.darker_gray)
                    item.textColor = ContextCompat.getColor(getAttachedContext(), android.R.color.white)
                    item.title = category.title
                    // Null for categories whose image did not load.
                    item.backgroundImage = imageCache[category.id!!]
                    // The id stored here is read back as an Int in `submitPreferences`.
                    item.customData = category.id!!
                    item.colorHex = category.colorHex
                    return item
                }
            })

            mContentViewHolder.bubblePicker.visibility = View.VISIBLE
        } else {
            mContentViewHolder.bubblePicker.setAdapter(object : com.igalata.bubblepicker.adapter.BubblePickerAdapter {
                override fun getTotalCount(): Int {
                    return 0
                }

                override fun getItem(position: Int): com.igalata.bubblepicker.model.PickerItem {
                    return com.igalata.bubblepicker.model.PickerItem()
                }
            })

            mContentViewHolder.bubblePicker.visibility = View.GONE
            // Example: density 3.0 with height 2560 gives 30. Density 4.0, or a height of exactly
            // 1920, gives 90, because both comparisons are strict.
            mContentViewHolder.bubblePicker.setBubbleSize(if (density < 4.0f && screenHeight > 1920) 30 else 90)
        }
    }

    private fun submitPreferences() {
        val selectedItems = mContentViewHolder.bubblePicker.selectedItems

        // With nothing selected, a dialog is shown and nothing is sent.
        if (selectedItems.size <= 0) {
            val title = getString(R.string.ncl_onboarding_preference_error_title)
            val message = getString(R.string.ncl_onboarding_preference_error_message)
            DialogHelper.createSimpleDialog(activity, title, message).show()
            return
        }

        mContentViewHolder.progressBar.visibility = View.VISIBLE
        val preferences = ArrayList<Int>()
        for (item in selectedItems) {
            // Collects the category ids stored in each item's `customData` by `getItem`.
            preferences.add(item?.customData as Int)
        }

        mContentViewHolder.progressBar.visibility = View.VISIBLE
        // The progress stays visible here. `showData`, `showPrompt` and `showSuccess` are the only
        // places in this class that hide it.
        applicationController.controllers.accountController.trackIds(preferences)
    }

    private fun showSuccess() {
        mContentViewHolder.progressBar.visibility = View.GONE
        mContentViewHolder.bubblePicker.visibility = View.GONE
        // Takes the picker's surface off the top of the window so that the success layout can be
        // seen over it.
        mContentViewHolder.bubblePicker.setZOrderOnTop(false)

        // The image starts at 0.4 scale. After a 150 ms delay it grows to full size and opacity
        // with an anticipate-overshoot curve.
        mContentViewHolder.successImage.scaleX = 0.4f
        mContentViewHolder.successImage.scaleY = 0.4f

        val animation = mContentViewHolder.successImage
                .animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(AnticipateOvershootInterpolator())

        animation.startDelay = 150

        mContentViewHolder.successLayout.animate().alpha(0f)
        mContentViewHolder.successLayout.visibility = View.VISIBLE
        // When the fade-in ends, the fragment waits 2000 ms before finishing.
        mContentViewHolder.successLayout.animate().alpha(1.0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mContentViewHolder.successLayout.postDelayed({ onSuccessFinished() }, 2000)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Forwards the fragment's pause and resume to the picker, which has its own rendering.
        mContentViewHolder.bubblePicker.onResume()
    }

    override fun onPause() {
        super.onPause()
        mContentViewHolder.bubblePicker.onPause()
    }

    private fun onBackClicked() {
        if (!ActivityUtils.isActivityFinishedOrNull(activity) && activity != null) {
            activity!!.onBackPressed()
        }
    }

    /**
     * From settings, this presses back if the activity is still alive. In onboarding it clears the
     * dashboard fragments, and does nothing if no dashboard listener is set.
     */
    private fun onSuccessFinished() {
        if (fromSettings) {
            if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                activity?.onBackPressed()
            }
        } else {
            if (dashboardListener != null) {
                dashboardListener!!.clearFragments()
            }
        }
    }

    private fun hideProgressAndShow(data: ProfilePreference?) {
        mContentViewHolder.progressBar.visibility = View.GONE
        showPreferences(data)
    }

    /**
     * Starts one download per category into a temp folder on external storage, named by category
     * id. For example, with 3 categories the picker is shown when the third callback puts the
     * third entry into `imageCache`.
     */
    private fun loadCategoryImages(data: ProfilePreference?) {
        if (data == null || data.preferences!!.size <= 0) {
            return
        }

        mContentViewHolder.progressBar.visibility = View.VISIBLE
        val preferences = data.preferences ?: return

        for (preference in preferences) {
            val imageUrl = preference.image
            // A null id throws here because of `!!`.
            val categoryId = preference.id!!
            val size = data.preferences!!.size


            val external = Environment.getExternalStorageDirectory()
            val rootDir = File(external, "/Circles/Images/.temp")
            // The folder is created on first use.
            if (!rootDir.exists()) {
                rootDir.mkdirs()
            }

            val f = File(rootDir, "feed_categories_image$categoryId.jpg")

            val task = ImageDownloadTask(imageUrl, f, getAttachedContext(), object : ImageDownloadTask.DownloadListener {
                override fun onDownloaded(path: Uri) {
                    val filePath = path.path

                    // The cache update and completion check run in a posted runnable. An empty
                    // path is stored as null, so that category still counts toward completion.
                    handler.postDelayed({
                        if (TextUtils.isEmpty(filePath)) {
                            imageCache.put(categoryId, null)
                        } else {
                            imageCache.put(categoryId, Drawable.createFromPath(filePath))
                        }

                        // Show the picker once every category has an entry, loaded or not
                        if (size == imageCache.size) {
                            hideProgressAndShow(data)
                        }
                    }, 0L)
                }

                // A failure also adds an entry, so one missing image does not keep the picker
                // hidden.
                override fun onFailed() {
                    imageCache.put(categoryId, null)

                    if (size == imageCache.size) {
                        hideProgressAndShow(data)
                    }
                }
            })

            task.execute()
        }
    }
    // endregion

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Looks up every view of the layout once from the root passed in.
     */
    protected class ViewHolder(view: View) {
        val root: View = view
        val bubblePicker: BubblePicker = root.findViewById(R.id.fragment_ncl_onboarding_userpreferences_bubblepicker)
        val closeButton: View = root.findViewById(R.id.fragment_ncl_onboarding_userpreferences_close_button)
        val placeholder: View = root.findViewById(R.id.fragment_ncl_onboarding_userpreferences_placeholder)
        val nextButton: TextView = root.findViewById(R.id.fragment_ncl_onboarding_userpreferences_next_button)
        val laterButton: TextView = root.findViewById(R.id.fragment_ncl_onboarding_userpreferences_later_button)
        val successLayout: View = root.findViewById(R.id.fragment_ncl_onboarding_userpreferences_success_layout)
        val successImage: ImageView = root.findViewById(R.id.fragment_ncl_onboarding_userpreferences_success_image)
        val progressBar = root.findViewById<FrameLayout>(R.id.fragment_ncl_onboarding_userpreferences_progress_layout)
    }

    /**
     * Uses `Resources.getSystem()`, so these values are known at construction, before the fragment
     * has a context.
     */
    init {
        screenHeight = Resources.getSystem().displayMetrics.heightPixels
        density = Resources.getSystem().displayMetrics.density
    }

    companion object {

        /**
         * Returned as the screen name.
         */
        val TAG = CategoryPreferencesFragment::class.java.canonicalName
        /**
         * The argument key read in `onCreateView` to set `fromSettings`.
         */
        val PREFERENCES_FROM_SETTINGS_KEY = "ncl_user_preferences_from_settings_key"

        @JvmStatic
        fun newInstance(arguments: Bundle?): CategoryPreferencesFragment {
            val fragment = CategoryPreferencesFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
