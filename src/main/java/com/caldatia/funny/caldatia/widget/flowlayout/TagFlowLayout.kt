/*
 * Rebuilds its children from a TagAdapter. Setting the adapter unhooks the old adapter's callback,
 * hooks notifyDataChanged to bindTags and binds at once. Each binding removes all views and adds
 * one per item, each with a click handler that passes the view, its position and this layout to
 * the listener.
 */
package com.caldatia.funny.caldatia.widget.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A FlowLayout whose tags come from a [TagAdapter]; a click on a tag goes to the [OnTagClickListener]. */
class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {
    fun interface OnTagClickListener {
        fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean
    }

    private var listener: OnTagClickListener? = null

    var adapter: TagAdapter<*>? = null
        set(value) {
            field?.setOnDataChanged(null)
            field = value
            value?.setOnDataChanged(Runnable { bindTags() })
            bindTags()
        }

    fun setOnTagClickListener(listener: OnTagClickListener) {
        this.listener = listener
    }

    private fun bindTags() {
        removeAllViews()
        @Suppress("UNCHECKED_CAST")
        val tags = adapter as TagAdapter<Any?>? ?: return
        for (i in 0 until tags.count) {
            val view = tags.getView(this, i, tags.getItem(i))
            view.setOnClickListener { listener?.onTagClick(it, i, this) }
            addView(view)
        }
    }
}
