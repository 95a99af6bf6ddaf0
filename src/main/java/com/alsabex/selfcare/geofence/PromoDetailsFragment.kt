/*
 * Shows one promotion's details and lets the user redeem its code or open the nearest branch on a
 * map. onViewCreated registers an inner listener with the session service and then calls refresh,
 * which hands the id from the arguments to the account controller. The listener's showData fills
 * the inflated view and wires the buttons. The unlock button calls redeemPromo, whose outcome is
 * handled in hideLoading, while the branch button reads the location and calls recordCoordinates,
 * whose outcome is handled in showOptions. All view lookups go through mPromoDetailsView, and
 * promoId and progressDialog are fields shared by the fragment and its listener.
 */
package com.alsabex.selfcare.geofence

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.alsabex.api.http.api.promolocation.PromoLocationNearbyBranchesModel
import com.alsabex.api.model.promo.PromoDialog
import com.alsabex.api.util.FragmentStateChecker
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.core.controller.location.LocationProvider
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.ui.widget.PasscodeInputView
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.GeneralUtils
import com.alsabex.selfcare.util.PicassoHolder
import com.alsabex.selfcare.util.ViewUtils
import com.squareup.picasso.Callback
import kotlin.properties.Delegates
import org.apache.commons.httpclient.URIException

/**
 * Promotion details
 *
 */
class PromoDetailsFragment : BaseFragment(), BaseFragment.BaseFragmentListener {

    /**
     * One instance is kept so that the object added in onViewCreated is the same one removed in
     * onDestroyView.
     */
    private val screenListener = PromoDetailsListener()
    // Reference to the root view of this Fragment
    lateinit var mPromoDetailsView: View
    /**
     * Stays null until the first successful showData, which sets it from model.promoId. It is then
     * used for loadingMessage, the map label and the analytics event.
     */
    private var promoId: String? = null
    /**
     * Non-null only between setLoading(true) and setLoading(false).
     */
    private var progressDialog: ProgressDialog? = null

    companion object {
        val TAG: String = PromoDetailsFragment::class.java.simpleName
        var ARG_PROMO_ID = "promo_id"

        /**
         * Computed once when the companion is initialised. A URIException is printed and a null
         * target URI is tolerated, and both cases fall back to "". The banner URL is this string
         * followed directly by imageId, with no separator added. An empty value makes the banner
         * show only its placeholder.
         */
        val IMAGE_BASE_URL: String =
                try {
                    AmApplication.getInstance()
                            .apiBuilder
                            .withBasePath()
                            .setRelativeUrl(true, "/res/account/resource/")
                            .targetUri
                } catch (e: URIException) {
                    e.printStackTrace()
                    null
                }?.escapedURI ?: ""

        /**
         * The id is stored in the arguments so it survives recreation; refresh reads it
         * from there.
         */
        fun newInstance(promoId: String): PromoDetailsFragment {
            val fragment = PromoDetailsFragment()
            val bundle = Bundle()
            bundle.putString(ARG_PROMO_ID, promoId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getFragmentTag(): String =
        TAG

    /**
     * Returns the progress_loading string while promoId is null or "", and otherwise returns the
     * id itself. For example, after showData sets promoId to "42", this yields "42".
     */
    val loadingMessage: String
        get() = if (promoId.isNullOrEmpty()) getString(R.string.progress_loading) else promoId?: ""

    override fun getTitle(): String =
        "Promo Details"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mPromoDetailsView = inflater.inflate(R.layout.fragment_promodetails, container, false)
        // The inflated layout is kept in mPromoDetailsView before it is wrapped, and every
        // findViewById in this class searches that view rather than the returned one.
        return createContentView(inflater, mPromoDetailsView, container, true, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Add listener
        AmApplication.getControllerService().internalSender.sessionService.addAccountListener(screenListener)
        // The listener is added first, so it is already registered when refresh issues the
        // request.
        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Remove listener
        AmApplication.getControllerService().internalSender.sessionService.removeAccountListener(screenListener)
    }

    override fun refresh() {
        // The id is read from the arguments, not from promoId, because that field is still null
        // until showData succeeds. If the arguments are missing, null is passed.
        AmApplication.getInstance().applicationController.controllers.accountController.showSubtitle(arguments?.getString(ARG_PROMO_ID))
    }

    /**
     * Passing true builds a new progress dialog and disables the nearest-location container, so a
     * second branch lookup cannot start while one is pending. Passing false dismisses and clears
     * the dialog, if any, and re-enables the container. Calling it with false when no dialog
     * exists only re-enables the container.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            progressDialog = DialogHelper.loadingProgress(activity)
            progressDialog?.show()

            mPromoDetailsView.findViewById<LinearLayout>(R.id.fragment_promodetails_nearest_location_container)
                ?.let { it.isEnabled = false }
        } else {
            progressDialog?.let {
                it.dismiss()
                progressDialog = null
            }

            mPromoDetailsView.findViewById<LinearLayout>(R.id.fragment_promodetails_nearest_location_container)
                ?.let { it.isEnabled = true }
        }
    }

    /**
     * This class is inner so its callbacks can reach the fragment's view, promoId, setLoading and
     * context.
     */
    private inner class PromoDetailsListener : ScreenView.ScreenViewAdapter() {
        /**
         * The handler runs on every assignment, including an assignment of the same value. True
         * shows the code and nearest-location containers and hides the redeemed one, and false
         * does the reverse. The initial false does not run the handler, so the layout's own
         * visibilities hold until the first assignment.
         */
        private var isPromoAvailable: Boolean by Delegates.observable(false) { _, _, new ->
            if (new) {
                mPromoDetailsView.findViewById<LinearLayout>(R.id.fragment_promodetails_redeemed_container)
                    ?.let { it.visibility = View.GONE }

                mPromoDetailsView.findViewById<LinearLayout>(R.id.fragment_promodetails_code_container)
                    ?.let { it.visibility = View.VISIBLE }

                mPromoDetailsView.findViewById<LinearLayout>(R.id.fragment_promodetails_nearest_location_container)
                    ?.let { it.visibility = View.VISIBLE }

            } else {

                mPromoDetailsView.findViewById<LinearLayout>(R.id.fragment_promodetails_redeemed_container)
                    ?.let { it.visibility = View.VISIBLE }

                mPromoDetailsView.findViewById<LinearLayout>(R.id.fragment_promodetails_code_container)
                    ?.let { it.visibility = View.GONE }

                mPromoDetailsView.findViewById<LinearLayout>(R.id.fragment_promodetails_nearest_location_container)
                    ?.let { it.visibility = View.GONE }
            }
        }

        /**
         * A null result does nothing, a failed result goes to showError, and a successful result
         * with null data does nothing.
         */
        override fun showData(result: InternalOperationResult?, data: PromoDialog?) {
            result?.apply {
                if (isSuccess) {
                    data?.let { model ->
                        promoId = model.promoId.toString()

                        // Content is shown before the fields are filled, and the banner callbacks
                        // call showContent again.
                        showContent()

                        // Set promo availability
                        isPromoAvailable = model.redeemCode == null

                        // Set promo title
                        mPromoDetailsView.findViewById<CustomTextView>(R.id.fragment_promodetails_title)
                            ?.let { it.text = model.title }


                        // Set promo description
                        mPromoDetailsView.findViewById<CustomTextView>(R.id.fragment_promodetails_body)
                            ?.let { it.text = model.message }

                        // Set promo count of redeemable code
                        mPromoDetailsView.findViewById<PasscodeInputView>(R.id.fragment_promodetails_code_field)
                            ?.let { it.setCount(model.codeLength) }

                        // Set redeem header
                        (if (model.instruction.isNullOrEmpty()) getString(R.string.promo_details_screen_secret_code) else model.instruction)
                            .let {
                                mPromoDetailsView.findViewById<CustomTextView>(R.id.fragment_promodetails_code_header)
                                    ?.let { v -> v.text = it }
                            }

                        isPromoAvailable = model.redeemCode == null

                        // The redeemed message is replaced only when it is non-empty, so otherwise
                        // the layout's text remains.
                        if (!model.redeemedMessage.isNullOrEmpty()) {
                            mPromoDetailsView.findViewById<CustomTextView>(R.id.fragment_promodetails_redeemed_message)
                                ?.let { it.text = model.redeemedMessage }
                        }

                        // Set promo banner image
                        (if (TextUtils.isEmpty(model.imageId) || TextUtils.isEmpty(IMAGE_BASE_URL))
                            null else "${IMAGE_BASE_URL}${model.imageId}")
                            .let { imageUrl ->
                                PicassoHolder.getPicasso()
                                    .load(imageUrl)
                                    .placeholder(R.drawable.ic_promo_banner_default)
                                    .into(mPromoDetailsView.findViewById<ImageView>(R.id.fragment_promodetails_banner_imageview),
                                        object: Callback {
                                            // The content is shown whether the image loads or
                                            // fails, so the page does not depend on the banner
                                            // result.
                                            override fun onSuccess() {
                                                showContent()
                                            }
                                            override fun onError() {
                                                showContent()
                                            }
                                        })
                            }

                        // Set nearest location button
                        mPromoDetailsView.findViewById<LinearLayout>(R.id.fragment_promodetails_nearest_location_container)
                            ?.let {
                                // Because showData sets this listener each time it runs, a later
                                // result replaces the earlier click handler and its captured
                                // model.
                                it.setOnClickListener {
                                    // Only the GPS provider is checked. When it is off, the
                                    // dialog's runnable opens the system location settings instead
                                    // of looking up a branch.
                                    if (!isLocationEnabled(context!!)) {
                                        // Show dialog asking the user to enable location
                                        DialogHelper.createLocationPermissionDialog(context, R.string.promo_details_nearest_branch_header, Runnable {
                                            activity?.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                        }).show()
                                    } else {
                                        // The model's providerId is what requestNearestBranch
                                        // forwards as branchId to recordCoordinates.
                                        requestNearestBranch(model.providerId)
                                    }
                                }
                            }

                        // Set unlock button
                        mPromoDetailsView.findViewById<CustomTextView>(R.id.fragment_promodetails_unlock_button)
                            ?.let {
                                it.setOnClickListener(View.OnClickListener {
                                    // The button is disabled on tap and re-enabled only in
                                    // hideLoading, which stops a second redeem from being sent
                                    // while the first is pending. The passcode sent is null if the
                                    // code field is absent.
                                    mPromoDetailsView.findViewById<CustomTextView>(R.id.fragment_promodetails_unlock_button).isEnabled = false

                                    AmApplication.getInstance().applicationController.controllers.accountController.redeemPromo(
                                        model.promoId.toString(),
                                        mPromoDetailsView.findViewById<PasscodeInputView>(R.id.fragment_promodetails_code_field)?.let { v -> v.inputPasscodeValue })
                                })
                            }
                    }
                } else {
                    showError(result)
                }
            }
        }

        /**
         * Loading always ends first, whatever the result. On success, only the first branch in the
         * list is opened on the map, labelled with promoId. An empty or null list shows a notice,
         * but only while the fragment is active. On failure, the exception's error code is shown.
         */
        override fun showOptions(result: InternalOperationResult?, data: List<PromoLocationNearbyBranchesModel>?) {
            // Stop loading
            setLoading(false)

            result?.apply {
                if (isSuccess) {
                    if (data != null && data.size > 0) {
                        GeneralUtils.openMapLocation(context, promoId, data[0].name, data[0].latitude, data[0].longitude)
                    } else {
                        if (FragmentStateChecker.isFragmentActive(activity, this@PromoDetailsFragment))
                            DialogHelper.createSimpleDialog(context, getString(R.string.promo_details_nearest_branch_header), getString(R.string.promo_details_nearest_branch_message)).show()
                    }
                } else {
                    val ex = result.exception
                    showError(ex.errorCode, ex)
                }
            }
        }

        /**
         * The unlock button is re-enabled before the result is checked, and the keyboard is hidden
         * only while the fragment is active.
         */
        override fun hideLoading(result: InternalOperationResult?) {
            mPromoDetailsView.findViewById<CustomTextView>(R.id.fragment_promodetails_unlock_button).isEnabled = true
            if (FragmentStateChecker.isFragmentActive(activity, this@PromoDetailsFragment))
                ViewUtils.hideKeyboard(view)

            result?.apply {
                if (isSuccess) {
                    AmApplication.getInstance().applicationController.controllers.analytics.trackEvent(
                        "promoRedeemed",
                        "Promo",
                        "Promo Redeemed",
                        promoId,
                        0
                    )
                    // Setting this to false swaps the screen to the redeemed container and hides
                    // the code and branch sections.
                    isPromoAvailable = false
                    if (FragmentStateChecker.isFragmentActive(activity, this@PromoDetailsFragment))
                        DialogHelper.createSimpleDialog(context, getString(R.string.promo_details_redeem_success_dialog_title), getString(R.string.promo_details_redeem_success_dialog_message)).show()
                } else {
                    // A failed redeem clears the typed code so the user can enter it again.
                    mPromoDetailsView.findViewById<PasscodeInputView>(R.id.fragment_promodetails_code_field).clearInput()
                    val ex = result.exception
                    showError(ex.errorCode, ex)
                }
            }
        }

        /**
         * A null location is ignored and no loader appears. Otherwise the progress dialog is shown
         * before the coordinates and branchId are sent, and setLoading(false) in showOptions is
         * what closes it.
         */
        private fun requestNearestBranch(branchId: Int) {
            LocationProvider().requestLocation(context, object : LocationProvider.Callback {
                override fun onLocation(result: LocationProvider.LocationResult?) {
                    result?.let { location ->
                        // Show progress loading
                        setLoading(true)

                        AmApplication.getInstance().applicationController.controllers.accountController.recordCoordinates(
                            location.coordinates.latitude, location.coordinates.longitude, branchId)
                    }
                }
            })
        }

        /**
         * Only GPS_PROVIDER counts, so a device with just network location enabled is reported as
         * disabled.
         */
        private fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }
}
