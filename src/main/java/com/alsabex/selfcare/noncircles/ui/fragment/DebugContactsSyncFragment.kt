/*
 * Runs a debug screen with two buttons that call the contact sync endpoints of the account API.
 * The status button reads local contacts, raises a locally stored contacts data version and
 * uploads the whole list. The pull button fetches the server's contacts version and shows a toast
 * comparing it with the stored one. Both requests run on the io scheduler and deliver results on
 * the main thread, and onCreateView must build the view holder before any click arrives.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.alsabex.discover.R
import com.alsabex.selfcare.data.prefs.SyncFlagsPreferences
import com.alsabex.selfcare.logging.AppLogger
import com.alsabex.selfcare.network.NetworkClients
import com.alsabex.selfcare.network.model.ContactSyncRequestBody
import com.alsabex.selfcare.network.model.ContactsBody
import com.alsabex.selfcare.network.model.ContactsResponse
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.util.ContactFriendLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DebugContactsSyncFragment : BaseFragment(), View.OnClickListener {

    private lateinit var viewHolder: ViewHolder

    /**
     * Holds the pull-version subscription so onDestroyView can dispose it; clear leaves the
     * container usable if the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Return the Screen Identifier of the Screen.
     */
    override fun getFragmentTag() = TAG

    override fun getScreenName(): String = getString(R.string.ncl_screen_debug_contactsync)

    override fun getTitle(): String = getString(R.string.ncl_screen_debug_contactsync)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ncl_fragment_debug_contacts_sync, container, false)
        viewHolder = ViewHolder(view)
        // The base class wraps the inflated layout, and that wrapper, not the raw layout, is what
        // the fragment returns.
        val baseView = super.createContentView(inflater, viewHolder.view, container, false, null)

        viewHolder.statusButton.setOnClickListener(this)
        viewHolder.pullVersionButton.setOnClickListener(this)

        return baseView
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by equality against the two holder buttons, so any other view
        // falls through with no effect.
        when (v) {
            viewHolder.statusButton -> {
                val syncFlagsPreferences = SyncFlagsPreferences(appContext)
                val contactList = ContactFriendLoader.loadContactFriends(appContext)

                val contactsData = ArrayList<ContactsBody>()
                for (contact in contactList) {
                    contactsData.add(ContactsBody(contact.firstName, contact.lastName, contact.numbers))
                }
                // With no contacts, nothing is sent and the stored version stays unchanged.
                if (contactsData.size > 0) {
                    val requestBody = ContactSyncRequestBody(contactsData)
                    // The stored version is raised before the request is made, whatever its
                    // outcome, so one click starting from version 2 leaves 3 stored.
                    syncFlagsPreferences.setContactsDataVersion(syncFlagsPreferences.getContactsDataVersion() + 1)
                    NetworkClients.accountApi.syncAllContacts(requestBody)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SyncSuccessConsumer, SyncErrorConsumer)
                }
            }

            viewHolder.pullVersionButton -> {
                disposables.add(NetworkClients.accountApi.pullContactsVersion()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ contactsResponse ->
                            if (contactsResponse.statusCode == 0) {
                                // A non-zero statusCode shows nothing, and errors go to
                                // PullErrorConsumer instead.
                                showVersionToast(contactsResponse.contactsVersion)
                            }
                        }, PullErrorConsumer))
            }
        }
    }

    override fun onDestroyView() {
        // Clearing before super disposes a pending pull, so its result is not delivered after the
        // view is destroyed.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Compares the server version with the stored one: stored 3 against server 5 gives "v5:
     * Contact list needs update", while stored 5 or higher against server 5 gives "v5: Contact is
     * updated".
     */
    private fun showVersionToast(version: Int) {
        val syncFlagsPreferences = SyncFlagsPreferences(appContext)
        val msg = StringBuilder("v")
                .append(version)
                .append(": ")
                .append(if (syncFlagsPreferences.getContactsDataVersion() < version) "Contact list needs update" else "Contact is updated")
        Toast.makeText(context, msg.toString(), Toast.LENGTH_LONG).show()
    }

    private class ViewHolder(val view: View) {
        val statusButton: Button = view.findViewById(R.id.ncl_fragment_debug_contacts_sync_status)
        val pullVersionButton: Button = view.findViewById(R.id.ncl_fragment_debug_contacts_sync_pull_contacts_version)
    }

    /**
     * Logs the returned version only when statusCode is 0 and ignores any other code.
     */
    private object SyncSuccessConsumer : Consumer<ContactsResponse> {
        override fun accept(contactsResponse: ContactsResponse) {
            if (contactsResponse.statusCode == 0) {
                AppLogger.logDebug(TAG, "onSuccess " + contactsResponse.contactsVersion);
            }
        }
    }
    private object SyncErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
    private object PullErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    companion object {

        /**
         * Used both as the fragment tag and as the log tag.
         */
        val TAG: String = DebugContactsSyncFragment::class.java.canonicalName
    }
}
