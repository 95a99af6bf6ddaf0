package com.alsabex.selfcare.ui.partnerships

import android.content.Context
import android.util.AttributeSet
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.alsabex.discover.R

/**
 * A composite view that holds a list of circles that represent the current progress towards
 * some value out of some maximum value. e.g. progress to 5 from a maximum of 10.
 */
class StampCollectionView : RecyclerView {
    /**
     * Setting max rebuilds the list against the current value, so max and current can be set in
     * either order. A max of 0 or less gives an empty list.
     */
    var max: Int = 10
        set(value) {
            field = value
            // One flag per stamp, true when its 1-based number is within current. For example, max
            // 5 and current 2 give [true, true, false, false, false].
            val list = (1..value).map { it <= current }
            // This cast throws if a different adapter was set on this view.
            val adapter = adapter as StampCollectionViewAdapter
            adapter.setItems(list)
        }
    var current: Int = 0
        set(value) {
            field = value
            val list = (1..max).map { it <= value }
            val adapter = adapter as StampCollectionViewAdapter
            adapter.setItems(list)
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        // The adapter has to be set before max and current are assigned, because their setters
        // cast it.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = StampCollectionViewAdapter(listOf())
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StampCollectionView)
        // Styleable index 1 is read as max and index 0 as current, with defaults of 10 and 0.
        max = typedArray.getInt(1, 10)
        current = typedArray.getInt(0, 0)
        typedArray.recycle()
    }

}
