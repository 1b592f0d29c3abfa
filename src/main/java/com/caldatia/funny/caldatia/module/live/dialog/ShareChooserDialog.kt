/*
 * Shows a bottom sheet with two share buttons and a cancel button; each share tap hands a new
 * Target carrying its type number to the listener set through the builder. A share tap does not
 * dismiss the sheet; only cancel, or the builder's dismiss, closes it.
 */
package com.caldatia.funny.caldatia.module.live.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.caldatia.funny.caldatia.module.live.bean.Target
import com.golive.goo.R

/** Asks where to share: Facebook (target 1) or Twitter (target 2). */
class ShareChooserDialog(activity: Activity) : Dialog(activity, R.style.MyTransparentDialog) {
    private var onTargetClick: ((Target) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_share_chooser)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        // With no listener set, share taps do nothing.
        findViewById<View>(R.id.share_facebook).setOnClickListener { onTargetClick?.invoke(Target(1)) }
        findViewById<View>(R.id.share_twitter).setOnClickListener { onTargetClick?.invoke(Target(2)) }
        findViewById<View>(R.id.share_cancel).setOnClickListener { dismiss() }
    }

    class ShareChooserDialogBuilder(activity: Activity) {
        private val dialog = ShareChooserDialog(activity)

        fun setOnTargetClickListener(listener: (Target) -> Unit) = apply { dialog.onTargetClick = listener }

        fun show() = dialog.show()

        fun dismiss() = dialog.dismiss()
    }
}
