/*
 * Snaps a horizontally scrolling RecyclerView to pages that are each as wide as the view. Once
 * setUpRecyclerView has run, a fling moves one page in its direction, and a drag that ends between
 * pages settles on the nearest one. Both paths go through scrollToPage, which clamps the target,
 * scrolls by the remaining distance and calls the listener only when the remembered page changes.
 * Until a RecyclerView is set, the scrolling methods do nothing.
 */
package com.caldatia.funny.caldatia.widget

import android.support.v7.widget.RecyclerView

/** Makes a horizontally scrolling RecyclerView stop on whole pages and reports the page shown. */
class PagingScrollHelper {
    fun interface OnPageChangeListener {
        fun onPageChange(index: Int)
    }

    private var recyclerView: RecyclerView? = null
    private var listener: OnPageChangeListener? = null
    private var startOffset = 0
    private var page = 0

    fun setUpRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                // Only the sign of the horizontal speed counts, so any fling moves exactly one
                // page from the remembered one, however strong it is.
                val target = if (velocityX > 0) page + 1 else if (velocityX < 0) page - 1 else page
                scrollToPage(target)
                return true
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> startOffset = rv.computeHorizontalScrollOffset()
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val width = rv.width
                        // An offset that is already a multiple of the width is left alone.
                        // Otherwise an offset of 1500 in a 1080-wide view gives 1.39, which rounds
                        // to page 1.
                        if (width > 0 && rv.computeHorizontalScrollOffset() % width != 0) {
                            scrollToPage(Math.round(rv.computeHorizontalScrollOffset().toFloat() / width))
                        }
                    }
                }
            }
        })
    }

    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        this.listener = listener
    }

    /** Goes back to the page held before the data or size changed. */
    fun updateLayout() {
        val rv = recyclerView ?: return
        // The scroll is posted, so the range and width are read later on the main thread and not
        // during the change itself.
        rv.post { scrollToPage(page) }
    }

    fun scrollToPage(index: Int) {
        val rv = recyclerView ?: return
        // The page count is the scroll range divided by the width; max(1, …) keeps a zero width
        // from dividing by zero.
        val pages = rv.computeHorizontalScrollRange() / Math.max(1, rv.width)
        // With 3 pages, an index of 5 becomes 2 and an index of -1 becomes 0.
        val target = Math.max(0, Math.min(index, pages - 1))
        rv.smoothScrollBy(target * rv.width - rv.computeHorizontalScrollOffset(), 0)
        if (target != page) {
            page = target
            listener?.onPageChange(page)
        }
    }
}
