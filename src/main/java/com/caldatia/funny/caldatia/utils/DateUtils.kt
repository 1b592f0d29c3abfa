package com.caldatia.funny.caldatia.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date texts of the date pickers: "yyyy-MM-dd HH:mm" in and out, "yyyy-MM-dd" shown. */
object DateUtils {
    private const val PICKER_PATTERN = "yyyy-MM-dd HH:mm"
    private const val DATE_PATTERN = "yyyy-MM-dd"

    /** A date as the pickers take it, e.g. "2024-05-01 09:30". */
    fun formatDate(date: Date): String = SimpleDateFormat(PICKER_PATTERN, Locale.US).format(date)

    /** Parses a picker's text ("yyyy-MM-dd HH:mm"). */
    fun parseDate(text: String): Date = SimpleDateFormat(PICKER_PATTERN, Locale.US).parse(text)!!

    /** The day of a date, e.g. "2024-05-01". */
    fun formatDateString(date: Date): String = SimpleDateFormat(DATE_PATTERN, Locale.US).format(date)

    /** The day of a time in milliseconds, as a picker opens on it. */
    fun formatTimestamp(millis: Long): String = formatDateString(Date(millis))
}
