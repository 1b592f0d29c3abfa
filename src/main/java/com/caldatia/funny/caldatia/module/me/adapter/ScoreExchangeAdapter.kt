/*
 * Binds each ExchangeRecord to an item_exchange_record row and forwards taps to ItemClick with the
 * tapped position. The status code is mapped to text: 1 to pending, 2 to approved and 3 to
 * refused. Any other code shows nothing. The time comes from DateUtils applied to the raw
 * createTime.
 */
package com.caldatia.funny.caldatia.module.me.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.me.bean.ExchangeRecord
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.caldatia.funny.caldatia.utils.DateUtils
import com.golive.goo.R

/** The score exchange records with amount, status and time; a tap goes to ItemClick. */
class ScoreExchangeAdapter(private val context: Context, private val list: MutableList<ExchangeRecord>, private val click: ItemClick) :
    RecyclerView.Adapter<ScoreExchangeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_exchange_record, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val record = list[position]
        holder.amount.text = record.amount
        // For example, status 2 shows adapter_exchange_approved, while status 0 or 4 falls to else
        // and empties the field. That empty text also overwrites whatever a recycled row showed
        // before.
        holder.status.text = when (record.status) {
            1 -> context.getString(R.string.adapter_exchange_pending)
            2 -> context.getString(R.string.adapter_exchange_approved)
            3 -> context.getString(R.string.adapter_exchange_refused)
            else -> ""
        }
        holder.time.text = DateUtils.formatTimestamp(record.createTime)
        // Each bind sets a new listener, replacing the one left over from the row's previous
        // record.
        holder.itemView.setOnClickListener { click.OnItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val amount = itemView.findViewById<TextView>(R.id.tv_amount)!!
        val status = itemView.findViewById<TextView>(R.id.tv_status)!!
        val time = itemView.findViewById<TextView>(R.id.tv_time)!!
    }
}
