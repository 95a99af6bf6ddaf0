/*
 * Shows one dashboard card as a background image. Clicking the image passes the card's deeplink to
 * the listener. bindView stores the view and styles it, while bindData restyles only when it
 * receives a card model. Styling runs one second after it is posted. It then sets 8dp margins,
 * elevation and corner radius on the holder's card view and loads the image with Picasso.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard

import android.content.Context
import android.content.res.Resources
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.data.model.DataScreenDashBoardCardModel
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.util.PicassoHolder

/**
 * Only the constructor's cardModel is read for content. The model passed to bindData is
 * type-checked but not used.
 */
class DashBoardCardView(private val context: Context?, private val cardModel: DataScreenDashBoardCardModel?, private val listener: StringResultListener?) : DashboardCard(context) {

    /**
     * Set only by bindView with a non-null view; bindData before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    override fun bindData(dataModel: BaseDataModel?) {
        if (dataModel is DataScreenDashBoardCardModel) {
            applyCardStyle(rootView)
        }
    }

    /**
     * With a null view, rootView stays unset and applyCardStyle returns at once.
     */
    override fun bindView(view: View?) {
        if (view != null) {
            rootView = view
        }
        applyCardStyle(view)
    }

    private fun applyCardStyle(view: View?) {
        if (view == null) return

        // Styling waits 1000 ms, and each call posts another delayed run for the view captured at
        // call time.
        view.postDelayed({
            val parentView: ViewGroup = cardHolder.cardView

            // The cast requires the card view to sit in a FrameLayout; any other layout params
            // throw ClassCastException.
            val llp = parentView.layoutParams as FrameLayout.LayoutParams
            // This converts 8dp to pixels using the system density, not the context's. At density
            // 2.0 the margin is 16 px.
            val margin = (8 * Resources.getSystem().displayMetrics.density).toInt()
            llp.setMargins(margin, margin, margin, margin)
            parentView.layoutParams = llp

            if (parentView is CardView) {
                (parentView as CardView).setBackgroundResource(0)
                (parentView as CardView).cardElevation = 8 * Resources.getSystem().displayMetrics.density
                (parentView as CardView).radius = 8 * Resources.getSystem().displayMetrics.density
            }
            // Missing values become empty strings. With no image, nothing is loaded and no click
            // listener is set.
            val imageBackground = cardModel?.mDataScreenCardModel?.imageBackground ?: ""
            val deeplink = cardModel?.mDataScreenCardModel?.mDeeplink ?: ""

            if (!TextUtils.isEmpty(imageBackground)) {
                PicassoHolder.getPicasso().load(if (TextUtils.isEmpty(imageBackground)) null else imageBackground).placeholder(R.drawable.ic_event_placeholder).into(view.findViewById<ImageView>(R.id.ncl_card_basic_layout_image), null)

                view.findViewById<ImageView>(R.id.ncl_card_basic_layout_image).setOnClickListener {
                    getAnalyticsName()
                    dispatchClick(deeplink)
                }
            }
        }, 1000)
    }

    override fun getLayoutId(): Int {
        return R.layout.ncl_card_basic_layout
    }

    /**
     * With a null listener, a click does nothing.
     */
    private fun dispatchClick(event: String) {
        if (listener != null) listener.onResult(event)
    }

    override fun getAnalyticsName(): String {
        return ""
    }

    override fun isDismissible(): Boolean {
        return false
    }

    override fun isClickable(): Boolean {
        return true
    }

    companion object {
        val TAG = DashBoardCardView::class.java.simpleName
    }
}
