/*
 * Draws grid lines for a paged layout. For each attached child it finds the cell's place within
 * its page and strokes the cell's right and bottom edges. It skips the right edge in the last
 * column and the bottom edge in the last row, so the page's outer border stays bare.
 */
package com.caldatia.funny.caldatia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.RecyclerView

/** Draws a thin divider between the cells of each page of a [HorizontalPageLayoutManager], none on a page's edge. */
class PageEdgeDecoration(context: Context, private val layoutManager: HorizontalPageLayoutManager) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        color = 0x33FFFFFF
        strokeWidth = context.resources.displayMetrics.density
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val columns = layoutManager.columns
        val pageSize = layoutManager.rows * columns
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // This is the cell's place within its page. With 2 rows and 4 columns, adapter
            // position 11 gives 3, which is the last column of the first row, so only the bottom
            // line is drawn.
            val inPage = parent.getChildAdapterPosition(child) % pageSize
            if (inPage % columns != columns - 1) {
                c.drawLine(child.right.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat(), paint)
            }
            if (inPage / columns != layoutManager.rows - 1) {
                c.drawLine(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
