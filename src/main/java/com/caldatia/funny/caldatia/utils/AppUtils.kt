package com.caldatia.funny.caldatia.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.caldatia.funny.caldatia.MyApp

/** Small app-wide checks: input patterns and the default preferences. */
object AppUtils {
    /** China's country id, as the server numbers countries. */
    private const val COUNTRY_CHINA = 1

    /** Whether the whole of [text] matches [regex]. */
    fun matches(text: String, regex: String): Boolean = Regex(regex).matches(text)

    /** A phone number as typed: digits only, 5 to 15 of them (the ITU's longest number). */
    fun isPhoneValid(phone: String?): Boolean = phone != null && matches(phone, "\\d{5,15}")

    /** [isPhoneValid] for the given country: a Chinese mobile number has 11 digits and starts with 1. */
    fun isPhoneValid(countryId: Int, phone: String?, context: Context): Boolean =
        isPhoneValid(phone) && (countryId != COUNTRY_CHINA || matches(phone!!, "1\\d{10}"))

    /** The app's default preferences. */
    fun getDefault(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.context)
}
