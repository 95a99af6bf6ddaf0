/*
 * Shows FAQ sections in a RecyclerView, one row per section name, and hands the tapped Section to
 * the callback given at construction. Assigning a new list redraws every row.
 */
package com.alsabex.selfcare.faq.section

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.faq.models.Section
import com.alsabex.selfcare.ui.widget.CustomTextView
import kotlin.properties.Delegates

public class SectionAdapter(val onClickListener: (Section) -> Unit) : RecyclerView.Adapter<SectionAdapter.SectionVH>() {

    // Replacing the list refreshes the whole adapter
    var list: List<Section> by Delegates.observable(emptyList<Section>()) { prop, old, new -> notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionAdapter.SectionVH {
        return SectionVH(LayoutInflater.from(parent.context).inflate(R.layout.support_help_listitem, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SectionAdapter.SectionVH, position: Int) {

        // The listener is set on each bind, so a tap reports the section bound to this row at that
        // moment, even after the holder has been recycled.
        val section: Section = list.get(position)
        holder.title?.text = section.name

        holder.itemView.setOnClickListener { holder ->
            onClickListener(section)
        }

    }

    inner class SectionVH constructor(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is null when the row layout has no view with this id, and the bind step then leaves
         * the text unset.
         */
        val title: CustomTextView? = itemView.findViewById(R.id.support_help_listitem_label)
    }

}
