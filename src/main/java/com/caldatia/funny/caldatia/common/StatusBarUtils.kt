package com.caldatia.funny.caldatia.common

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup

/** Status bar fixes for screens that draw under a transparent status bar. */
object StatusBarUtils {
    /**
     * Under a transparent status bar the window no longer shrinks for the soft keyboard, so the
     * content is resized to the visible part of the window (plus the status bar it draws under).
     */
    fun adjustStatusBar(activity: Activity, statusBarHeight: Int) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) ?: return
        var lastHeight = 0
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            content.getWindowVisibleDisplayFrame(visible)
            val height = visible.bottom - visible.top + statusBarHeight
            if (height > 0 && height != lastHeight) {
                lastHeight = height
                content.layoutParams.height = height
                content.requestLayout()
            }
        }
    }
}
