/*
 * Adds a new heart image at bottom centre on each call. Over 1.5 s the heart rises by 80% of the
 * layout's height, drifts sideways by a random amount, fades out and then removes itself.
 */
package com.caldatia.funny.caldatia.widget.giftlayout.periscope

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.golive.goo.R
import java.util.Random

/** Each [addFavor] sends a heart up from the bottom of the layout; it fades out and is removed. */
class FavorLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val random = Random()

    fun addFavor() {
        val heart = ImageView(context)
        heart.setImageResource(R.drawable.icon_favor_heart)
        addView(heart, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        heart.animate()
                .translationY(-height * 0.8f)
                .translationX((random.nextFloat() - 0.5f) * width * 0.6f)
                .alpha(0f)
                .setDuration(1500)
                .withEndAction { removeView(heart) }
                .start()
    }
}
