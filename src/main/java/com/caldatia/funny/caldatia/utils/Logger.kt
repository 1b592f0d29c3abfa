package com.caldatia.funny.caldatia.utils

import android.util.Log

/** A plain log line under the caller's tag. */
object Logger {
    fun log(tag: String, msg: String?) {
        Log.i(tag, msg ?: "null")
    }
}
