/*
 * Binds each ScoreMoney option to an item_score_money row and forwards taps to ItemClick. The
 * adapter keeps no selection, so the caller decides what a tapped position means. The list is used
 * exactly as it was passed in.
 */
package com.caldatia.funny.caldatia.module.me.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.me.bean.ScoreMoney
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.golive.goo.R

/** The amounts scores can be exchanged for: the score price and the cash amount; a tap goes to ItemClick. */
class ScoreMoneyAdapter(private val context: Context, private val list: List<ScoreMoney>, private val click: ItemClick) :
    RecyclerView.Adapter<ScoreMoneyAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_score_money, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scoreMoney = list[position]
        // price is numeric and is converted with toString, while amount is already text and is
        // shown unchanged.
        holder.score.text = scoreMoney.price.toString()
        holder.money.text = scoreMoney.amount
        holder.itemView.setOnClickListener { click.OnItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val score = itemView.findViewById<TextView>(R.id.tv_score)!!
        val money = itemView.findViewById<TextView>(R.id.tv_money)!!
    }
}
