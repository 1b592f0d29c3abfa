/*
 * Feeds an expandable list from a fixed list of HelpItem. Each item's title becomes a group row,
 * and each string in its items list becomes a child row. Group and child rows both come from the
 * single TextView layout through text(). That helper reuses convertView and marks a group as
 * selected while it is expanded. Ids are plain positions and are declared unstable.
 */
package com.caldatia.funny.caldatia.module.me.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.caldatia.funny.caldatia.module.me.bean.HelpItem
import com.golive.goo.R

/** The help questions as groups, each opening onto its answer lines. */
class HelpAdapter(private val context: Context, private val helpItems: List<HelpItem>) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = helpItems.size

    /**
     * A null items list counts as zero answers, so the question still shows but opens onto
     * nothing.
     */
    override fun getChildrenCount(groupPosition: Int): Int = helpItems[groupPosition].items?.size ?: 0

    override fun getGroup(groupPosition: Int): Any = helpItems[groupPosition]

    /**
     * The !! depends on getChildrenCount reporting zero for a null items list, which leaves such a
     * group with no valid child index.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any = helpItems[groupPosition].items!![childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    /**
     * Answer lines report as not selectable.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View =
        text(convertView, parent, helpItems[groupPosition].title, isExpanded)

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View =
        text(convertView, parent, helpItems[groupPosition].items!![childPosition], false)

    private fun text(convertView: View?, parent: ViewGroup, text: String?, selected: Boolean): View {
        // The cast requires the root view of item_adapter_text to be a TextView.
        val view = (convertView ?: LayoutInflater.from(context).inflate(R.layout.item_adapter_text, parent, false)) as TextView
        view.text = text
        // Child rows always pass false, so a recycled view that had been an expanded group loses
        // its highlight once it is bound as a child.
        view.isSelected = selected
        return view
    }
}
