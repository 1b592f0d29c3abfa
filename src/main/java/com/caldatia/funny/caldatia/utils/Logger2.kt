package com.caldatia.funny.caldatia.utils

import android.util.Log

/** The app's log: each level goes to android.util.Log under the caller's tag. */
object Logger2 {
    fun debug(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    fun info(tag: String, msg: String?) {
        Log.i(tag, msg ?: "null")
    }

    fun log(tag: String, msg: String?) {
        Log.v(tag, msg ?: "null")
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }
}
