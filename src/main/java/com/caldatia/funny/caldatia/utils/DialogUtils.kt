package com.caldatia.funny.caldatia.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import com.golive.goo.R

/** The loading, prompt, confirm and invite dialogs the screens show and dismiss. */
object DialogUtils {
    /** The two answers to a video call invite. */
    interface InviteDialogListener {
        fun onClickDetail()
        fun onClickInvite()
    }

    /** A loading dialog showing [message]; it shows at once, and the caller dismisses it with [dismissDialog]. */
    fun createLoadingDialog(context: Context, message: String, cancelable: Boolean): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        view.findViewById<TextView>(R.id.loading_message).text = message
        return dialog(context, view, cancelable).apply { show() }
    }

    fun dismissDialog(dialog: Dialog) {
        if (dialog.isShowing) dialog.dismiss()
    }

    /** A prompt with one button ("" reads OK); pressing it closes the dialog and calls [listener] with the button and false. */
    fun showDialog(context: Context, title: String, message: String, button: String, cancelable: Boolean = true,
                   listener: (View, Boolean) -> Unit): Dialog =
        prompt(context, title, message, button.ifEmpty { context.getString(R.string.ok_capital) }, null, cancelable, listener)

    /**
     * A confirm dialog: its confirm button calls [listener] with false, its cancel button with true
     * (the cancelled flag). Buttons given as "" read Confirm and Cancel.
     */
    fun showConfirmDialog(context: Context, title: String, message: String, confirm: String, cancel: String = "",
                          listener: (View, Boolean) -> Unit): Dialog =
        prompt(context, title, message, confirm.ifEmpty { context.getString(R.string.confirm) },
            cancel.ifEmpty { context.getString(R.string.cancel) }, true, listener)

    /** The dialog an invited user answers: Details or Accept. */
    fun showInviteDialog(activity: Activity, listener: InviteDialogListener): Dialog =
        prompt(activity, activity.getString(R.string.video_call_invitation), "", activity.getString(R.string.accept),
            activity.getString(R.string.view_details), true) { _, detail ->
            if (detail) listener.onClickDetail() else listener.onClickInvite()
        }

    private fun prompt(context: Context, title: String, message: String, confirm: String, cancel: String?,
                       cancelable: Boolean, listener: (View, Boolean) -> Unit): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null)
        val dialog = dialog(context, view, cancelable)
        text(view, R.id.prompt_title, title)
        text(view, R.id.prompt_message, message)
        text(view, R.id.prompt_confirm, confirm).setOnClickListener {
            dialog.dismiss()
            listener(it, false)
        }
        text(view, R.id.prompt_cancel, cancel).setOnClickListener {
            dialog.dismiss()
            listener(it, true)
        }
        dialog.show()
        return dialog
    }

    /** Sets a text view's text, hiding the view when there is none. */
    private fun text(view: View, id: Int, text: String?): TextView = view.findViewById<TextView>(id).apply {
        this.text = text
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun dialog(context: Context, view: View, cancelable: Boolean) = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        setCancelable(cancelable)
    }
}
