/*
 * Binds each RechargeRecord to an item_recharge_history row. The points go in the title, the price
 * in the amount field, and createTime is formatted by DateUtils. Both numbers are shown with plain
 * toString. The list is held by reference, so callers must notify the adapter after changing it.
 */
package com.caldatia.funny.caldatia.module.me.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.pays.bean.RechargeRecord
import com.caldatia.funny.caldatia.utils.DateUtils
import com.golive.goo.R

/** The recharge records: the coins bought, the price paid and the time. */
class HistoryAdapter(private val list: MutableList<RechargeRecord>) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recharge_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val record = list[position]
        holder.title.text = record.points.toString()
        holder.amount.text = record.price.toString()
        // The raw createTime is passed to DateUtils.formatTimestamp, which decides how it is
        // displayed.
        holder.time.text = DateUtils.formatTimestamp(record.createTime)
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.tv_title)!!
        val amount = itemView.findViewById<TextView>(R.id.tv_amount)!!
        val time = itemView.findViewById<TextView>(R.id.tv_time)!!
    }
}
