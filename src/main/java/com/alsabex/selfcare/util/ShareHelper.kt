/*
 * Shows a chooser of sharing apps and, once the user picks one, sends a referral, a plain message
 * or article text to that app, logging analytics events along the way. Each public share method
 * returns early for a null or finishing activity, builds a list of package names that includes the
 * device's SMS app from getSmsPackage, and hands it to ShareTargetChooser with a
 * DialogHelper.SelectionListener. The listener casts the picked item to ShareTarget and branches
 * on its packageName: two packages go through ShareFragment.share or shareSecondary with a
 * ShareOutcomeCallback, and the rest get an explicit ACTION_SEND text intent or, for articles, a
 * clipboard copy. trackReferralShared picks the analytics names by whether the fragment is a
 * ReferralFragment.
 */
package com.alsabex.selfcare.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import android.text.TextUtils
import android.widget.Toast
import com.alsabex.api.model.account.ReferralDataModel
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.settings.ServerSettings
import com.alsabex.selfcare.social.ShareOutcomeCallback
import com.alsabex.selfcare.social.ShareTarget
import com.alsabex.selfcare.social.ShareTargetChooser
import com.alsabex.selfcare.ui.fragment.ShareFragment
import com.alsabex.selfcare.ui.onboarding.ReferralFragment

/**
 * Holds no state of its own: every call builds its own chooser, target list and listener, so
 * nothing carries over between shares.
 */
object ShareHelper {


    /**
     * Offers four targets and, for the chosen one, assembles link, image and text from
     * shareDetails, ServerSettings and string resources.
     */
    fun shareReferral(activity: Activity?, socialBaseFragment: ShareFragment, shareDetails: ReferralDataModel.ShareDetails) {

        // Returning here keeps the chooser from being shown on an activity that is gone or
        // closing.
        if (activity == null || activity.isFinishing) {
            return
        }
        val shareTargetChooser = ShareTargetChooser(activity)
        val targetList = ArrayList<String>()
        targetList.add("com.facebook.katana")
        // The SMS entry is resolved per device at call time, so the list order is fixed but this
        // one package name varies.
        targetList.add(getSmsPackage(activity.applicationContext))
        targetList.add("com.whatsapp")
        targetList.add("com.twitter.android")

        // Empty values fall back to the server-provided URL and the app link
        var customUrl = ""
        var customImageUrl = ""
        // Selects which string resource becomes imageUrl in the listener; while false, every
        // branch uses circles_webpage_url and the com.twitter.android branch sends no image.
        var useDownloadLink = false

        val selectionListener = object : DialogHelper.SelectionListener {
            override fun onSelected(item: Any?) {
                // A null selection ends the callback without tracking or sharing anything.
                if (item == null) {
                    return
                }
                // Resolved before branching because three branches use it: as the image for
                // com.facebook.katana, as the optional second image for com.twitter.android, and
                // as the link appended to the text for the rest.
                val imageUrl: String = if (useDownloadLink) {
                    activity.getString(R.string.circles_download_url)
                } else {
                    activity.getString(R.string.circles_webpage_url)
                }
                // The listener relies on the chooser passing ShareTarget items; any other type
                // makes this cast throw ClassCastException.
                val target = item as ShareTarget
                when (target.packageName) {
                    "com.facebook.katana" -> {
                        // The "pressed" event is logged before sharing and the "done" event only
                        // when the callback reports success, so the difference between the two
                        // counts shares that did not complete.
                        trackReferralShared(socialBaseFragment, "Facebook share pressed")
                        // Supplies socialReferralImageUrl, which becomes the shared link whenever
                        // customUrl is empty.
                        val serverSettings = ServerSettings(activity)
                        val url = if (customUrl.isNotEmpty()) {
                            customUrl
                        } else {
                            serverSettings.socialReferralImageUrl
                        }
                        val title = shareDetails.facebookTitle
                        val description = shareDetails.facebookDescription
                        val shareOutcomeCallback = object : ShareOutcomeCallback {
                            override fun onShared(success: Boolean) {
                                if (success) {
                                    trackReferralShared(
                                        socialBaseFragment,
                                        "Facebook share done"
                                    )
                                }
                            }
                        }
                        // customImageUrl replaces the resource URL only when it is non-empty.
                        val finalImageUrl: String
                        if (customImageUrl.isNotEmpty()) {
                            finalImageUrl = customImageUrl
                        } else {
                            finalImageUrl = imageUrl
                        }
                        // The fragment is both the receiver and the first argument; title and
                        // description come from the facebook fields of shareDetails.
                        socialBaseFragment.share(socialBaseFragment, title, finalImageUrl, description, url, shareOutcomeCallback)
                    }
                    "com.twitter.android" -> {
                        trackReferralShared(socialBaseFragment, "Twitter share pressed")
                        val serverSettings = ServerSettings(activity)
                        val url = if (customUrl.isNotEmpty()) {
                            customUrl
                        } else {
                            serverSettings.socialReferralImageUrl
                        }
                        // Uses normalDescription, the same text the intent branch sends, and the
                        // call below passes an empty title.
                        val description = shareDetails.normalDescription
                        val shareOutcomeCallback = object : ShareOutcomeCallback {
                            override fun onShared(success: Boolean) {
                                if (success) {
                                    trackReferralShared(
                                        socialBaseFragment,
                                        "Twitter share done"
                                    )
                                }
                            }
                        }
                        // Stays empty unless useDownloadLink is set, so by default no image goes
                        // with this share.
                        var secondImageUrl = ""
                        if (useDownloadLink) {
                            secondImageUrl = imageUrl
                        }
                        socialBaseFragment.shareSecondary(socialBaseFragment, "", secondImageUrl, description, url, shareOutcomeCallback)
                    }
                    else -> {
                        // Any package containing com.whatsapp is labelled WhatsApp; every other
                        // package reaching this branch, including the one from getSmsPackage, is
                        // labelled SMS.
                        val eventLabel = if (target.packageName.contains("com.whatsapp")) "WhatsApp share pressed" else "SMS share pressed"
                        trackReferralShared(socialBaseFragment, eventLabel)
                        // Example: a normalDescription of "Join me" becomes "Join me <imageUrl>",
                        // with one space before the resolved URL.
                        val message = shareDetails.normalDescription + " " + imageUrl
                        val newIntent: Intent = Intent(Intent.ACTION_SEND)
                        // An explicit component sends the intent straight to the chosen activity,
                        // with no system chooser; if that activity cannot be started,
                        // startActivity throws.
                        newIntent.setClassName(target.packageName, target.activityName)
                        newIntent.type = "text/plain"
                        newIntent.putExtra(Intent.EXTRA_TEXT, message)
                        activity.startActivity(newIntent)
                    }
                }
            }
        }
        // Nothing in the listener runs until the user picks an item from the chooser shown here.
        shareTargetChooser.show(targetList, selectionListener)
    }

    /**
     * Same four targets and tracking as shareReferral, but the caller's single message fills every
     * text slot and no server setting is read.
     */
    fun shareMessage(activity: Activity?, socialBaseFragment: ShareFragment, message: String) {

        if (activity == null || activity.isFinishing) {
            return
        }
        val shareTargetChooser = ShareTargetChooser(activity)
        val targetList = ArrayList<String>()
        targetList.add("com.facebook.katana")
        targetList.add(getSmsPackage(activity.applicationContext))
        targetList.add("com.whatsapp")
        targetList.add("com.twitter.android")

        val selectionListener = object : DialogHelper.SelectionListener {
            override fun onSelected(item: Any?) {
                if (item == null) {
                    return
                }
                // Only the com.facebook.katana branch uses this URL, as the image.
                val imageUrl: String = activity.getString(R.string.circles_webpage_url)
                val target = item as ShareTarget
                when (target.packageName) {
                    "com.facebook.katana" -> {
                        trackReferralShared(socialBaseFragment, "Facebook share pressed")
                        val shareOutcomeCallback = object : ShareOutcomeCallback {
                            override fun onShared(success: Boolean) {
                                if (success) {
                                    trackReferralShared(
                                            socialBaseFragment,
                                            "Facebook share done"
                                    )
                                }
                            }
                        }
                        // The message serves as both title and description, and the link argument
                        // is empty.
                        socialBaseFragment.share(socialBaseFragment, message, imageUrl, message, "", shareOutcomeCallback)
                    }
                    "com.twitter.android" -> {
                        trackReferralShared(socialBaseFragment, "Twitter share pressed")
                        val shareOutcomeCallback = object : ShareOutcomeCallback {
                            override fun onShared(success: Boolean) {
                                if (success) {
                                    trackReferralShared(
                                            socialBaseFragment,
                                            "Twitter share done"
                                    )
                                }
                            }
                        }
                        // No title, image or link: only the message reaches shareSecondary.
                        socialBaseFragment.shareSecondary(socialBaseFragment, "", "", message, "", shareOutcomeCallback)
                    }
                    else -> {
                        val eventLabel = if (target.packageName.contains("com.whatsapp")) "WhatsApp share pressed" else "SMS share pressed"
                        trackReferralShared(socialBaseFragment, eventLabel)
                        val newIntent: Intent = Intent(Intent.ACTION_SEND)
                        newIntent.setClassName(target.packageName, target.activityName)
                        newIntent.type = "text/plain"
                        // Unlike shareReferral, the text goes out as given, with no URL appended.
                        newIntent.putExtra(Intent.EXTRA_TEXT, message)
                        activity.startActivity(newIntent)
                    }
                }
            }
        }
        shareTargetChooser.show(targetList, selectionListener)
    }

    /**
     * Builds one text from three formatted string resources with single code points between them,
     * the user's full name and the download URL, then offers messaging targets plus a copy option.
     */
    fun shareArticle(activity: Activity?, bottomSheetTitle: String?, title: String?, url: String?, imageUrl: String?) {
        val sb = StringBuilder()
        // The UserPreferences singleton supplies the name that the second placeholder resource
        // formats in.
        val userPreferences = UserPreferences.getInstance()
        val currentUserName = userPreferences.fullName
        // A null imageUrl becomes an empty format argument, while title and url are passed to the
        // format as they are.
        val message = sb.append(activity?.getString(R.string.ncl_share_event_article_placeholder_body1, title, url, imageUrl ?: ""))
                .append(String(Character.toChars(0x1F44D)))
                .append(String(Character.toChars(0x1F525)))
                .append(activity?.getString(R.string.ncl_share_event_article_placeholder_body2, currentUserName))
                .append(String(Character.toChars(0x1F44E)))
                .append(String(Character.toChars(0x1F494)))
                .append(activity?.getString(R.string.ncl_share_event_article_placeholder_body3))
                .append(activity?.getString(R.string.ncl_share_event_article_placeholder))
                .append(activity?.getString(R.string.circles_download_url))
                .toString()

        // Past this check, every activity call below works on a live, non-null reference.
        if (activity == null || activity.isFinishing) {
            return
        }
        val shareTargetChooser = ShareTargetChooser(activity)
        val targetList = ArrayList<String>()
        targetList.add("com.whatsapp")
        targetList.add("com.facebook.orca")
        targetList.add("com.facebook.mlite")
        targetList.add("org.telegram.messenger")
        targetList.add(getSmsPackage(activity.applicationContext))
        // Pseudo target that copies the text instead of launching an app
        targetList.add("copy.text")

        // Unlike the other two share methods, this listener logs no analytics events.
        val selectionListener = object : DialogHelper.SelectionListener {
            override fun onSelected(item: Any?) {
                if (item == null) {
                    return
                }
                val target = item as ShareTarget
                when (target.packageName) {
                    "copy.text" -> {
                        // The clip label comes from a string resource, and the copied text is the
                        // whole composed message.
                        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                        val clip = android.content.ClipData.newPlainText(activity.getString(R.string.ncl_event_article_invite), message)
                        clipboard.primaryClip = clip
                        Toast.makeText(activity, activity.getString(R.string.text_copied), Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // Every target other than copy.text, including the SMS package, gets the
                        // same plain-text ACTION_SEND intent.
                        val newIntent: Intent = Intent(Intent.ACTION_SEND)
                        newIntent.setClassName(target.packageName, target.activityName)
                        newIntent.type = "text/plain"
                        newIntent.putExtra(Intent.EXTRA_TEXT, message)
                        activity.startActivity(newIntent)
                    }
                }
            }
        }
        // Passes the caller's bottomSheetTitle to the chooser, and that value may be null.
        shareTargetChooser.showWithTitle(targetList, selectionListener, bottomSheetTitle)
    }

    /**
     * Checks run in order: the manufacturer and model special case first; then, on KitKat and
     * newer, the system default SMS app; then the fixed fallback package when the API level is
     * lower or the lookup returns null.
     */
    private fun getSmsPackage(context: Context): String {
        if (ShareHelper.isSonyEricssonDevice()) {
            return "com.sonyericsson.conversations"
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val defaultSmsPackage: String? = Telephony.Sms.getDefaultSmsPackage(context)
            if (defaultSmsPackage != null) {
                return defaultSmsPackage
            }
        }
        return "com.android.mms"
    }

    private fun isSonyEricssonDevice(): Boolean {
        val phoneManufacturer = Build.MANUFACTURER
        val phoneModel = Build.MODEL
        // Both are case-sensitive substring tests: the manufacturer must contain "Sony" and the
        // model "E6683"; a null or empty value on either side gives false.
        if (!TextUtils.isEmpty(phoneManufacturer) && phoneManufacturer.contains("Sony")) {
            if (!TextUtils.isEmpty(phoneModel)) {
                if (phoneModel.contains("E6683")) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Only the fragment type matters: a ReferralFragment gets the onboarding action and category,
     * any other fragment or null gets the general ones, and eventAction is the same in both cases.
     */
    fun trackReferralShared(fragment: ShareFragment?, channel: String?) {
        val action: String
        val category: String

        val eventAction: String
        if (fragment is ReferralFragment) {
            action = "referralCodeSharedOnboarding"
            category = "Onboarding"
            eventAction = "Referral Code Shared"
        } else {
            action = "referralCodeShared"
            category = "Referral Code"
            eventAction = "Referral Code Shared"
        }
        // Analytics is reached through the application singleton's controllers at call time, so
        // AmApplication must already be initialised.
        val controller = AmApplication.getInstance().applicationController
        val internalComponent = controller.controllers
        // channel is the label passed in, such as "Twitter share done", and this call always
        // passes 0 as the last argument.
        internalComponent.analytics.trackEvent(action, category, eventAction, channel, 0)
    }

}
