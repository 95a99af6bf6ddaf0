/*
 * Turns a dashboard data model into an ordered list of header views. updateHeaders stores the new
 * model and calls initHeaders, which resets the position counter, removes all headers and walks
 * the model's page list. Each card, event or styled group in that list adds one view at the next
 * position. Groups that have no usable style are flattened instead: their children are added one
 * by one through the same recursive method. With useFullPages fixed at false, the feed page list
 * is the one read, and only its first entry is flagged as first.
 */
package com.alsabex.selfcare.noncircles.ui.container

import android.content.Context
import com.alsabex.discover.R
import com.alsabex.api.model.account.DataScreenCardModel
import com.alsabex.api.model.account.DataScreenEventModel
import com.alsabex.api.model.account.DataScreenGroupLayout
import com.alsabex.api.model.account.DataScreenGroupModel
import com.alsabex.api.model.account.DataScreenModel
import com.alsabex.api.model.account.DataScreenStyle
import com.alsabex.api.model.account.DataScreenType
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.data.model.DataScreenDashBoardCardModel
import com.alsabex.selfcare.data.model.DataScreenDashBoardEventModel
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.noncircles.ui.dashboard.BigEventCard
import com.alsabex.selfcare.noncircles.ui.dashboard.DashBoardCardView
import com.alsabex.selfcare.noncircles.ui.dashboard.GridGroupCard
import com.alsabex.selfcare.noncircles.ui.dashboard.HorizontalGroupCard
import com.alsabex.selfcare.noncircles.ui.dashboard.LinearGroupCard
import com.alsabex.selfcare.noncircles.ui.dashboard.NclGroupEventSection
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager

class DashBoardCardBuilder(private val context: Context, private var dataModel: DataScreenDashBoardModel?, private val listener: StringResultListener) : ListHeaderManager(context) {

    /**
     * Position for the next header. It is reset to 0 by initHeaders and advanced once per added
     * view, so headers keep the model's order.
     */
    private var cardIndex: Int = 0
    private val useFullPages: Boolean = false
    private val isCompact: Boolean = false

    override fun updateHeaders(model: BaseDataModel?) {
        dataModel = model as? DataScreenDashBoardModel

        // Headers are rebuilt from the new model before the superclass update runs.
        initHeaders()
        super.updateHeaders(model)
    }

    override fun initHeaders() {
        // The counter is reset and old headers removed before addCards, which inserts again from
        // position 0.
        cardIndex = 0
        removeAllHeaders()
        addCards()
    }

    private fun addCards() {
        if (useFullPages) {
            if (dataModel != null && dataModel!!.mDataScreenPageModel != null && dataModel!!.mDataScreenPageModel.mDataScreenModelList != null) {
                for (child in dataModel!!.mDataScreenPageModel.mDataScreenModelList) {
                    addModel(child, false)
                }
            }
        } else {
            if (dataModel != null && dataModel!!.mFeedDataScreenPageModel != null && dataModel!!.mFeedDataScreenPageModel.mDataScreenModelList != null) {
                var i = 0
                for (child in dataModel!!.mFeedDataScreenPageModel.mDataScreenModelList) {
                    // i++ == 0 is true only on the first pass: with three entries the flags are
                    // true, false, false.
                    addModel(child, i++ == 0)
                }
            }
        }
    }

    /**
     * Recursive. isFirst matters only for a big horizontal group, and nested calls always pass
     * false.
     */
    private fun addModel(model: DataScreenModel, isFirst: Boolean) {
        // A model with no type adds nothing.
        if (model.mDataScreenType == null) return

        when (model.mDataScreenType) {
            DataScreenType.group -> {
                // The cast is safe: a model of another class gives a null modelList, so the method
                // returns below.
                val groupModel = model as? DataScreenGroupModel
                val title = groupModel?.title
                val subTitle = groupModel?.subTitle
                val deeplink = groupModel?.mDeeplink
                // A missing layout is treated as vertical.
                val layout = groupModel?.layout ?: DataScreenGroupLayout.vertical
                val modelList = groupModel?.mDataScreenModelList

                if (modelList == null) return
                // With no style, the group adds no view of its own; its children are added inline.
                if (model.mDataScreenStyle == null) {
                    for (child in modelList) addModel(child, false)
                    return
                }
                when (model.mDataScreenStyle) {
                    DataScreenStyle.small -> {
                        // A small group becomes one view holding the whole list; in feed mode this
                        // is a HorizontalGroupCard.
                        val small = if (useFullPages) GridGroupCard(context, title, subTitle, deeplink, layout, modelList, listener, isCompact) else HorizontalGroupCard(context, title, subTitle, deeplink, layout, modelList, listener, isCompact)
                        addHeader(cardIndex, small)
                        cardIndex++
                    }
                    DataScreenStyle.big -> {
                        val big = if (useFullPages) LinearGroupCard(context, title, subTitle, deeplink, layout, modelList, listener) else {
                            // In feed mode only horizontal big groups get a section view. A
                            // vertical big group with two events adds two separate headers
                            // instead.
                            if (layout != DataScreenGroupLayout.horizontal) {
                                for (child in modelList) addModel(child, false)
                                return
                            }
                            // The section gets the see-all label and isFirst, so only a first
                            // top-level entry can be flagged.
                            NclGroupEventSection(context, title, context.getString(R.string.ncl_see_all_events), subTitle, layout, modelList, listener, isFirst)
                        }
                        addHeader(cardIndex, big)
                        cardIndex++
                    }
                    else -> for (child in modelList) addModel(child, false)
                }
            }
            DataScreenType.card -> {
                // This is a hard cast: a card-typed model of another class throws
                // ClassCastException here.
                val cardModel = DataScreenDashBoardCardModel(model as DataScreenCardModel?)
                addHeader(cardIndex, DashBoardCardView(context, cardModel, listener))
                cardIndex++
            }
            DataScreenType.event -> {
                // This is a hard cast, as for cards: an event-typed model of another class throws
                // here.
                val eventModel = DataScreenDashBoardEventModel(model as DataScreenEventModel?)
                addHeader(cardIndex, BigEventCard(context, eventModel, listener))
                cardIndex++
            }
            else -> {
            }
        }
    }
}
