package com.caldatia.funny.caldatia.module.me.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.pays.bean.PayWay
import com.golive.goo.R

/** The pay ways; one is selected at a time, and a tap selects it and reports its position and name. */
class PayWayAdapter(private val list: MutableList<PayWay>) : RecyclerView.Adapter<PayWayAdapter.ViewHolder>() {

    private var listener: ((Int, String) -> Unit)? = null

    fun setOnPayWaySelected(listener: (Int, String) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_adapter_text, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val payWay = list[position]
        holder.name.text = payWay.name
        holder.name.isSelected = payWay.isSelected
        holder.itemView.setOnClickListener {
            // Read before notifyDataSetChanged, which leaves the holder's position unknown until the next layout.
            val at = holder.adapterPosition
            list.forEach { it.isSelected = false }
            payWay.isSelected = true
            notifyDataSetChanged()
            listener?.invoke(at, payWay.name)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView as TextView
    }
}
