/*
 * Lets the user toggle any number of SelectTypeContent entries. Each choice is stored in the
 * entry's own isSelected flag, so the state lives in the caller's list. getSelectedData filters
 * that list in list order whenever it is called. A tap flips one entry and redraws only its row.
 */
package com.caldatia.funny.caldatia.module.me.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.funny.caldatia.module.me.bean.SelectTypeContent
import com.golive.goo.R

/**
 * Types or hobbies to pick from; a tap toggles one. Types carry their text in typeName and hobbies
 * in name, so the row shows whichever is set.
 */
class SelectKindAdapter(private val context: Context, private val list: MutableList<SelectTypeContent>) :
    RecyclerView.Adapter<SelectKindAdapter.ViewHolder>() {

    /**
     * Each call builds a new list holding the same entry objects, so later toggles also change
     * entries already returned.
     */
    fun getSelectedData(): List<SelectTypeContent> = list.filter { it.isSelected }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_adapter_text, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = list[position]
        // A non-empty typeName always wins, and name is shown only when typeName is empty.
        holder.name.text = if (content.typeName.isEmpty()) content.name else content.typeName
        holder.name.isSelected = content.isSelected
        holder.itemView.setOnClickListener {
            content.isSelected = !content.isSelected
            // notifyItemChanged rebinds just this row, so its selected state flips without the
            // other rows being redrawn.
            notifyItemChanged(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView as TextView
    }
}
