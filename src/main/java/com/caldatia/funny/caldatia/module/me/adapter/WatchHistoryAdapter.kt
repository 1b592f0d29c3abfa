/*
 * Binds a list of watch-history entries to RecyclerView rows. A tap on a row goes to the ItemClick
 * callback, with the row's position read from the view tag. A tap on the close button opens a
 * confirm dialog. On confirm, the entry's videoId is passed to VideoRepository.collectVideo with
 * false. On success the entry is removed and the whole list is rebound. The adapter keeps the list
 * reference it was given, not a copy, so it shares that list with the caller until
 * setWatchHistoryList swaps it.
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
import com.caldatia.funny.caldatia.module.home.video.VideoRepository
import com.caldatia.funny.caldatia.module.me.bean.WatchHistoryObject
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.caldatia.funny.caldatia.widget.RoundImageView
import com.golive.goo.R

class WatchHistoryAdapter(
        private var watchHistoryList: MutableList<WatchHistoryObject>,
        private val mContext: Context,
        private val item: ItemClick
) : RecyclerView.Adapter<WatchHistoryAdapter.WatchHistoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchHistoryViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: WatchHistoryViewHolder, position: Int) {
        bindItemViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return watchHistoryList.size
    }

    fun createItemViewHolder(group: ViewGroup, viewType: Int): WatchHistoryViewHolder {
        val view = LayoutInflater.from(group.context).inflate(R.layout.item_history_video, null)
        // A single listener is attached when the view is created and holds no position. This is
        // why the position travels through the tag, which each bind rewrites.
        view.setOnClickListener(HistoryItemClickListener())
        return WatchHistoryViewHolder(view)
    }

    fun bindItemViewHolder(holder: WatchHistoryViewHolder, position: Int) {
        val watchHistory = watchHistoryList[position]
        holder.title.text = watchHistory.videoTitle
        Glide.with(mContext).load(watchHistory.avatar).into(holder.userHead)
        Glide.with(mContext).load(watchHistory.videoUrl).into(holder.videoCover)
        holder.userName.text = watchHistory.nickname
        // The counts are turned into strings because text takes a CharSequence. Passing an Int to
        // setText would be read as a resource id.
        holder.thumbUp.text = watchHistory.thumbUp.toString()
        holder.seeCount.text = watchHistory.watchCount.toString()
        // The listener is replaced on every bind, so a recycled row does not keep the handler of
        // the entry it showed before. The closure captures the position as of this bind.
        holder.closeButton.setOnClickListener {
            DialogUtils.showConfirmDialog(mContext,
                    mContext.getString(R.string.remove_this_video),
                    mContext.getString(R.string.are_you_sure),
                    mContext.getString(R.string.confirm),
                    mContext.getString(R.string.cancel)) { _, cancel ->
                if (!cancel) {
                    // The list is indexed when the user confirms, not when the row was bound. The
                    // dialog callback's second argument is true for cancel, so only a confirm
                    // reaches this call.
                    removeHistory(false, watchHistoryList[position], position)
                }
            }
        }
        // The item click listener reads the position back from the tag
        holder.itemView.tag = position
    }

    /**
     * A null entry does nothing: no request is sent and no toast is shown. isLike is passed
     * straight through to collectVideo.
     */
    private fun removeHistory(isLike: Boolean, watchHistory: WatchHistoryObject?, position: Int) {
        watchHistory?.let {
            VideoRepository.collectVideo(it.videoId, isLike, object : ResponseCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    // The entry is dropped only after the repository reports success. On failure
                    // the list stays as it was. It is dropped as itself, not by the position it had
                    // when confirmed, which an earlier removal finishing first may have shifted.
                    watchHistoryList.remove(it)
                    ToastUtils.showToast(mContext.getString(R.string.delete_success))
                    // The same list is passed back, so the only effect is notifyDataSetChanged.
                    // Every row is rebound, which brings its tag and close-button position in line
                    // with the shortened list.
                    setWatchHistoryList(watchHistoryList)
                }

                override fun onFailure(error: String?) {
                    ToastUtils.showToast(mContext.getString(R.string.remove_fail))
                }

            })
        }
    }

    /**
     * Only the reference is stored. Later changes the caller makes to this list appear on screen
     * after the next notify.
     */
    fun setWatchHistoryList(watchHistoryList: MutableList<WatchHistoryObject>) {
        this.watchHistoryList = watchHistoryList
        notifyDataSetChanged()
    }

    inner class WatchHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! means that if a layout lacks any of these ids, a NullPointerException is thrown
         * when the holder is built rather than later during binding.
         */
        val title = itemView.findViewById<TextView>(R.id.tv_videoTitle)!!
        val videoCover = itemView.findViewById<RoundImageView>(R.id.img_videoUrl)!!
        val userHead = itemView.findViewById<CircleImageView>(R.id.img_userHead)!!
        val userName = itemView.findViewById<TextView>(R.id.tv_userName)!!
        val thumbUp = itemView.findViewById<TextView>(R.id.tv_thumbUp)!!
        val seeCount = itemView.findViewById<TextView>(R.id.tv_see)!!
        val closeButton = itemView.findViewById<ImageView>(R.id.img_close)!!
    }

    inner class HistoryItemClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // This relies on bindItemViewHolder having stored an Int tag on the row before it can
            // be clicked. A null view or a missing tag throws here.
            val position = v!!.tag as Int
            item.OnItemClick(v, position)
        }

    }
}
