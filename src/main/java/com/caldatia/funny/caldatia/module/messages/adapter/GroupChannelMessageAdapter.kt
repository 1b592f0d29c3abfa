/*
 * Shows SendBird group-channel messages over a list that the caller owns and this adapter edits in
 * place, reusing MessageAdapter's row layout and ViewHolder. Changes find rows by messageId and
 * notify just that row; an id not in the list is ignored. Unlike MessageAdapter, it tracks no
 * pending sends or upload progress.
 */
package com.caldatia.funny.caldatia.module.messages.adapter

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.golive.goo.R
import com.sendbird.android.BaseMessage
import com.sendbird.android.FileMessage
import com.sendbird.android.SendBird
import com.sendbird.android.UserMessage

/**
 * The public group chat newest first, as its pages come, over the caller's list; a new message goes on top.
 * customType is the channel's custom type, kept as the caller hands it in.
 */
class GroupChannelMessageAdapter(private val list: MutableList<BaseMessage>, @Suppress("unused") private val customType: String) :
    RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    fun addMessage(message: BaseMessage) {
        list.add(0, message)
        notifyItemInserted(0)
    }

    fun deleteMessage(messageId: Long) {
        val index = list.indexOfFirst { it.messageId == messageId }
        if (index < 0) return
        list.removeAt(index)
        notifyItemRemoved(index)
    }

    fun updateMessage(message: BaseMessage) {
        val index = list.indexOfFirst { it.messageId == message.messageId }
        if (index < 0) return
        list[index] = message
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: MessageAdapter.ViewHolder, position: Int) {
        val message = list[position]
        // A row counts as one's own when the sender's id equals the signed-in SendBird user's id.
        // When both ids are null, they compare equal too.
        val mine = message.sender?.userId == SendBird.getCurrentUser()?.userId
        (holder.itemView as LinearLayout).gravity = if (mine) Gravity.END else Gravity.START
        holder.name.text = message.sender?.nickname
        // Every bind sets both visibilities and the status, because holders are recycled between
        // text rows and file rows.
        holder.content.visibility = if (message is UserMessage) View.VISIBLE else View.GONE
        holder.file.visibility = if (message is FileMessage) View.VISIBLE else View.GONE
        if (message is UserMessage) holder.content.text = message.message
        if (message is FileMessage) Glide.with(holder.itemView.context).load(message.url).into(holder.file)
        // The status stays blank, since this chat shows no send state.
        holder.status.text = ""
    }

    override fun getItemCount(): Int = list.size
}
