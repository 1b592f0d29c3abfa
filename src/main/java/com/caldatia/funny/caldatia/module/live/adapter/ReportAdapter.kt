/*
 * Keeps a single-choice selection in the reasons' own selected flags, so the choice lives in the
 * caller's list and survives rebinding. A tap clears every flag, sets the tapped one, redraws all
 * rows, and then passes the reason to the listener from setOnItemClickListener, if one is set.
 */
package com.caldatia.funny.caldatia.module.live.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.live.bean.ReportReason
import com.golive.goo.R

/** The report reasons; one is selected at a time, and a tap selects it and reports it. */
class ReportAdapter(private val list: ArrayList<ReportReason>) : RecyclerView.Adapter<ReportAdapter.ViewHolder>() {

    private var listener: ((ReportReason) -> Unit)? = null

    fun setOnItemClickListener(listener: (ReportReason) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_adapter_text, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reason = list[position]
        holder.name.text = reason.name
        // Setting isSelected on every bind, true or false, keeps a recycled row from carrying over
        // the previous reason's selection.
        holder.name.isSelected = reason.selected
        holder.itemView.setOnClickListener {
            // Clearing all flags first leaves exactly one reason selected after a tap, even if the
            // list arrived with several marked.
            list.forEach { it.selected = false }
            reason.selected = true
            notifyDataSetChanged()
            listener?.invoke(reason)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The root of the row layout must itself be a TextView, or this cast throws.
         */
        val name = itemView as TextView
    }
}
