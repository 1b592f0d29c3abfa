/*
 * A two-state switch drawn by hand, as a pill-shaped track with a white knob. It starts off; each
 * click flips isRight, redraws, and then calls the listener with the new state.
 */
package com.caldatia.funny.caldatia.module.me.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** An on/off switch: a tap moves the knob to the other side and tells the listener whether it is now on the right (on). */
class WechatSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnToggleListener {
        fun onClick(isRight: Boolean)
    }

    private var isRight = false
    private var listener: OnToggleListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        setOnClickListener {
            isRight = !isRight
            invalidate()
            listener?.onClick(isRight)
        }
    }

    /**
     * Only one listener is kept, so a later call replaces it. With no listener set, clicks still
     * flip the switch.
     */
    fun setOnToggleListener(listener: OnToggleListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = resources.displayMetrics.density
        setMeasuredDimension(resolveSize((52 * d).toInt(), widthMeasureSpec), resolveSize((30 * d).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = if (isRight) Color.parseColor("#1FC969") else Color.parseColor("#C8CBD2")
        canvas.drawRoundRect(rect, r, r, paint)
        paint.color = Color.WHITE
        // The knob sits one radius (half the height) from the chosen edge. It is 3 dp smaller than
        // the track, so a rim of track colour shows around it.
        canvas.drawCircle(if (isRight) width - r else r, r, r - 3 * resources.displayMetrics.density, paint)
    }
}
