/*
 * Places children by page arithmetic alone, and offsetX is the only scroll state. Each layout or
 * scroll clamps offsetX to between 0 and maxOffset, scraps every child, and re-adds only the items
 * that overlap the view's width. Item i goes on page i / pageSize, at column inPage % columns and
 * row inPage / columns. Scroll range, offset and extent are all measured in page widths.
 */
package com.caldatia.funny.caldatia.widget

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/** Lays items out in pages of rows x columns, page after page from left to right; scrolls horizontally. */
class HorizontalPageLayoutManager(val rows: Int, val columns: Int) : RecyclerView.LayoutManager() {
    private var offsetX = 0
    private val pageSize get() = rows * columns
    private val itemWidth get() = pageWidth / columns
    private val itemHeight get() = (height - paddingTop - paddingBottom) / rows
    val pageWidth get() = width - paddingLeft - paddingRight
    /**
     * This rounds up, so 7 items in 2x3 pages make 2 pages.
     */
    val pageCount get() = (itemCount + pageSize - 1) / pageSize

    override fun generateDefaultLayoutParams() =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        offsetX = Math.max(0, Math.min(offsetX, maxOffset()))
        fill(recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // dx is clamped so offsetX stays in range, and returning less than dx marks the edge: with
        // offsetX 0 and dx -30, 0 is consumed.
        val consumed = Math.max(-offsetX, Math.min(dx, maxOffset() - offsetX))
        offsetX += consumed
        fill(recycler)
        return consumed
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State) = offsetX

    override fun computeHorizontalScrollRange(state: RecyclerView.State) = pageCount * pageWidth

    override fun computeHorizontalScrollExtent(state: RecyclerView.State) = pageWidth

    private fun maxOffset() = Math.max(0, (pageCount - 1) * pageWidth)

    /** Lays out the items of the pages that show at offsetX. */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        // Without a width yet, item sizes would be zero or negative, so nothing is laid out.
        if (pageWidth <= 0) return
        for (i in 0 until itemCount) {
            val page = i / pageSize
            val inPage = i % pageSize
            val left = paddingLeft + page * pageWidth + (inPage % columns) * itemWidth - offsetX
            if (left + itemWidth <= 0 || left >= width) continue
            val top = paddingTop + (inPage / columns) * itemHeight
            val view = recycler.getViewForPosition(i)
            addView(view)
            view.layoutParams.width = itemWidth
            view.layoutParams.height = itemHeight
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight)
        }
    }
}
