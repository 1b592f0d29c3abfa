package com.caldatia.funny.caldatia.utils

import java.util.Locale

/** Durations as text. */
object TimeUtils {
    /** A duration in milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
