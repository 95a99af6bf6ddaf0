/*
 * Shows a list of rewards on a dashboard screen, lets the user pick one, and redeems it or returns
 * once a reward is active. In onStart, eventListener is registered with the session service. A
 * successful result binds the model 200 ms later through bindRewards, which installs
 * RewardsAdapter and the header button listeners. A failed result shows an error with a retry
 * listener. Every load, whether the first one, a retry or a redeem, goes through updateRefreshing.
 * The companion helpers give the nested classes access to the fragment's private state.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.alsabex.api.model.group.NamedGroup
import com.alsabex.api.model.group.RewardItemModel
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.noncircles.ui.NCLFragmentNavigator
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.PicassoHolder
import java.util.HashMap

class NclRewardFragment : BaseDashboardFragment() {
    private var context: Context? = null
    /**
     * Assigned in onCreateView, so bindRewards or the adapter touching it before the view exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewHolder: NclRewardFragment.HeaderViewHolder
    private var host: NCLFragmentNavigator? = null
    /**
     * Set only by bindRewards. hasActivatedReward dereferences its items with !!, so a model with
     * items must be bound before any row or button click uses it.
     */
    private var rewardsModel: NamedGroup? = null
    private var cachedViews: HashMap<*, *>? = null
    /**
     * Stays -1 until a row is tapped. RewardClickListener stores the tapped item's id here, not
     * its list index, and RedeemClickListener sends it as a string.
     */
    private var selectedPosition = -1
    private val refreshListener = object : DashboardViews.RetryListener {
        override fun onRetry() {
            // Retrying reloads without the pull-to-refresh spinner, because isRefreshing is false.
            NclRewardFragment.refreshRewards(this@NclRewardFragment, false)
        }
    }
    private val eventListener = object : ScreenView.ScreenViewAdapter() {
        override fun showData(result: InternalOperationResult?, data: NamedGroup?) {
            super.showData(result, data)
            if (result != null && result.isSuccess) {
                // Error or progress states are cleared at once, but the list is filled only after
                // a 200 ms delay on the fragment handler.
                NclRewardFragment.getItemHolder(this@NclRewardFragment).hideAllStates()
                handler.postDelayed(Runnable { NclRewardFragment.bindRewards(this@NclRewardFragment, data) }, 200L)

            } else {
                // The error view gets the retry listener and whether data was already loaded, so
                // it can choose how to present the failure.
                NclRewardFragment.getItemHolder(this@NclRewardFragment).showError(NclRewardFragment.getRefreshListener(this@NclRewardFragment), NclRewardFragment.isRewardsLoaded(this@NclRewardFragment), result)
                // Also reports the failure through the base fragment's HTTP or error display, but
                // only if rewards were loaded before.
                NclRewardFragment.showResult(this@NclRewardFragment, result)
            }

        }
    }

    override fun getFragmentTag(): String {
        return NclRewardFragment.TAG
    }

    /**
     * The host is set only when the activity is an NCLDashBoardActivity, so in any other activity
     * it stays null.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            this.context = context
            if (context is NCLDashBoardActivity) {
                host = context
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val internalEventController = applicationController.internalSender
        // Results reach eventListener only between onStart and onStop, and are delivered through
        // the fragment handler.
        internalEventController.getSessionService().addAccountListener(eventListener, handler)
    }

    override fun onStop() {
        super.onStop()
        val internalEventController = applicationController.internalSender
        // This unregisters the listener added in onStart, so no results arrive while the fragment
        // is stopped.
        internalEventController.getSessionService().removeAccountListener(eventListener)
    }

    /**
     * Two layouts are inflated, but only the reward layout's root is returned. The base layout is
     * kept only to back `views`, which provides progress, refresh and error display, and its
     * toolbar is hidden.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cc_ncl_reward, container, false)
        viewHolder = NclRewardFragment.HeaderViewHolder(view)
        val view1 = inflater.inflate(R.layout.fragment_base_layout, container, false)
        views = DashboardViews(view1)
        views.toolbar.setVisibility(View.GONE)
        views.toolbarShadow.setVisibility(View.GONE)
        return viewHolder.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The initial load runs without the refresh spinner.
        updateRefreshing(false)
    }

    /**
     * Progress display follows isDataLoaded and the spinner follows isRefreshing; the method then
     * calls accountController.onAttach for the account data.
     */
    private fun updateRefreshing(isRefreshing: Boolean) {
        views.showProgress(isDataLoaded)
        views.refreshLayout.setRefreshing(isRefreshing)
        applicationController.controllers.accountController.onAttach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (cachedViews != null)
            cachedViews!!.clear()
    }


    override fun getScreenName(): String? {
        return "Non Circles - Reward"
    }

    /**
     * Holds the screen-level views: header texts, the reward list, the shared confirm or home
     * button, and the close button.
     */
    class HeaderViewHolder {

        val root: View
        val title: CustomTextView
        val subtitle: CustomTextView
        val recyclerView: RecyclerView
        val button: CustomTextView
        val closeButton: LinearLayout

        constructor(view: View) {
            root = view
            title = view.findViewById(R.id.reward_title)
            subtitle = view.findViewById(R.id.reward_subtitle)
            recyclerView = view.findViewById(R.id.reward_recyclerview)
            button = view.findViewById(R.id.reward_button)
            closeButton = view.findViewById(R.id.fragment_wall_bottomsheet_dialog_close_button)

        }
    }

    /**
     * Holds the views of one reward row. The explanation block is used for an activated reward and
     * the description for the others.
     */
    internal class RewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val description: CustomTextView
        val explanation: LinearLayout
        val explanationTitle: CustomTextView
        val promoCode: CustomTextView
        val validity: CustomTextView
        val disclaimer: CustomTextView
        val button: LinearLayout
        init {
            image = itemView.findViewById(R.id.reward_item_image)
            description = itemView.findViewById(R.id.reward_item_description)
            explanation = itemView.findViewById(R.id.reward_item_explanation)
            explanationTitle = itemView.findViewById(R.id.reward_item_explanation_title)
            promoCode = itemView.findViewById(R.id.reward_item_promo)
            validity = itemView.findViewById(R.id.reward_item_validity)
            disclaimer = itemView.findViewById(R.id.reward_item_disclaimer)
            button = itemView.findViewById(R.id.reward_item_button)
        }
    }

    /**
     * Handles the shared header button, whose meaning depends on whether any reward is already
     * activated.
     */
    internal class RedeemClickListener(private val fragment: NclRewardFragment) : View.OnClickListener {

        override fun onClick(v: View) {
            if (!NclRewardFragment.hasActivatedReward(fragment)) {
                // The header button is only visible in confirm mode or activated mode. In confirm
                // mode a row has been tapped, so the id sent here has already been set by
                // RewardClickListener.
                fragment.applicationController.controllers.accountController.redeemReward(NclRewardFragment.getSelectedPosition(fragment).toString())
                // Reloads with the spinner on so the redeemed state can come back through
                // eventListener.
                NclRewardFragment.refreshRewards(fragment, true)

            } else {
                val activity = fragment.activity
                activity?.onBackPressed()
            }

        }
    }

    internal class BackClickListener(private val fragment: NclRewardFragment) : View.OnClickListener {

        override fun onClick(v: View) {
            val activity = fragment.activity
            activity?.onBackPressed()
        }
    }

    /**
     * Declared inner so it can call the fragment's getString and helpers. selectedView and
     * selectedIndex track the single highlighted row.
     */
    internal inner class RewardsAdapter(rewardsItemModelList: List<RewardItemModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var selectedView: View? = null
            internal set
        private val rewards: List<RewardItemModel> = rewardsItemModelList
        internal var confirmMode: Boolean = false
        internal var selectedIndex = -1

        /**
         * Binds in one of two modes. In selection mode no reward is activated and rows are
         * tappable. In activated mode the active reward shows its promo details and the others are
         * dimmed.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val rewardHolder = holder as NclRewardFragment.RewardViewHolder?
            val item = rewards[i]
            // An image URL is loaded with Picasso, showing the rewards icon as placeholder. An
            // empty URL makes the icon the row's background instead.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                PicassoHolder.getPicasso().load(item.imageUrl).placeholder(R.drawable.ic_rewards).into(rewardHolder?.image, null)
            } else if (rewardHolder != null) {
                rewardHolder.image?.setBackgroundResource(R.drawable.ic_rewards)
            }
            if (!NclRewardFragment.hasActivatedReward(this@NclRewardFragment)) {
                if (rewardHolder != null) {
                    // The header button stays invisible until a row is tapped and confirm mode
                    // begins.
                    NclRewardFragment.getViewHolder(this@NclRewardFragment).button.visibility = View.INVISIBLE
                    rewardHolder.explanation.visibility = View.GONE
                    rewardHolder.description.visibility = View.VISIBLE
                    rewardHolder.description.text = item.description
                    // Example: after row 2 is tapped, selectedIndex is 2, so rebinding dims the
                    // buttons of rows 0, 1 and 3 to 0.2 alpha.
                    if (confirmMode && i != selectedIndex) {
                        rewardHolder.button.alpha = .2f
                    }
                    if (confirmMode) {
                        NclRewardFragment.getViewHolder(this@NclRewardFragment).button.visibility = View.VISIBLE
                        NclRewardFragment.getViewHolder(this@NclRewardFragment).button.text = getString(R.string.ncl_reward_confirm)
                    }
                    // A fresh listener is attached on each bind, so it always carries the current
                    // item, position and holder.
                    rewardHolder.button.setOnClickListener(RewardClickListener(item, i, rewardHolder))
                }
            } else {
                if (rewardHolder != null) {
                    // Only an activated item shows its explanation, promo code, validity and
                    // disclaimer, and it turns the header button into the home button.
                    if (item.isActivated) {
                        rewardHolder.explanation.visibility = View.VISIBLE
                        rewardHolder.description.visibility = View.GONE
                        rewardHolder.button.isActivated = true
                        rewardHolder.explanationTitle.setText(item.description)
                        rewardHolder.promoCode.setText(item.promoCode)
                        rewardHolder.validity.setText(item.validity)
                        rewardHolder.disclaimer.setText(item.disclaimer)
                        NclRewardFragment.getViewHolder(this@NclRewardFragment).button.visibility = View.VISIBLE
                        NclRewardFragment.getViewHolder(this@NclRewardFragment).button.text = getString(R.string.ncl_reward_home)
                    } else {
                        rewardHolder.button.alpha = .2f
                        rewardHolder.button.isActivated = false
                        rewardHolder.description.visibility = View.VISIBLE
                        rewardHolder.description.text = item.description
                    }
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(viewGroup?.context)
                    .inflate(R.layout.cc_newsfeed_reward_listitem, viewGroup, false)

            return NclRewardFragment.RewardViewHolder(view)
        }


        override fun getItemCount(): Int {
            return rewards.size
        }

        /**
         * Selects a row. The first tap also switches the whole adapter into confirm mode.
         */
        internal inner class RewardClickListener(private val item: RewardItemModel, private val position: Int, private val holder: NclRewardFragment.RewardViewHolder) : View.OnClickListener {

            override fun onClick(v: View) {
                // This stores the reward's id, not its position.
                NclRewardFragment.setSelectedPosition(this@NclRewardFragment, item.id)
                if (!confirmMode) {
                    confirmMode = true
                    // The rebind runs after this click handler finishes, when selectedIndex
                    // already holds the new position, so only the other rows are dimmed.
                    notifyDataSetChanged()
                    holder.button.alpha = 1f
                }
                // Switching to another row deactivates and dims the previously selected button.
                // Tapping the same row again changes nothing here.
                if (position != selectedIndex) {
                    holder.button.isActivated = true
                    holder.button.alpha = 1f
                    if (selectedView != null)
                        selectedView!!.isActivated = false
                    if (selectedView != null)
                        selectedView!!.alpha = .2f
                    selectedView = holder.button
                    selectedIndex = position
                }
            }
        }


    }

    companion object {

        @JvmField
        val TAG: String = NclRewardFragment::class.java.simpleName

        /**
         * Marks data as loaded, then fills the header texts and list, and wires both buttons. When
         * the model has no items, no adapter is set.
         */
        internal fun bindRewards(fragment: NclRewardFragment, model: NamedGroup?) {
            fragment.let {
                it.isDataLoaded = true
                it.rewardsModel = model
                it.viewHolder.title.text = model?.name
                it.viewHolder.subtitle.text = model?.description
                // A new LinearLayoutManager is created on every bind.
                it.viewHolder.recyclerView.layoutManager = LinearLayoutManager(fragment.getContext())
                if (model?.items != null) {
                    it.viewHolder.recyclerView.adapter = it.RewardsAdapter(model?.items!!)
                }
                it.viewHolder.closeButton.setOnClickListener(NclRewardFragment.BackClickListener(fragment))

                it.viewHolder.button.setOnClickListener(NclRewardFragment.RedeemClickListener(fragment))
            }
        }

        internal fun refreshRewards(fragment: NclRewardFragment, isRefreshing: Boolean) {
            // Wrapper over the private updateRefreshing, so the nested listeners can trigger a
            // reload.
            fragment.updateRefreshing(isRefreshing)
        }

        internal fun showResult(fragment: NclRewardFragment, result: InternalOperationResult?) {
            fragment.let {
                // Before the first successful load, or without a result, nothing is shown here.
                // The error view set in showData covers that case.
                if (!it.isDataLoaded || result == null) {
                    return

                }
                if (result.exception != null)
                    it.showHttpError(it.views.refreshLayout, result.exception.getHttpCode())
                // Uses the exception's errorCode, or -1 when the failed result carries no
                // exception.
                val b =
                        if (result.exception != null) result.exception.errorCode else -1
                fragment.showError(b, result.exception)
            }
        }

        internal fun getViewHolder(fragment: NclRewardFragment): NclRewardFragment.HeaderViewHolder {
            return fragment.viewHolder
        }

        internal fun setSelectedPosition(fragment: NclRewardFragment, selectedPosition: Int) {
            fragment.selectedPosition = selectedPosition
        }

        internal fun getSelectedPosition(fragment: NclRewardFragment): Int {
            return fragment.selectedPosition
        }

        internal fun getItemHolder(fragment: NclRewardFragment): DashboardViews {
            return fragment.views
        }

        internal fun getRefreshListener(fragment: NclRewardFragment): DashboardViews.RetryListener {
            return fragment.refreshListener
        }

        internal fun isRewardsLoaded(fragment: NclRewardFragment): Boolean {
            return fragment.isDataLoaded
        }

        internal fun hasActivatedReward(fragment: NclRewardFragment): Boolean {
            // Returns true as soon as any item is activated. With no rewardsModel, or null items,
            // the !! throws a NullPointerException.
            for (item in fragment.rewardsModel?.items!!) {
                if (item.isActivated)
                    return true

            }
            return false
        }
    }
}
