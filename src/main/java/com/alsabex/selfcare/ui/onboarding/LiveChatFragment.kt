package com.alsabex.selfcare.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.fragment.BaseFragment

/**
 * Shows a fixed layout only; it holds no state and sets no listeners.
 */
class LiveChatFragment : BaseFragment() {

    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * The inflated layout is returned as is, without a view holder or createView wrapper.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_onboarding_livechat, container, false)

        return view
    }

    override fun getScreenName(): String {
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private val TAG = LiveChatFragment::class.java.simpleName
    }
}
