package com.caldatia.funny.caldatia.utils

import android.widget.Toast
import com.caldatia.funny.caldatia.MyApp

/** Short and long toasts on the app context. */
object ToastUtils {
    fun showToast(msg: String?) {
        Toast.makeText(MyApp.context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLong(msg: String?) {
        Toast.makeText(MyApp.context, msg, Toast.LENGTH_LONG).show()
    }
}
