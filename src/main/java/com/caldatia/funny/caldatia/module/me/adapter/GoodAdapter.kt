/*
 * Shows the goods it is given and marks one index as selected through the row's selected state.
 * setData swaps only the list, so the highlight stays on the same index. updateData moves the
 * highlight and then swaps the list. Both end in a single full refresh. Taps report the current
 * adapter position to ItemClick, and the caller decides what the new selection is.
 */
package com.caldatia.funny.caldatia.module.me.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.me.bean.GoodItem
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.golive.goo.R

/**
 * The VIP goods. It shows whichever list it was last given (the caller switches between the first
 * good alone and all goods); the row at the selected position is highlighted.
 */
class GoodAdapter(private var list: List<GoodItem>, private val click: ItemClick) :
    RecyclerView.Adapter<GoodAdapter.ViewHolder>() {

    /**
     * The selected value is an index into the current list, starting at 0. It is not checked
     * against the size, so an index past the end highlights no row.
     */
    private var selected = 0

    fun setData(list: List<GoodItem>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun updateData(list: List<GoodItem>, position: Int) {
        // The index is set before setData so that the one notifyDataSetChanged call redraws the
        // rows with the new highlight.
        selected = position
        setData(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_goods, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val good = list[position]
        holder.name.text = good.name
        holder.price.text = good.price.toString()
        holder.itemView.isSelected = position == selected
        // adapterPosition is read when the click happens, so the reported position reflects any
        // inserts or moves made since the bind.
        holder.itemView.setOnClickListener { click.OnItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.tv_name)!!
        val price = itemView.findViewById<TextView>(R.id.tv_price)!!
    }
}
