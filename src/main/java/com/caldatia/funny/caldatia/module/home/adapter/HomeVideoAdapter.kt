/*
 * getItemViewType maps each section to a layout, and onAttachedToRecyclerView lets the grid give
 * one column only to plain clips. onCreateViewHolder sets each cover's height to one column width,
 * and onBindViewHolder fills clips, titles and rows. Every tap goes to the listener from
 * setListener, and taps before it is set do nothing.
 */
package com.caldatia.funny.caldatia.module.home.adapter

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.module.home.bean.VideoSection
import com.caldatia.funny.caldatia.module.home.interfaces.FragmentVideoListener
import com.golive.goo.R

/**
 * The home feed over the caller's list of sections: type 1 is the row of live anchors (with
 * "more"), type 2 the row of video types, type 3 one clip. A clip marked special is the title of
 * the free or the VIP area (price 0.0 is the free one, whose tap opens more free clips). Rows and
 * titles span the grid's `spanCount` columns; clips take one column of `width / spanCount` pixels. Both
 * callers pass false for header, and no header row is drawn.
 */
class HomeVideoAdapter(
    private val activity: Activity?,
    private val width: Int,
    private val spanCount: Int,
    private val list: MutableList<VideoSection>,
    @Suppress("unused") private val header: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: FragmentVideoListener? = null

    fun setListener(listener: FragmentVideoListener) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        val section = list[position]
        // A clip flagged special becomes TITLE (4), so it gets the text layout and a full row; the
        // flag is ignored on rows. Example: a special type 3 gives 4, a plain type 3 gives 3, and
        // type 1 gives 1.
        return if (section.type == 3 && section.video?.special == true) TITLE else section.type
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Spans exist only on a GridLayoutManager; any other manager keeps its own sizing.
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With spanCount 2, two plain clips share a line, while titles and both row types take
            // both columns.
            override fun getSpanSize(position: Int): Int = if (getItemViewType(position) == 3) 1 else spanCount
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            3 -> VideoHolder(inflater.inflate(R.layout.item_home_video, parent, false)).also {
                // Example: width 720 and spanCount 2 make each cover 360 pixels high.
                it.cover.layoutParams.height = width / spanCount
            }
            // Titles need no holder fields; onBindViewHolder casts the itemView to TextView.
            TITLE -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_adapter_text, parent, false)) {}
            else -> RowHolder(inflater.inflate(R.layout.item_home_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = list[position]
        when (holder) {
            is VideoHolder -> {
                // A clip or title section must carry a video, or this throws.
                val video = section.video!!
                Glide.with(activity ?: holder.itemView.context).load(video.cover).into(holder.cover)
                holder.title.text = video.title
                holder.count.text = video.playCount.toString()
                // adapterPosition is read at tap time, so it stays right after items above move.
                holder.itemView.setOnClickListener { listener?.onClickVideoItem(holder.adapterPosition, video) }
            }
            is RowHolder -> bindRow(holder, section, position)
            else -> {
                val video = section.video!!
                (holder.itemView as TextView).text = video.title
                // Only the free area's title, with price 0.0, reacts; the VIP title ignores taps.
                holder.itemView.setOnClickListener { if (video.price == 0.0) listener?.onClickFreeMore() }
            }
        }
    }

    private fun bindRow(holder: RowHolder, section: VideoSection, position: Int) {
        // Recycled holders keep their old cells, so they are cleared before the new ones go in.
        holder.items.removeAllViews()
        val inflater = LayoutInflater.from(holder.itemView.context)
        fun cell(text: String?, selected: Boolean, click: () -> Unit) {
            val view = inflater.inflate(R.layout.item_adapter_text, holder.items, false) as TextView
            view.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            view.text = text
            view.isSelected = selected
            view.setOnClickListener { click() }
            holder.items.addView(view)
        }
        if (section.type == 1) {
            holder.more.visibility = View.VISIBLE
            holder.more.setOnClickListener { listener?.onClickLiveMore() }
            // Both the section's position and the live's index reach the listener; a null lives
            // list leaves the row empty.
            section.lives?.forEachIndexed { index, live ->
                cell(live.nickname, false) { listener?.onClickLiveItem(position, index, live) }
            }
        } else {
            // Hidden again because a recycled holder may have shown it for a live row.
            holder.more.visibility = View.GONE
            section.videoTypes?.forEach { videoType ->
                cell(videoType.name, videoType.isSelected) { listener?.onClickVideoTypeItem(videoType) }
            }
        }
    }

    override fun getItemCount(): Int = list.size

    class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover = itemView.findViewById<ImageView>(R.id.img_cover)!!
        val title = itemView.findViewById<TextView>(R.id.tv_title)!!
        val count = itemView.findViewById<TextView>(R.id.tv_count)!!
    }

    class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val more = itemView.findViewById<TextView>(R.id.tv_more)!!
        val items = itemView.findViewById<LinearLayout>(R.id.ly_items)!!
    }

    private companion object {
        /**
         * TITLE sits beside section types 1 to 3, so it must stay distinct from them.
         */
        const val TITLE = 4
    }
}
