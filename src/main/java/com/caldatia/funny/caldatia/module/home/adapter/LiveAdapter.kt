package com.caldatia.funny.caldatia.module.home.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.golive.goo.R

/**
 * The live anchors in a two-column grid: cover, name and viewer count. width is the content width,
 * so each cover is half of it high. A tap reports the cell and its position in the list.
 */
class LiveAdapter(private val width: Int, private val list: MutableList<LiveObject>, private val activity: Activity) :
    RecyclerView.Adapter<LiveAdapter.ViewHolder>() {

    private var listener: ((View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_video, parent, false))
        holder.cover.layoutParams.height = width / 2
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val live = list[position]
        Glide.with(activity).load(live.cover).into(holder.cover)
        holder.name.text = live.nickname
        holder.viewers.text = live.viewerCount.toString()
        holder.itemView.setOnClickListener { listener?.invoke(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover = itemView.findViewById<ImageView>(R.id.img_cover)!!
        val name = itemView.findViewById<TextView>(R.id.tv_title)!!
        val viewers = itemView.findViewById<TextView>(R.id.tv_count)!!
    }
}
