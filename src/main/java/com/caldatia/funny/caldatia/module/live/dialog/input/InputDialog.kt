/*
 * Shows a text box pinned to the bottom of the Activity, opened through showDialog. Text leaves
 * the dialog only through the listener from setOnSendListener, and whitespace-only input keeps the
 * dialog open.
 */
package com.caldatia.funny.caldatia.module.live.dialog.input

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import com.golive.goo.R

/** A text box over the keyboard; send hands a non-empty text to the listener and closes. */
class InputDialog(activity: Activity) : Dialog(activity, R.style.MyTransparentDialog) {
    private var onSend: ((String) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_input)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        // STATE_VISIBLE raises the keyboard as the dialog opens, and ADJUST_RESIZE shrinks the
        // window so the box stays above the keyboard.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val input = findViewById<EditText>(R.id.input_text)
        findViewById<View>(R.id.input_send).setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                // The listener receives the trimmed text before the box is cleared and the dialog
                // closes; with no listener, the text is still cleared and the dialog still closes.
                onSend?.invoke(text)
                input.setText("")
                dismiss()
            }
        }
    }

    fun setOnSendListener(listener: (String) -> Unit) {
        onSend = listener
    }

    fun showDialog() {
        show()
    }
}
