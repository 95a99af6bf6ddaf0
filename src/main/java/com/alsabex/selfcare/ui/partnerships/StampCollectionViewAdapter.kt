/*
 * Backs StampCollectionView with one circle per Boolean, where true means filled. getItemViewType
 * chooses one of five styles for each position from the whole list, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder writes the 1-based position into that layout's label.
 * setItems swaps the list and redraws every row, which is how the view's max and current setters
 * push changes.
 */
package com.alsabex.selfcare.ui.partnerships

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alsabex.discover.R

/**
 * Default recyclerviewadapter for StampCollectionView
 */
class StampCollectionViewAdapter(list: List<Boolean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the type codes returned by getItemViewType and matched in onCreateViewHolder; they
     * must stay distinct or one layout would shadow another.
     */
    private var inactiveCircleType: Int = 0
    private var items: List<Boolean> = list
    private var activeCircleType: Int = 1
    private var activeLastType: Int = 2
    private var inactiveLastType: Int = 3
    private var inactiveNextType: Int = 4

    fun setItems(list: List<Boolean>) {
        this.items = list
        // The new list may differ in length, so every row is refreshed instead of sending
        // item-level notifications.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            activeCircleType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cc_stampcollectionview_active_circle_view, parent, false)
                ActiveCircleViewHolder(view)
            }
            activeLastType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cc_stampcollectionview_active_last_circle_view, parent, false)
                ActiveLastCircleViewHolder(view)
            }
            inactiveLastType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cc_stampcollectionview_inactive_last_circle_view, parent, false)
                InactiveLastCircleViewHolder(view)
            }
            inactiveCircleType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cc_stampcollectionview_inactive_circle_view, parent, false)
                InactiveCircleViewHolder(view)
            }
            inactiveNextType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cc_stampcollectionview_inactive_next_circle_view, parent, false)
                InactiveNextCircleViewHolder(view)
            }
            else -> {
                // Not reached for codes from getItemViewType, which only returns the five types
                // above.
                InactiveCircleViewHolder(null)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each label shows position + 1, so stamps are numbered from 1.
        when (holder) {
            is ActiveCircleViewHolder -> holder.numberLabel?.text = (position + 1).toString()
            is ActiveLastCircleViewHolder -> holder.numberLabel?.text = (position + 1).toString()
            is InactiveLastCircleViewHolder -> holder.numberLabel?.text = (position + 1).toString()
            is InactiveCircleViewHolder -> holder.numberLabel?.text = (position + 1).toString()
            is InactiveNextCircleViewHolder -> holder.numberLabel?.text = (position +1 ).toString()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This is the index of the first unfilled stamp, or -1 when all are filled. For [true,
        // true, false, false, false], positions 0 and 1 are active, 2 is next, 3 is inactive and 4
        // is inactive last. If the first unfilled stamp is also the last one, as in [true, false],
        // it gets the last style instead of next.
        var nextActive = items.indexOfFirst { !it }
        return if (position == nextActive && position != items.lastIndex) {
            inactiveNextType
        }else if (position == items.lastIndex) {
            if (items[position]) activeLastType else inactiveLastType
        } else {
            if (items[position]) activeCircleType else inactiveCircleType
        }
    }

    /**
     * Equals max, or 0 when max is below 1, since the list is built from 1..max.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Each holder looks up its label once; the label is null when the inflated layout lacks that
     * id.
     */
    class ActiveCircleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val numberLabel: TextView? = itemView?.findViewById(R.id.cc_stampcollectionview_active_circle_view_text)
    }

    class InactiveCircleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val numberLabel: TextView? = itemView?.findViewById(R.id.cc_stampcollectionview_inactive_circle_view_text)

    }

    class ActiveLastCircleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val numberLabel: TextView? = itemView?.findViewById(R.id.cc_stampcollectionview_active_last_circle_view_text)
    }

    class InactiveLastCircleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val numberLabel: TextView? = itemView?.findViewById(R.id.cc_stampcollectionview_last_inactive_last_circle_view_text)

    }

    class InactiveNextCircleViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val numberLabel: TextView? = itemView?.findViewById(R.id.cc_stampcollectionview_inactive_next_circle_view_text)
    }
}
