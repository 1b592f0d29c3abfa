package com.caldatia.funny.caldatia.module.live.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.module.live.bean.LiveGiftRecord
import com.golive.goo.R

/**
 * The gifts an anchor received in a live, one cell per gift with its count, on pages of two
 * columns: each cell is half the screen width wide.
 */
class AnchorReceiveGiftAdapter(private val context: Context, private val list: MutableList<LiveGiftRecord>, private val screenWidth: Int) :
    RecyclerView.Adapter<AnchorReceiveGiftAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_anchor_gift, parent, false)
        view.layoutParams.width = screenWidth / 2
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gift = list[position]
        Glide.with(context).load(gift.icon).into(holder.icon)
        holder.count.text = "x" + gift.count
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.img_gift)!!
        val count = itemView.findViewById<TextView>(R.id.tv_count)!!
    }
}
