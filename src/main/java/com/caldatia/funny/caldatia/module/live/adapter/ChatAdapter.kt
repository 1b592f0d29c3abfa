/*
 * Binds the caller's mutable list of chat messages to RecyclerView rows, one row per message in
 * list order; because the list is held rather than copied, changes to it appear only after the
 * caller notifies the adapter.
 */
package com.caldatia.funny.caldatia.module.live.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.live.bean.ChatMessage
import com.golive.goo.R

/** The chat lines of a live room: sender name and text; the anchor's name stands out in yellow. */
class ChatAdapter(private val list: MutableList<ChatMessage>) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = list[position]
        holder.name.text = message.name
        // The colour is set on every bind, not once per holder, because holders are recycled: a
        // row reused after an anchor's line must be reset to grey.
        holder.name.setTextColor(if (message.fromAnchor) Color.parseColor("#FFC107") else Color.parseColor("#616161"))
        holder.content.text = message.content
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.tv_name)!!
        val content = itemView.findViewById<TextView>(R.id.tv_content)!!
    }
}
