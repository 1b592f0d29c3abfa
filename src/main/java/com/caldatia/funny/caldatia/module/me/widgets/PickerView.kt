/*
 * Draws up to five strings around the selected index and turns vertical drags into selection
 * steps. offset holds the pixels dragged since the last step and shifts every drawn row. Each time
 * it passes half a row, move() changes the selection and offset jumps back by a row, so the rows
 * appear to roll. On release offset returns to 0 and the view snaps to the selected row.
 */
package com.caldatia.funny.caldatia.module.me.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** A wheel of strings: the selected one is drawn large in the middle, and a vertical drag moves the selection. */
class PickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var data: List<String> = emptyList()
    private var loop = false
    private var selected = 0
    private var offset = 0f
    private var lastY = 0f
    private val density = resources.displayMetrics.density
    private val itemHeight = 40 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setData(data: List<String>) {
        this.data = data
        // Keeps the old selection when it still fits, and otherwise moves it to the last item; an
        // empty list leaves 0.
        selected = Math.min(selected, Math.max(0, data.size - 1))
        invalidate()
    }

    fun setIsLoop(loop: Boolean) {
        this.loop = loop
    }

    fun setSelected(index: Int) {
        // Indices outside the current data are ignored, so setData must come first.
        if (index in data.indices) selected = index
        invalidate()
    }

    fun getSelect(): Int = selected

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((80 * density).toInt(), widthMeasureSpec), resolveSize((itemHeight * 5).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (data.isEmpty()) return
        val cx = width / 2f
        val cy = height / 2f
        for (d in -2..2) {
            // Looping wraps through floorMod: with 12 items and selection 0, d = -2 draws item 10.
            // Without looping, that row is skipped.
            val i = if (loop) Math.floorMod(selected + d, data.size) else selected + d
            if (i !in data.indices) continue
            val y = cy + d * itemHeight + offset
            // near is 1 on the centre line and 0 at 2.5 rows away, scaling the text from 14 to 20
            // dp and the alpha from 90 to 255.
            val near = 1f - Math.min(1f, Math.abs(y - cy) / (itemHeight * 2.5f))
            paint.textSize = (14 + 6 * near) * density
            paint.color = Color.argb((90 + 165 * near).toInt(), 0x33, 0x33, 0x33)
            canvas.drawText(data[i], cx, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                // At density 1 a row is 40 px. A 25 px drag down passes 20, steps back one item
                // and leaves offset at -15. At the end of a list that does not loop, move() fails
                // and offset keeps the whole drag until release.
                while (offset > itemHeight / 2 && move(-1)) offset -= itemHeight
                while (offset < -itemHeight / 2 && move(1)) offset += itemHeight
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                offset = 0f
                invalidate()
            }
        }
        // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP events
        // that follow.
        return true
    }

    /** Moves the selection by one step; false at an end of a list that does not loop. */
    private fun move(step: Int): Boolean {
        if (data.isEmpty()) return false
        val next = selected + step
        selected = when {
            loop -> Math.floorMod(next, data.size)
            next in data.indices -> next
            else -> return false
        }
        return true
    }
}
