/*
 * Each draw rebuilds one reused circle path from the current size, so a resized view needs no
 * extra handling.
 */
package com.caldatia.funny.caldatia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/** An ImageView clipped to the largest circle that fits it (avatars). */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // The radius is half the shorter side: a 100x60 view gets radius 30 centred at (50, 30).
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        // save and restore keep the clip from lasting past the image's own drawing.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
