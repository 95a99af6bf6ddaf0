/*
 * Builds a settings screen from two vertical lists. The first list holds the liked and preferences
 * entries, and the second holds a share entry; each list is drawn by a small RecyclerView adapter.
 * Every entry is a DiscoverSetting that carries an icon, a title and a callback, and the adapter
 * runs that callback when the row is tapped. The navigation callbacks go through the host
 * activity, which onAttach stores only when it is one of the two dashboard types; otherwise those
 * callbacks do nothing. onAttach must run before onCreateView, because the row titles are read
 * through the context field it sets.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DividerItemDecoration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.alsabex.discover.R
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.fragment.ShareFragment
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ShareHelper

/**
 * This fragment shows list of settings on Discover module
 *
 * @see SettingsAdapter
 */
class DiscoverSettingsFragment : ShareFragment() {

    private lateinit var viewHolder: SettingsListViewHolder

    /**
     * Set in onAttach and read in onCreateView for the row titles; because it is lateinit, reading
     * it before attach throws.
     */
    private lateinit var context: Context

    /**
     * Stays null when the host is neither dashboard type, and then the liked and preferences
     * callbacks do nothing.
     */
    private var dashboardActivity: StringResultListener? = null

    /**
     * Return the Screen Identifier of the Screen.
     */
    override fun getFragmentTag() = TAG

    override fun getTitle(): String = getString(R.string.ncl_discover_screen_settings)

    override fun getScreenName() = "Non Circles - Settings"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ncl_fragment_discover_setting, container, false)
        viewHolder = SettingsListViewHolder(view)
        initShareProviders()

        // Rows are shown in insertion order, so liked appears above preferences.
        val settingsList = mutableListOf<DiscoverSetting>()
        settingsList.add(DiscoverSetting(
                R.drawable.ic_discover_setting_liked,
                context.getString(R.string.ncl_discover_screen_settings_liked),
                {
                    refreshDashboard()
                }))
        settingsList.add(DiscoverSetting(
                R.drawable.ic_discover_setting_preferences,
                context.getString(R.string.ncl_discover_screen_settings_preferences),
                {
                    openWithFlag()
                }))
        viewHolder.profileList.setAdapter(SettingsAdapter(settingsList))
        viewHolder.profileList.layoutManager = LinearLayoutManager(activity)
        viewHolder.profileList.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        val otherList = mutableListOf<DiscoverSetting>()
        otherList.add(DiscoverSetting(
                R.drawable.ic_discover_setting_share,
                context.getString(R.string.ncl_discover_screen_settings_share),
                {
                    shareApp()
                }))
        viewHolder.othersList.setAdapter(SettingsAdapter(otherList))
        viewHolder.othersList.layoutManager = LinearLayoutManager(activity)
        viewHolder.othersList.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        // The two lists belong to the inflated layout, which the base class then wraps in its
        // content view.
        return super.createContentView(inflater, viewHolder.view, container, false, null)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.context = context!!
        if (context is NCLDashBoardActivity) {
            // Both branches store the same context object, so a host that passes both checks ends
            // up with the same value.
            dashboardActivity = context as StringResultListener?
        }
        if (context is DashBoardActivity) {
            dashboardActivity = context as StringResultListener?
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Opens screen 10003 (liked posts) on whichever dashboard activity hosts this fragment
    private fun refreshDashboard() {
        // Copied into a local val so the smart casts below work on a stable value rather than on
        // the mutable property.
        val dashboardActivity = dashboardActivity
        if (dashboardActivity is NCLDashBoardActivity) {
            // The two host types expose different navigation methods, so each type is checked on
            // its own; this call passes no arguments bundle.
            dashboardActivity.openScreen(10003, false, null)
        }

        if (dashboardActivity is DashBoardActivity) {
            dashboardActivity.navigateTo(10003, false)
        }
    }

    // Opens screen 10003 with a boolean flag set in its arguments
    private fun openWithFlag() {
        val bundle = Bundle()
        // This true flag under CategoryPreferencesFragment's key is the only difference from
        // refreshDashboard, which opens the same screen id without a bundle.
        bundle.putBoolean(CategoryPreferencesFragment.PREFERENCES_FROM_SETTINGS_KEY, true)

        val dashboardActivity = dashboardActivity
        if (dashboardActivity is NCLDashBoardActivity) {
            dashboardActivity.openScreen(10003, false, bundle)
        }
        if (dashboardActivity is DashBoardActivity) {
            dashboardActivity.navigateTo(10003, false, bundle)
        }
    }

    /**
     * Adapter for setting items, each item showing an icon and a title.
     */
    private class SettingsAdapter(private val items: List<DiscoverSetting>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.ncl_fragment_discover_setting_item, parent, false)
            return SettingItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            // The nullable cast lets a null holder through, and binding is then skipped.
            val viewHolder = holder as SettingItemViewHolder?
            val item = items[position]
            if (viewHolder != null) {
                // The icon is applied as the view's background, not as its image source.
                viewHolder.icon.setBackgroundResource(item.settingIconId)
                viewHolder.title.text = item.settingName

                // Setting the listener on every bind replaces the one left from a recycled row, so
                // a tap runs the callback of the item now at that position.
                viewHolder.container.setOnClickListener {
                    item.callback()
                }
            }
        }

        override fun getItemCount() = items.size
    }

    private class SettingItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.ncl_fragment_discover_setting_item_container)
        val icon: ImageView = itemView.findViewById(R.id.ncl_fragment_discover_setting_item_icon)
        val title: CustomTextView = itemView.findViewById(R.id.ncl_fragment_discover_setting_item_title)
    }

    // Utility method to share app
    private fun shareApp() {
        val appName = resources.getString(R.string.ncl_discover_share_text)
        // The store link is the web prefix resource followed by the package name resource, and the
        // shared message becomes the share text, a dash, then that link.
        val appStore = resources.getString(R.string.play_store_web_prefix) + resources.getString(R.string.discover_package_name)
        ShareHelper.shareMessage(activity, this, "$appName - $appStore")
    }

    class SettingsListViewHolder(val view: View) {
        val profileList: RecyclerView = view.findViewById(R.id.ncl_fragment_discover_setting_profile_list)
        val othersList: RecyclerView = view.findViewById(R.id.ncl_fragment_discover_setting_others_list)
    }

    data class DiscoverSetting(val settingIconId: Int, val settingName: String, val callback: () -> Unit)

    companion object {
        val TAG: String = DiscoverSettingsFragment::class.java.canonicalName

        /**
         * Takes no arguments, because all setup happens in onAttach and onCreateView.
         */
        fun newInstance(): DiscoverSettingsFragment {
            return DiscoverSettingsFragment()
        }
    }
}
