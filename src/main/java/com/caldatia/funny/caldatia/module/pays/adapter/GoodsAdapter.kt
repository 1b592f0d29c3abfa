/*
 * Binds each Goods to an item_goods row and keeps the selection on the Goods objects themselves,
 * so it survives rebinding. The tap handler is reattached on every bind and reads the selectable
 * flag given at construction.
 */
package com.caldatia.funny.caldatia.module.pays.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.pays.bean.Goods
import com.golive.goo.R

/**
 * The coin packs to buy, each with its coins and price. With selectable set, a tap selects one pack (only one at a time) and
 * reports it.
 */
class GoodsAdapter(private val context: Context, private val list: List<Goods>, private val selectable: Boolean) :
    RecyclerView.Adapter<GoodsAdapter.ViewHolder>() {

    private var listener: ((Goods) -> Unit)? = null

    fun setOnGoodsSelectedListener(listener: (Goods) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val goods = list[position]
        // A null points or price sets a null text, which a TextView shows as empty; a price of 5.0
        // shows as "5.0".
        holder.name.text = goods.points?.toString()
        holder.price.text = goods.price?.toString()
        holder.itemView.isSelected = goods.isSelected
        holder.itemView.setOnClickListener {
            if (!selectable) return@setOnClickListener
            // Clearing every item first keeps at most one selected. The full refresh redraws the
            // old choice as well as the new one before the listener hears of it.
            list.forEach { it.isSelected = false }
            goods.isSelected = true
            notifyDataSetChanged()
            listener?.invoke(goods)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.tv_name)!!
        val price = itemView.findViewById<TextView>(R.id.tv_price)!!
    }
}
