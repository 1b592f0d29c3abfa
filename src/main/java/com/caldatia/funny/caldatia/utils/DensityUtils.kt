package com.caldatia.funny.caldatia.utils

import android.content.Context

/** Converts dp to pixels and reads the screen's width. */
object DensityUtils {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
