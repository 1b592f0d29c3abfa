/*
 * Shows a bottom sheet that lists a video's comments and posts new ones. Every show refetches from
 * index 0 and replaces the list. A send first stores the comment through LiveApi.commentVideo;
 * only after success does it insert a local copy at the top and send a SendBird message on the
 * channel from the builder. That channel must be set before a comment succeeds, because the
 * success path dereferences it with !!.
 */
package com.caldatia.funny.caldatia.module.live.dialog

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.live.bean.Comment
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdHelper
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.golive.goo.R
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import org.json.JSONObject

/**
 * A short video's comments, newest first, with a box to add one. A comment the server takes is
 * also sent on the video's comment channel; onCommentSent tells whether that message went out.
 */
class VideoCommentDialog(private val activity: Activity) : Dialog(activity, R.style.MyTransparentDialog) {
    private var channel: GroupChannel? = null
    private var videoId = 0
    private var cover: String? = null
    private var onCommentSent: ((Boolean) -> Unit)? = null
    /**
     * The adapter's backing list, where index 0 is the top row.
     */
    private val comments = ArrayList<Comment>()
    private val adapter = CommentAdapter()
    private val emptyText: TextView

    init {
        setContentView(R.layout.dialog_video_comment)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        val list = findViewById<RecyclerView>(R.id.comment_list)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        emptyText = findViewById(R.id.comment_empty)
        val input = findViewById<EditText>(R.id.input_text)
        findViewById<View>(R.id.input_send).setOnClickListener {
            // Whitespace-only input is ignored and stays in the box. Real text is cleared before
            // the server answers, whatever the outcome.
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                input.setText("")
                comment(text)
            }
        }
    }

    override fun show() {
        super.show()
        // Asks for up to PAGE_SIZE comments starting at index 0; this dialog requests no later
        // page.
        LiveApi.getComments(videoId, 0, PAGE_SIZE, object : ResponseCallback<List<Comment>> {
            override fun onSuccess(data: List<Comment>) {
                comments.clear()
                comments.addAll(data)
                showComments()
            }

            // onEmpty also clears the list, so rows from an earlier show do not linger. onFailure
            // is not overridden here, so a failed fetch keeps whatever was shown.
            override fun onEmpty() {
                comments.clear()
                showComments()
            }
        })
    }

    private fun showComments() {
        // The empty text is toggled with every refresh, so it matches the list after each replace
        // or insert.
        emptyText.visibility = if (comments.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    private fun comment(text: String) {
        LiveApi.commentVideo(text, videoId, object : ResponseCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
                val me = AppConfig.personCenter
                // The new row is built from the cached profile and the current time, not
                // refetched, and goes to index 0 to sit above older comments.
                comments.add(0, Comment().apply {
                    userId = AppConfig.getUserId()
                    nickname = me.nickname
                    avatar = me.avatar
                    content = text
                    createTime = System.currentTimeMillis()
                })
                showComments()
                // The JSON data carries videoId and videoImg alongside the comment text and the
                // Comment tag.
                val json = JSONObject().put("videoId", videoId).put("videoImg", cover)
                SendBirdHelper.sendMessage(channel!!, text, json.toString(), "Comment", object : ChannelCallback() {
                    override fun onResult(success: Boolean, result: BaseMessage?) {
                        // Once the server has accepted the comment, onCommentSent reports the
                        // channel message's outcome.
                        onCommentSent?.invoke(success)
                    }
                })
            }

            override fun onFailure(msg: String?) {
                // A server refusal reports false, and no local row is added.
                onCommentSent?.invoke(false)
            }
        })
    }

    private inner class CommentAdapter : RecyclerView.Adapter<CommentAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val avatar = view.findViewById<CircleImageView>(R.id.comment_avatar)!!
            val name = view.findViewById<TextView>(R.id.comment_name)!!
            val content = view.findViewById<TextView>(R.id.comment_content)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))

        override fun getItemCount() = comments.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val comment = comments[position]
            holder.name.text = comment.nickname
            holder.content.text = comment.content
            Glide.with(activity).load(comment.avatar).into(holder.avatar)
        }
    }

    /**
     * This builder has no build(); show() is the only way it displays the dialog.
     */
    class VideoCommentDialogBuilder(activity: Activity) {
        private val dialog = VideoCommentDialog(activity)

        fun setChannel(channel: GroupChannel) = apply { dialog.channel = channel }

        fun setVideoId(videoId: Int) = apply { dialog.videoId = videoId }

        fun setCover(cover: String?) = apply { dialog.cover = cover }

        fun setOnCommentSent(listener: (Boolean) -> Unit) = apply { dialog.onCommentSent = listener }

        fun show() = dialog.show()
    }

    companion object {
        const val TAG = "VideoCommentDialog"
        /**
         * A video with 120 comments shows only its first 50 here.
         */
        private const val PAGE_SIZE = 50
    }
}
