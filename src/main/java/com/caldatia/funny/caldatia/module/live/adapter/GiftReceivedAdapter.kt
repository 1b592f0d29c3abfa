/*
 * Binds the caller's list of received gifts to RecyclerView rows. Each bind fills a recycled
 * holder from the entry at its position, and Glide loads the icon asynchronously from the gift's
 * icon value.
 */
package com.caldatia.funny.caldatia.module.live.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.module.live.bean.GiftItem
import com.golive.goo.R

/** The received gifts: icon, name and count. */
class GiftReceivedAdapter(private val list: MutableList<GiftItem>) : RecyclerView.Adapter<GiftReceivedAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_received, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gift = list[position]
        // Glide ties the load to the row's context, and into() on a recycled ImageView replaces
        // any load still pending for the gift it showed before.
        Glide.with(holder.itemView.context).load(gift.icon).into(holder.icon)
        holder.name.text = gift.name
        // A count of 3 shows as x3; a count of 0 still shows, as x0.
        holder.count.text = "x" + gift.count
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.img_gift)!!
        val name = itemView.findViewById<TextView>(R.id.tv_name)!!
        val count = itemView.findViewById<TextView>(R.id.tv_count)!!
    }
}
