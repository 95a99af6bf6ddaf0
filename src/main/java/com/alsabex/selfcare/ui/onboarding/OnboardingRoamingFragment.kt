/*
 * Shows the roaming step of onboarding: five top countries with their images and names from
 * resources, a title that reports roaming as on or off, and a settings row. setCustomizeData picks
 * the addon whose id matches the stored roaming addon id and wraps the data in a
 * CustomizedPlanObserver, which updateTitle and the settings click then read. Clicking settings
 * either warns that a request is still processing or goes back and hands the host a
 * SubAddonDataController. The host must implement OnboardingNavigator, because listener is
 * lateinit and is used without a check.
 */
package com.alsabex.selfcare.ui.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alsabex.api.model.account.GeneralAddonModel
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.data.model.CustomizeDataModel
import com.alsabex.selfcare.ui.customization.CustomizeAddonItem
import com.alsabex.selfcare.ui.customization.CustomizedPlanObserver
import com.alsabex.selfcare.ui.customization.SubAddonDataController
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DialogHelper

class OnboardingRoamingFragment :BaseFragment(){
    private lateinit var context: Context
    private var itemHolder: ItemHolder? = null
    /**
     * Assigned only when the host is an OnboardingNavigator; any use before that throws because
     * the property is uninitialized.
     */
    private lateinit var listener: OnboardingNavigator
    /**
     * Stays null until setCustomizeData runs, so until then the title shows roaming as off and a
     * settings click counts as having nothing pending.
     */
    private var dataController: CustomizedPlanObserver? = null
    private var generalAddon: GeneralAddonModel? = null
    private var refreshTask: Runnable? = null

    private var customizeData: CustomizeDataModel? = null
    private var subAddonListener: CustomizeAddonItem.ControllerCallback? = null

    private val roamingOffCode = "roamingOff"

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            this.context = context
            // A host that does not implement ControllerCallback leaves the listener null.
            this.subAddonListener = context as? CustomizeAddonItem.ControllerCallback
            if (context is OnboardingNavigator) {
                listener = context
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_onboarding_roaming, container, false)

        itemHolder = ItemHolder(root)

        // Handed to SubAddonDataController on a settings click; when run, it records the addon in
        // analytics and then tells the navigator that onboarding is complete.
        refreshTask = Runnable {
            trackPlusAdded(generalAddon)
            listener.onComplete()
        }

        // Index i of both resource arrays feeds the i-th of the five country views, so each array
        // needs at least five entries; a missing image resource yields -1.
        val countrySections = context.resources.obtainTypedArray(R.array.roaming_top_country_images)
        val countrySections_names = context.resources.getStringArray(R.array.roaming_top_country_names)

        for (i in itemHolder!!.countries.indices) {
            val item = itemHolder!!.countries[i]
            val resourceId = countrySections.getResourceId(i, -1)
            item.image.setImageResource(resourceId)
            countrySections_names[i].length
            item.name.text = countrySections_names[i]
        }

        // Reads dataController and generalAddon when clicked, not when created, so data set after
        // the view exists is still used.
        itemHolder!!.settingsLayout.setOnClickListener {
            val dataController = this.dataController
            val hasPendingSubAddon =
                dataController != null && dataController.hasPendingSubAddon(generalAddon?.id)
            if (!hasPendingSubAddon) {
                // The navigator goes back before the host gets the controller; if the host lacks
                // ControllerCallback, only the back step happens.
                listener.onBack()
                if (this.subAddonListener != null) {
                    val dataController = SubAddonDataController(
                        null,
                        generalAddon,
                        this@OnboardingRoamingFragment.dataController, refreshTask
                    )
                    subAddonListener?.onControllerReady(dataController)
                }
            } else {
                val title = context.getString(R.string.roaming_processing_request_title)
                val msg = context.getString(R.string.roaming_processing_request_body)
                val positive = context.getString(R.string.roaming_processing_request_positive_button)
                // The dialog has only a positive button, and its action does nothing, so it only
                // informs the user.
                val dialog = DialogHelper.createConfirmDialog(
                    context, title,
                    msg, Runnable {
                    }, null, positive, null
                )
                dialog.show()
            }


        }

        // Runs here because setCustomizeData skips the title update while the fragment is
        // inactive; data set earlier appears once the view exists.
        updateTitle()

        return itemHolder!!.root
    }

    override fun getScreenName(): String {
        return ""
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * Expects the addon list to contain the stored roaming addon id; with no match,
     * filterAddonList[0] throws. Each call replaces the observer.
     */
    fun setCustomizeData(customizeDataModel: CustomizeDataModel) {
        customizeData = customizeDataModel
        customizeData?.let {
            val appCtrl = AmApplication.getControllerService()
            val currentAddonId = appCtrl.controllers.registrationController.settingsPrefs.roamingAddonId
            val addonList = it.generalAddonList
            val filterAddonList = addonList.filter { model -> model.id == currentAddonId }
            generalAddon = filterAddonList[0]
            dataController = CustomizedPlanObserver(it)
        }
        // updateTitle dereferences itemHolder, so it runs only while the activity and fragment are
        // active.
        if  (ActivityUtils.isActivityAndFragmentActive(this.activity, this) ) {
            updateTitle()
        }
    }

    private fun updateTitle() {

        // Roaming counts as on only when a sub addon other than the "off" one is selected
        val subAddonId = dataController?.getSubAddonId(generalAddon?.id)
        val status = if  (subAddonId
                .isNullOrEmpty() ||
            subAddonId == roamingOffCode
        ) context.getString(R.string.onboarding_roaming_off)
        else context.getString(R.string.onboarding_roaming_on)
        // The on or off string fills the placeholder in the roaming title format string.
        itemHolder!!.titleView.text = context.getString(R.string.onboarding_roaming_title, status)

    }

    /**
     * Looks up the five country containers, the settings row and the title once per inflated view;
     * each country container wraps its own image and name views.
     */
    class ItemHolder(val root: View) {
        val countries: MutableList<CountryItem> = ArrayList()
        val settingsLayout: View
        val titleView: TextView

        init {
            countries.add(CountryItem(root.findViewById(R.id.roaming_country_1)))
            countries.add(CountryItem(root.findViewById(R.id.roaming_country_2)))
            countries.add(CountryItem(root.findViewById(R.id.roaming_country_3)))
            countries.add(CountryItem(root.findViewById(R.id.roaming_country_4)))
            countries.add(CountryItem(root.findViewById(R.id.roaming_country_5)))
            settingsLayout = root.findViewById<RelativeLayout>(R.id.onboarding_roaming_settings)
            titleView = root.findViewById<CustomTextView>(R.id.onboarding_roaming_title)
        }

    }

    class CountryItem(private val view: View) {
        val image: ImageView = view.findViewById<ImageView>(R.id.roaming_country_image)
        val name: TextView = view.findViewById<CustomTextView>(R.id.roaming_country_name)
    }

    /**
     * Passes the back press to the base class only when the host supplied a ControllerCallback;
     * otherwise it does nothing.
     */
    fun goBack() {
        if (this.subAddonListener != null) {
            super.onBackPressed()
        }
    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = OnboardingRoamingFragment::class.java.simpleName

        @JvmStatic
        fun trackPlusAdded(generalAddon: GeneralAddonModel?) {
            generalAddon?.let {
                val name = it.title
                val price = generalAddon.price
                price?.let {
                    val componentService =
                        AmApplication.getControllerService().controllers
                    componentService.analytics.trackEvent(
                        "plusAddedOnboarding",
                        "Onboarding",
                        "Plus Added",
                        name, price.value.times(100).toInt()
                    )
                }
            }
        }
    }
}
