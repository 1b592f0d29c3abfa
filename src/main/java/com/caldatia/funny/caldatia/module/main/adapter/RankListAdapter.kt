/*
 * Binds ranking rows with their place, avatar, name and a value picked by the current type.
 * setType changes the type and rebinds every row.
 */
package com.caldatia.funny.caldatia.module.main.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.module.main.bean.RankItem
import com.golive.goo.R

/**
 * The ranking below the podium: the list starts at place 4. The shown value follows the ranking
 * type as on the podium: charm for types 1, 3 and 5, the gift value for the others.
 */
class RankListAdapter(private val list: MutableList<RankItem>) : RecyclerView.Adapter<RankListAdapter.ViewHolder>() {

    /**
     * Starts at 1, so rows show charm values until setType is called.
     */
    private var type = 1

    fun setType(type: Int) {
        this.type = type
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rank, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Index 0 is shown as place 4 and index 1 as place 5, because the first three places sit
        // on the podium and not in this list.
        holder.rank.text = (position + 4).toString()
        Glide.with(holder.itemView.context).load(item.avatarUrl).into(holder.avatar)
        holder.name.text = item.name
        // Type 3 reads charmValue, and type 2 or 4 reads giftValue. Any type outside 1, 3 and 5,
        // such as 0 or 6, also falls through to giftValue.
        holder.value.text = (if (type == 1 || type == 3 || type == 5) item.charmValue else item.giftValue).toString()
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rank = itemView.findViewById<TextView>(R.id.tv_rank)!!
        val avatar = itemView.findViewById<ImageView>(R.id.img_avatar)!!
        val name = itemView.findViewById<TextView>(R.id.tv_name)!!
        val value = itemView.findViewById<TextView>(R.id.tv_value)!!
    }
}
