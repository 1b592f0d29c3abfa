/*
 * Plays frames by chaining one posted runnable. showFrame decodes the asset at the current index
 * into the image, then posts next after that frame's duration, and next calls showFrame with the
 * following index. In one-shot mode, going past the last frame stops the run; otherwise the index
 * wraps with modulo. Starting first stops any earlier run. Stopping cancels the pending runnable,
 * and it fires onFrameEnd only when a run was active.
 */
package com.caldatia.funny.caldatia.widget.hiframeanimation

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView

/** Plays a list of asset pictures one after another, once or in a loop. */
class FrameAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    interface OnFrameListener {
        fun onFrameStart()
        fun onFrameEnd()
    }

    private var oneShot = true
    private var frames: List<FrameAnimationItem> = emptyList()
    private var listener: OnFrameListener? = null
    private var index = 0
    private var running = false
    private val next = Runnable { showFrame(index + 1) }

    fun setOneShot(oneShot: Boolean) {
        this.oneShot = oneShot
    }

    fun setFrames(frames: List<FrameAnimationItem>) {
        this.frames = frames
    }

    fun setOnFrameListener(listener: OnFrameListener?) {
        this.listener = listener
    }

    fun startFrameAnimation() {
        if (frames.isEmpty()) return
        stopFrameAnimation()
        running = true
        listener?.onFrameStart()
        showFrame(0)
    }

    fun stopFrameAnimation() {
        removeCallbacks(next)
        if (running) {
            running = false
            listener?.onFrameEnd()
        }
    }

    private fun showFrame(i: Int) {
        if (!running) return
        if (i >= frames.size && oneShot) {
            stopFrameAnimation()
            return
        }
        // With 4 frames in loop mode, i = 4 becomes index 0.
        index = i % frames.size
        val frame = frames[index]
        context.assets.open(frame.assetPath).use { setImageBitmap(BitmapFactory.decodeStream(it)) }
        postDelayed(next, frame.duration.toLong())
    }
}
