package com.caldatia.funny.caldatia.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Adds the given spaces (px) around every item: top, left, bottom, right. */
class SpaceItemDecoration(private val top: Int, private val left: Int, private val bottom: Int, private val right: Int) :
        RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }
}
