/*
 * Shows the user's name, read from UserPreferences, and four rows that each ask the host activity
 * to open a screen by its id. The name is filled in when the view is created, and again on each
 * call to refresh.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.ui.fragment.BaseFragment

/**
 * Account screen of the non-subscriber mode (screen 10012): the user's name and the entries to the
 * profile editor (10013), rewards (10011), Discover settings (10007) and help (1005).
 */
class NclAccountFragment : BaseFragment() {

    /**
     * Null when the activity is not an NCLDashBoardActivity; the rows' safe calls then do nothing
     * on tap.
     */
    private var host: NCLDashBoardActivity? = null
    /**
     * Set in onCreateView. A refresh before that finds it null and changes nothing.
     */
    private var nameText: TextView? = null

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        host = context as? NCLDashBoardActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ncl_fragment_account, container, false)
        nameText = view.findViewById(R.id.ncl_account_name)
        // Each row passes false and no arguments to openScreen, along with its screen id.
        view.findViewById<View>(R.id.ncl_account_profile).setOnClickListener { host?.openScreen(10013, false, null) }
        view.findViewById<View>(R.id.ncl_account_rewards).setOnClickListener { host?.openScreen(10011, false, null) }
        view.findViewById<View>(R.id.ncl_account_settings).setOnClickListener { host?.openScreen(10007, false, null) }
        view.findViewById<View>(R.id.ncl_account_help).setOnClickListener { host?.openScreen(1005, false, null) }
        // Runs after nameText is found, so the first display already has the name.
        refresh()
        return view
    }

    /**
     * Shows the name again; the host calls it when the back stack changes, e.g. after an edit.
     */
    fun refresh() {
        val preferences = UserPreferences.getInstance()
        // The format string receives first name, then last name; either one may be null if the
        // preferences hold none.
        nameText?.text = getString(R.string.ncl_account_name, preferences.firstName, preferences.lastName)
    }

    companion object {
        @JvmField
        val TAG: String = NclAccountFragment::class.java.simpleName

        fun newInstance(args: Bundle?): NclAccountFragment {
            val fragment = NclAccountFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
