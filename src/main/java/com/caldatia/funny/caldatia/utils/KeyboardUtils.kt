package com.caldatia.funny.caldatia.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

/** The soft keyboard: whether it shows, and hiding it. */
object KeyboardUtils {
    fun getInputMethodManager(context: Context): InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /** The keyboard shows when it hides more than a quarter of the window. */
    fun isKeyboardShowing(activity: Activity): Boolean {
        val root = activity.window.decorView
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        return root.height - visible.bottom > root.height / 4
    }

    fun hideKeyboard(inputMethodManager: InputMethodManager, view: View) {
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
