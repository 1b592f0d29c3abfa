/*
 * Binds a list of CountryObject rows that the caller owns into RecyclerView cells. Each bind loads
 * the flag with Glide, writes the name and the area code, and sets a click that passes the clicked
 * view and the row's position to the listener from setOnItemClickListener. The adapter keeps the
 * list by reference, so callers change it in place and then call refresh.
 */
package com.caldatia.funny.caldatia.module.login.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.module.login.bean.CountryObject
import com.golive.goo.R

/** The countries with flag, name and phone code; a tap reports the row view and its position. */
class CountryAdapter(private val list: MutableList<CountryObject>) : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {

    private var listener: ((View?, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (View?, Int) -> Unit) {
        this.listener = listener
    }

    /** Shows the list again after the caller changed it in place. */
    fun refresh() {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val country = list[position]
        Glide.with(holder.itemView.context).load(country.flag).into(holder.flag)
        holder.name.text = country.countryName
        // For an areaCode of "44" the cell shows "+44".
        holder.code.text = "+" + country.areaCode
        // The position is read when the tap happens, not when the row is bound, so the index still
        // holds after rows have moved; it can be RecyclerView.NO_POSITION while the row is being
        // removed.
        holder.itemView.setOnClickListener { listener?.invoke(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val flag = itemView.findViewById<ImageView>(R.id.img_flag)!!
        val name = itemView.findViewById<TextView>(R.id.tv_name)!!
        val code = itemView.findViewById<TextView>(R.id.tv_code)!!
    }
}
