/*
 * Clips the image's drawing to a rounded rectangle the size of the view, then strokes a white
 * rounded border over it when the border width is above zero. The path and rect are reused on
 * every draw. Both setters only store the value and ask for a redraw.
 */
package com.caldatia.funny.caldatia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/** An ImageView with rounded corners (radius [setCorners], px) and an optional white border ([setBorderRadius], px wide). */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    /**
     * The default radius is 8 dp in pixels.
     */
    private var corners = (8 * resources.displayMetrics.density).toInt()
    private var border = 0
    private val path = Path()
    private val rect = RectF()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE }

    fun setCorners(corners: Int) {
        this.corners = corners
        invalidate()
    }

    fun setBorderRadius(border: Int) {
        this.border = border
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, corners.toFloat(), corners.toFloat(), Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
        if (border > 0) {
            borderPaint.strokeWidth = border.toFloat()
            // A stroke is centred on its line, so insetting the rect by half the width keeps the
            // whole border inside the view; a 4 px border is inset by 2 px.
            rect.inset(border / 2f, border / 2f)
            canvas.drawRoundRect(rect, corners.toFloat(), corners.toFloat(), borderPaint)
        }
    }
}
