/*
 * Keeps the sending state outside the list, in two maps keyed by a message's requestId. A caller
 * adds the pending message, registers its local picture with addPendingFileMessage, and feeds
 * updateProgress while it uploads. It then calls replaceMessage with the sent message, or
 * removeFailedMessage; both clear the maps. Edits of messages already sent go by messageId
 * instead.
 */
package com.caldatia.funny.caldatia.module.messages.adapter

import android.app.Activity
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.module.messages.model.MessageItem
import com.golive.goo.R
import com.sendbird.android.BaseMessage
import com.sendbird.android.FileMessage
import com.sendbird.android.SendBird
import com.sendbird.android.UserMessage

/**
 * The private chat, newest first (the list is shown reversed). One's own messages sit at the end
 * side. A message still being sent (type 1, or a file added as pending) shows "Sending…" or its
 * upload percent, and a pending file shows its local picture until the sent one replaces it.
 * Sent and pending messages are matched by their request id.
 */
class MessageAdapter(private val activity: Activity, private val list: MutableList<MessageItem>, private val screenWidth: Int) :
    RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    /**
     * The local picture of each file still uploading, by requestId; it is shown instead of the
     * message url.
     */
    private val pendingUris = HashMap<String, Uri>()
    /**
     * The last upload percent per requestId; while present, it outranks the Sending text.
     */
    private val progress = HashMap<String, Int>()

    /**
     * Wraps the message in a MessageItem of type 0, so the row shows Sending only if a pending
     * picture or progress exists for its requestId.
     */
    fun addMessage(message: BaseMessage) {
        list.add(0, MessageItem(message))
        notifyItemInserted(0)
    }

    /**
     * Only notifies; the caller must already have inserted into the shared list at that position.
     */
    fun insertItem(position: Int) {
        notifyItemInserted(position)
    }

    fun refreshAll() {
        notifyDataSetChanged()
    }

    fun removeMessage(messageId: Long) {
        val index = list.indexOfFirst { it.message.messageId == messageId }
        if (index < 0) return
        list.removeAt(index)
        notifyItemRemoved(index)
    }

    fun updateMessage(message: BaseMessage) {
        val index = list.indexOfFirst { it.message.messageId == message.messageId }
        if (index < 0) return
        list[index] = MessageItem(message)
        notifyItemChanged(index)
    }

    fun addPendingFileMessage(message: FileMessage, uri: Uri) {
        // Only records the picture; the message itself must be added to the list separately.
        pendingUris[message.requestId] = uri
    }

    fun updateProgress(message: FileMessage, percent: Int) {
        progress[message.requestId] = percent
        val index = indexOfRequest(message.requestId)
        if (index >= 0) notifyItemChanged(index)
    }

    /** Puts the sent message in place of its pending one. */
    fun replaceMessage(message: BaseMessage) {
        // The map entries are dropped even when no row matches, so a message not in the list
        // leaves nothing behind.
        pendingUris.remove(message.requestId)
        progress.remove(message.requestId)
        val index = indexOfRequest(message.requestId)
        if (index < 0) return
        list[index] = MessageItem(message)
        notifyItemChanged(index)
    }

    fun removeFailedMessage(requestId: String) {
        pendingUris.remove(requestId)
        progress.remove(requestId)
        val index = indexOfRequest(requestId)
        if (index < 0) return
        list.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Returns the first row with that requestId, or -1.
     */
    private fun indexOfRequest(requestId: String) = list.indexOfFirst { it.message.requestId == requestId }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_message, parent, false))
        // Text bubbles may take up to two thirds of the screen: 720 px on a 1080 px screen.
        holder.content.maxWidth = screenWidth * 2 / 3
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        val message = item.message
        val requestId = message.requestId
        val mine = message.sender?.userId == SendBird.getCurrentUser()?.userId
        (holder.itemView as LinearLayout).gravity = if (mine) Gravity.END else Gravity.START
        holder.name.text = message.sender?.nickname
        holder.content.visibility = if (message is UserMessage) View.VISIBLE else View.GONE
        holder.file.visibility = if (message is FileMessage) View.VISIBLE else View.GONE
        if (message is UserMessage) holder.content.text = message.message
        if (message is FileMessage) Glide.with(activity).load(pendingUris[requestId] ?: message.url).into(holder.file)
        val percent = progress[requestId]
        holder.status.text = when {
            // Checks run in order. A known percent wins, so 40 formats R.string.adapter_progress
            // with 40. Otherwise type 1 or a pending picture shows the sending text. Anything else
            // is blank, which also clears recycled rows.
            percent != null -> activity.getString(R.string.adapter_progress, percent)
            item.type == 1 || pendingUris.containsKey(requestId) -> activity.getString(R.string.adapter_sending)
            else -> ""
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * !! makes holder creation fail at once if item_message lacks one of these ids.
         */
        val name = itemView.findViewById<TextView>(R.id.tv_name)!!
        val content = itemView.findViewById<TextView>(R.id.tv_content)!!
        val file = itemView.findViewById<ImageView>(R.id.img_file)!!
        val status = itemView.findViewById<TextView>(R.id.tv_status)!!
    }
}
