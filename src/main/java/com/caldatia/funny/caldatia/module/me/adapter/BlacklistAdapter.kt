/*
 * Binds each BlacklistUser to an item_blacklist row by loading the avatar with Glide and setting
 * the nickname. The list is held by reference, so a caller that changes it must call a notify
 * method for the rows to update.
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
import com.caldatia.funny.caldatia.module.me.bean.BlacklistUser
import com.golive.goo.R

/** The blocked users with avatar and name. */
class BlacklistAdapter(private val context: Context, private val list: MutableList<BlacklistUser>) : RecyclerView.Adapter<BlacklistAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_blacklist, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Glide replaces any earlier load into the same recycled ImageView, so a reused row shows
        // this user's avatar.
        Glide.with(context).load(item.avatar).into(holder.avatar)
        holder.name.text = item.nickname
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * With the !!, a row layout that lacks img_avatar or tv_name fails as soon as the holder
         * is created.
         */
        val avatar = itemView.findViewById<ImageView>(R.id.img_avatar)!!
        val name = itemView.findViewById<TextView>(R.id.tv_name)!!
    }
}
