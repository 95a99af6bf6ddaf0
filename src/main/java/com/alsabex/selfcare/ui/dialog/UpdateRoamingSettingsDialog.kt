/*
 * Shows the user's roaming add-on setting as a dialog-styled activity and offers three actions:
 * subscribe, open the roaming settings list, or open the system data roaming settings. onCreate
 * reads the shared RoamingDialogData, and loadAddonState turns it into a pending flag and a
 * subtitle, which decide the layout, colours, message text and click behaviour. When a change is
 * made in the roaming list, that list can run reloadRunnable, which reports the add-on price, asks
 * the account controller to refresh and sets finishRequested. The account listener then stores the
 * new data, reloads the state and closes the dialog. While an add-on is pending, subscribe and
 * open-list clicks only show an information dialog.
 */
package com.alsabex.selfcare.ui.dialog

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alsabex.api.model.account.GeneralAddonModel
import com.alsabex.api.model.account.SubscribeAction
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.model.CustomizeDataModel
import com.alsabex.selfcare.data.prefs.UserGuide
import com.alsabex.selfcare.ui.activity.RoamingSettingsListActivity
import com.alsabex.selfcare.ui.customization.CustomizedPlanObserver
import com.alsabex.selfcare.ui.customization.SubAddonDataController
import com.alsabex.selfcare.ui.dialog.base.BaseDialog
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher
import com.alsabex.selfcare.ui.dialog.action.callback.SubscribeActionCallback
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.GeneralUtils
import com.alsabex.selfcare.util.ViewUtils

class UpdateRoamingSettingsDialog : BaseDialog() {

    /**
     * If this is null, loadAddonState never sets addonModel or addonHelper, so the pending flag is
     * false and the subtitle is empty.
     */
    private var dialogData: RoamingDialogData? = null
    private lateinit var mItemHolder: ItemHolder
    private lateinit var mSettingAddonItemHolder: SettingAddonItemHolder
    private lateinit var handler: Handler
    /**
     * Set together with addonHelper by loadAddonState, only when dialogData exists, and rebuilt on
     * each successful account update.
     */
    private var addonModel: GeneralAddonModel? = null
    private var addonHelper: CustomizedPlanObserver? = null
    private var reloadRunnable: Runnable? = null
    /**
     * Only RefreshRunnable sets this. It makes the next successful account update close the dialog
     * after the new data is stored.
     */
    private var finishRequested = false

    private val internalEventListener = object : ScreenView.ScreenViewAdapter() {
        override fun showData(result: InternalOperationResult?, data: CustomizeDataModel?) {
            // A failed result or null data is ignored and finishRequested stays set, so the dialog
            // waits for a later successful update.
            if (result != null && result.isSuccess && data != null) {
                // Writes into the shared RoamingDialogData so loadAddonState derives its state
                // from the refreshed model.
                dialogData?.data = data
                loadAddonState()
                if (finishRequested) {
                    this@UpdateRoamingSettingsDialog.finish()
                }
            }
        }
    }

    override fun getContentLayoutId() = R.layout.cc_dialog_update_roaming_settings

    override fun getDialogTitle(): String {
        // Falls back to the string resource when there is no launcher data or the data has no
        // title.
        return if (dialogData != null && dialogData!!.title != null) {
            dialogData!!.title!!
        } else getString(R.string.whatsapp_update_roaming_title)
    }

    override fun isCancelable(): Boolean {
        // Cancelling is off, so the dialog closes only through its own actions.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
        // State comes from the static instance that RoamingDialogData.show stores just before
        // starting this activity. If the dialog starts any other way, dialogData may be null and
        // the default title and empty state are used.
        dialogData = RoamingDialogData.instance
        val rootView = findViewById<View>(android.R.id.content)
        mItemHolder = ItemHolder(rootView)
        mSettingAddonItemHolder = SettingAddonItemHolder(mItemHolder.roamingContainer)
        mSettingAddonItemHolder.newBadge.visibility = View.GONE
        mSettingAddonItemHolder.plusGroupLayout.visibility = View.VISIBLE
        mSettingAddonItemHolder.shortDescription.visibility = View.GONE
        // The window is 90% of the screen width, for example 972 px on a 1080 px screen; its
        // height wraps the content.
        val screenWidth = ViewUtils.getScreenWidth(this) * 90 / 100
        window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The returned pair is read once here. Later reloads update UserGuide and the fields but
        // not the views or listeners built below.
        val p = loadAddonState()
        val addonPending = p.first
        val addonSubtitle = p.second

        val params = mSettingAddonItemHolder.topLayout.layoutParams as RelativeLayout.LayoutParams
        // A pending add-on needs room for the red notice, so the container gets a fixed 80 dp
        // height, which is 160 px at density 2.0.
        if (addonPending) {
            val layoutParams = mItemHolder.roamingContainer.layoutParams
            layoutParams.height = (80 * Resources.getSystem().displayMetrics.density).toInt()
            mItemHolder.roamingContainer.layoutParams = layoutParams

            params.setMargins(
                params.leftMargin,
                (8 * Resources.getSystem().displayMetrics.density).toInt(),
                params.rightMargin,
                params.bottomMargin
            )

            val descriptionParams = mSettingAddonItemHolder.activeDescription.layoutParams
            // The notice is limited to 120 dp wide and two lines so it fits inside the fixed
            // container height.
            descriptionParams.width = (120 * Resources.getSystem().displayMetrics.density).toInt()
            mSettingAddonItemHolder.activeDescription.layoutParams = descriptionParams
            mSettingAddonItemHolder.activeDescription.maxLines = 2
        } else {
            // With no notice shown, the top layout is centred vertically in the container.
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        }
        // The params object is assigned back so the margin or rule change is applied.
        mSettingAddonItemHolder.topLayout.layoutParams = params

        mSettingAddonItemHolder.activePlusTitle.text = addonSubtitle
        // The subtitle is grey while the add-on is pending and blue otherwise.
        mSettingAddonItemHolder.activePlusTitle.setTextColor(if (addonPending) resources.getColor(R.color.shadow_color) else resources.getColor(R.color.blue))
        mSettingAddonItemHolder.activeDescription.visibility = if (addonPending) View.VISIBLE else View.GONE
        mSettingAddonItemHolder.activeDescription.setText(R.string.sub_addon_activation_pending)
        mSettingAddonItemHolder.activeDescription.setTextColor(resources.getColor(R.color.red))

        // The text is chosen case-insensitively. "OFF" picks the off text, a subtitle containing
        // "data" (for example "Data + Voice") picks the data text, and anything else, including an
        // empty subtitle, picks the voice/SMS text.
        val dialogMessage = if (addonSubtitle.equals("off", true)) {
            getString(R.string.whatsapp_update_roaming_text_off)
        } else if (addonSubtitle.contains("data", true)) {
            getString(R.string.whatsapp_update_roaming_text_data_voice_sms)
        } else {
            getString(R.string.whatsapp_update_roaming_text_voice_sms)
        }

        // on click open roaming setting screen
        mSettingAddonItemHolder.root.setOnClickListener(RoamingClickListener(addonPending))
        mItemHolder.descriptionText.text = dialogMessage
        mItemHolder.actionButton.setOnClickListener(DataRoamingSettingsClickListener())
        mItemHolder.confirmButton.setOnClickListener(SubscribeClickListener(addonPending))

        // Only used once the roaming list is opened, where it is handed to SubAddonDataController.
        reloadRunnable = RefreshRunnable()
    }

    override fun onStart() {
        super.onStart()
        // The listener stays registered until onDestroy: the refresh started after a roaming
        // change may be answered while the roaming list still covers (stops) this dialog.
        AmApplication.getControllerService().internalSender.sessionService.addAccountListener(internalEventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener added in onStart, so a late account update cannot reach a
        // destroyed dialog.
        AmApplication.getControllerService().internalSender.sessionService.removeAccountListener(internalEventListener)
    }

    /**
     * Returns the pending flag and the subtitle. With no dialog data it returns (false, "").
     */
    private fun loadAddonState(): Pair<Boolean, String> {
        if (dialogData != null) {
            addonModel = GeneralUtils.getPlanAddon(dialogData!!.data)
            addonHelper = CustomizedPlanObserver(dialogData!!.data)
        }

        // A missing helper or add-on id falls back to not pending and an empty subtitle.
        val addonPending = addonHelper?.hasPendingSubAddon(addonModel?.id) ?: false
        val addonSubtitle = addonHelper?.getSubAddonSubtitle(addonModel?.id) ?: ""

        // The derived label and pending flag are stored through UserGuide on every load, including
        // reloads caused by account updates.
        val guide = UserGuide(this)
        guide.setRoamingSettingLabel(addonSubtitle)
        guide.setRoamingSettingActivePending(addonPending)

        return Pair(addonPending, addonSubtitle)
    }


    /**
     * Steps run in order: report the price, request a refresh, then set the flag. Closing
     * therefore depends on an account update delivered after this method sets the flag.
     */
    private inner class RefreshRunnable: Runnable {
        override fun run() {
            trackAddonActivation(addonModel)
            AmApplication.getInstance().applicationController.controllers.accountController.refresh()
            finishRequested = true
        }
    }

    /**
     * addonPending is captured when onCreate runs, so later account reloads do not change the
     * behaviour of these listeners.
     */
    private inner class SubscribeClickListener(private val addonPending: Boolean) : View.OnClickListener {
        override fun onClick(v: View?) {
            confirmOrRun(addonPending, SubscribeRunnable())
        }

        inner class SubscribeRunnable : Runnable {
            override fun run() {
                // The sub add-on id comes from the helper for the plan add-on. It can be null when
                // no data was loaded.
                val addonId = addonHelper?.getSubAddonId(addonModel?.id)
                val callback = SubscribeActionCallback(SubscribeAction.subscribe, addonId)
                callback.perform()
                // The dialog closes right after perform is called and does not wait for the
                // subscription result.
                finish()
            }
        }
    }

    private inner class RoamingClickListener(private val addonPending: Boolean) : View.OnClickListener {
        override fun onClick(v: View?) {
            confirmOrRun(addonPending, OpenRoamingSettingsRunnable())
        }

        inner class OpenRoamingSettingsRunnable : Runnable {
            override fun run() {
                // Does nothing if the activity is finishing or gone, or if there is no launcher
                // data to build the controller from.
                if (ActivityUtils.isActivityFinishedOrNull(this@UpdateRoamingSettingsDialog) || dialogData == null) {
                    return
                }

                RoamingSettingsListActivity
                        .RoamingLauncher().apply {
                            // The controller receives the current add-on model, the helper and
                            // reloadRunnable, so the list can start the refresh-and-close
                            // sequence.
                            controller = SubAddonDataController(null, addonModel, addonHelper, reloadRunnable)
                        }
                        .show(this@UpdateRoamingSettingsDialog)
            }
        }
    }

    /**
     * When nothing is pending, the action runs at once. When something is pending, only an
     * information dialog is shown, and its positive button runs NoOpRunnable, so the action never
     * runs.
     */
    private fun confirmOrRun(addonPending: Boolean, action: Runnable) {
        if (!addonPending) {
            action.run()
            return
        }
        //show a dialog that informs the user that its sub plus addon has a pending state
        DialogHelper.createConfirmDialog(this,
                getString(R.string.roaming_processing_request_title),
                getString(R.string.roaming_processing_request_body),
                NoOpRunnable,
                null,
                getString(R.string.roaming_processing_request_positive_button),
                null).show()
    }

    private inner class DataRoamingSettingsClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Opens the system data roaming screen. This dialog stays open underneath.
            startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
        }
    }

    fun interface Callback2 {
        fun onComplete()
    }

    class RoamingDialogData : BaseDialogLauncher() {
        var data: CustomizeDataModel? = null

        override fun show(context: Context) {
            // Stores this launcher in the static slot before starting the activity; each call
            // replaces the previous one. The private setter leaves show as the only writer.
            instance = this
            val i = Intent(context, UpdateRoamingSettingsDialog::class.java)
            // NEW_TASK is needed because show may receive a non-activity Context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        }

        companion object {
            var instance: RoamingDialogData? = null
                private set
        }
    }

    /**
     * Looks up the add-on row views inside the roaming container, not in the whole content view.
     */
    private class SettingAddonItemHolder(val root: View) {

        val topLayout: RelativeLayout = root.findViewById<RelativeLayout>(R.id.top_layout)
        val newBadge: TextView = root.findViewById<CustomTextView>(R.id.addon_new_badge)
        val shortDescription: TextView = root.findViewById<CustomTextView>(R.id.addon_short_description)
        val plusGroupLayout: View = root.findViewById<RelativeLayout>(R.id.plus_group_layout)
        val activePlusTitle: TextView = root.findViewById<CustomTextView>(R.id.active_plus_title)
        val activeDescription: TextView = root.findViewById<CustomTextView>(R.id.active_description)
        private val detailsLayout: View = root.findViewById<LinearLayout>(R.id.addon_detals_layout)
        private val descriptionLayout: View = root.findViewById<LinearLayout>(R.id.description_layout)

    }

    /**
     * This is a class holding the views for the Whatsapp update dialog
     */
    private class ItemHolder(rootView: View) {
        private val root: View = rootView
        /**
         * All four views come from the activity content root, so they must exist in the dialog's
         * content layout.
         */
        val roamingContainer: View = rootView.findViewById<View>(R.id.cc_dialog_update_roaming_settings_roaming)
        val descriptionText: TextView = rootView.findViewById<CustomTextView>(R.id.cc_dialog_update_roaming_settings_text)
        val actionButton: TextView = rootView.findViewById<CustomTextView>(R.id.cc_dialog_update_roaming_settings_button)
        val confirmButton: TextView = rootView.findViewById<CustomTextView>(R.id.cc_dialog_update_roaming_settings_confirm_button)

    }

    /**
     * Used as the information dialog's positive action, so that button only dismisses it.
     */
    private object NoOpRunnable : Runnable {
        override fun run() {

        }
    }

    companion object {
        private val TAG = UpdateRoamingSettingsDialog::class.java.simpleName

        /**
         * Sends an analytics event only when the model and its price value are both non-null. A
         * model without a price sends nothing.
         */
        private fun trackAddonActivation(addonModel: GeneralAddonModel?) {
            if(addonModel != null) {
                val addonTitle = addonModel.title
                val addonId = addonModel.id
                val addonPrice = addonModel.price?.value
                addonPrice?.let {
                    AmApplication.getInstance().applicationController.controllers.analytics.onItemPriced(addonTitle, addonId, it)
                }
            }
        }
    }
}
