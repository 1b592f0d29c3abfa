package com.caldatia.funny.caldatia.module.home.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.golive.goo.R

/**
 * The live anchors in a two-column grid; width is the content width, so each cell is half of it
 * wide and as high. A tap reports the cell and its position in the list.
 */
class LiveAdapter(private val width: Int, private val list: MutableList<LiveObject>, private val activity: Activity) :
    RecyclerView.Adapter<LiveAdapter.ViewHolder>() {

    private var listener: ((View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_adapter_text, parent, false)
        view.layoutParams.height = width / 2
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = list[position].nickname
        holder.itemView.setOnClickListener { listener?.invoke(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView as TextView
    }
}
