/*
 * Shows each LoginType's name in a cell whose inflated root is itself the TextView. A tap reports
 * the cell's current adapter position to the listener from setOnItemClickListener, and until a
 * listener is set, taps report nothing.
 */
package com.caldatia.funny.caldatia.module.login.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.login.bean.LoginType
import com.golive.goo.R

/** One cell per login way, showing its name; a tap reports the cell's position. */
class LoginTypeAdapter(private val list: List<LoginType>) : RecyclerView.Adapter<LoginTypeAdapter.ViewHolder>() {

    private var listener: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_adapter_text, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = list[position].name
        holder.itemView.setOnClickListener { listener?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast requires the root view of item_adapter_text to be a TextView; any other root
         * makes holder creation fail here.
         */
        val name = itemView as TextView
    }
}
