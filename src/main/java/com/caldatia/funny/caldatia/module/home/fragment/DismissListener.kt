/*
 * Closes the dialog it was built with, whichever view is clicked.
 */
package com.caldatia.funny.caldatia.module.home.fragment

import android.app.Dialog
import android.view.View

class DismissListener(val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
