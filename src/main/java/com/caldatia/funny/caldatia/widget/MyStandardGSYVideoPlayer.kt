/*
 * Extends the standard GSY player with two extra children added in its constructor: a full-size
 * view at index 0, under everything else, and a square image view centred on top.
 */
package com.caldatia.funny.caldatia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/** The standard player with a background layer behind the picture and a loading image in the middle. */
class MyStandardGSYVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        StandardGSYVideoPlayer(context, attrs) {
    private val backgroundView = View(context)
    val imageLoading = ImageView(context)

    init {
        addView(backgroundView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // This is 96 dp in pixels, so at density 3.0 it is 288 px.
        val size = (96 * resources.displayMetrics.density).toInt()
        imageLoading.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageLoading, LayoutParams(size, size, Gravity.CENTER))
    }

    fun getBackgroundView(): View = backgroundView
}
