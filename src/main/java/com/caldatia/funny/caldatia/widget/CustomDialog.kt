package com.caldatia.funny.caldatia.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import com.golive.goo.R

/** A frameless dialog on a see-through window; [CoinsDialog] builds one around a given view. */
class CustomDialog(context: Context) : Dialog(context, R.style.MyTransparentDialog) {

    fun showDialog() {
        show()
    }

    class CoinsDialog(private val context: Context) {
        private var view: View? = null

        fun setView(view: View): CoinsDialog {
            this.view = view
            return this
        }

        fun build(): Dialog {
            val dialog = CustomDialog(context)
            view?.let { dialog.setContentView(it) }
            return dialog
        }
    }
}
