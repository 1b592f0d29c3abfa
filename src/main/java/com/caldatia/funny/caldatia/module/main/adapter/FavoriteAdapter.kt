/*
 * Binds each FavoriteBean from a list the caller owns to a row. Glide loads the avatar into the
 * row's image, and the nickname goes into its text. Rows have no click handling, and status and
 * followTime are not shown.
 */
package com.caldatia.funny.caldatia.module.main.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.module.main.bean.FavoriteBean
import com.golive.goo.R

/** The followed users with avatar and name. */
class FavoriteAdapter(private val list: MutableList<FavoriteBean>) : RecyclerView.Adapter<FavoriteAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favorite, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        Glide.with(holder.itemView.context).load(item.avatar).into(holder.avatar)
        holder.name.text = item.nickname
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout that lacks img_avatar or tv_name fail as soon as the holder is
         * created, instead of giving a null later at bind time.
         */
        val avatar = itemView.findViewById<ImageView>(R.id.img_avatar)!!
        val name = itemView.findViewById<TextView>(R.id.tv_name)!!
    }
}
