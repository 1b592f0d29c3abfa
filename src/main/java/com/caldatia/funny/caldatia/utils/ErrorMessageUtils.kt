package com.caldatia.funny.caldatia.utils

import android.content.Context
import com.golive.goo.R

/** The text shown for a server result code the caller does not handle itself. */
object ErrorMessageUtils {
    fun getErrorMessage(code: Int, context: Context): String = when (code) {
        1002 -> context.getString(R.string.network_or_service_error)
        else -> context.getString(R.string.error_code_message, code)
    }
}
