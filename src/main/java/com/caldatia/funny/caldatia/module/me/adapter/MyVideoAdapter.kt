/*
 * Binds each MyVideoObject to an item_my_video cell, choosing by type between the add tile and a
 * cover image loaded with Glide. Both the label's visibility and the image are set on every bind,
 * because cells are recycled. What a tap does is left to the caller behind ItemClick.
 */
package com.caldatia.funny.caldatia.module.me.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.module.me.bean.MyVideoObject
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.golive.goo.R

/**
 * The user's clips by cover. An entry of type 1 is the add-video tile, shown by its label alone.
 * Every tap goes to ItemClick with the position in the list.
 */
class MyVideoAdapter(private val context: Context, private val list: List<MyVideoObject>, private val click: ItemClick) :
    RecyclerView.Adapter<MyVideoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_video, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val video = list[position]
        // Only type 1 counts as the add tile, and every other value is treated as a clip with a
        // cover.
        val add = video.type == 1
        holder.add.visibility = if (add) View.VISIBLE else View.GONE
        // Clearing the drawable keeps a recycled cell from showing an old cover behind the add
        // label.
        if (add) holder.cover.setImageDrawable(null) else Glide.with(context).load(video.cover).into(holder.cover)
        holder.itemView.setOnClickListener { click.OnItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover = itemView.findViewById<ImageView>(R.id.img_cover)!!
        val add = itemView.findViewById<TextView>(R.id.tv_add)!!
    }
}
