package com.caldatia.funny.caldatia.utils

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.login.bean.CountryObject
import com.caldatia.funny.caldatia.module.login.bean.LoginData
import com.sendbird.android.SendBird
import java.util.Locale

/**
 * The saved login, country, language and device facts, kept in AppConfig's preferences
 * (login state and type under AppConfig's own keys).
 */
object DeviceUtils2 {
    private const val KEY_ACCOUNT = "account"
    private const val KEY_CURRENCY_SYMBOL = "currency_symbol"
    private const val KEY_LANGUAGE = "language"
    private const val KEY_SEARCH_VISIBLE = "search_visible"
    private const val KEY_VIDEO_PROFILE = "video_profile_index"
    private const val KEY_DEVICE_TOKEN = "device_token"

    private val prefs: SharedPreferences
        get() = AppConfig.preferences

    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getAccount(context: Context): String? = prefs.getString(KEY_ACCOUNT, "")

    fun getUserId(context: Context): Int = AppConfig.getUserId()

    fun setUserId(context: Context, userId: Int) = AppConfig.setUserId(userId)

    fun getLoginState(context: Context): Int = prefs.getInt(AppConfig.KEY_LOGIN_STATE, -1)

    fun getLoginType(context: Context): Int = prefs.getInt(AppConfig.KEY_LOGIN_TYPE, -1)

    fun setLoginType(context: Context, type: Int) = prefs.edit().putInt(AppConfig.KEY_LOGIN_TYPE, type).apply()

    /** Signs out on this device: the account, user, token, login state and type go. */
    fun clearLoginInfo(context: Context) {
        prefs.edit().remove(KEY_ACCOUNT).putInt(AppConfig.KEY_LOGIN_TYPE, -1).apply()
        AppConfig.setLoginState(-1)
        AppConfig.setUserId(-1)
        AppConfig.setToken("")
    }

    /**
     * Keeps a login on this device: the account, user, token, login type, and the country chosen
     * with it. The login state is 2 for a fast (device) login, 1 for an account login.
     */
    fun saveLoginData(data: LoginData, country: CountryObject, fastLogin: Boolean = false) {
        prefs.edit().putString(KEY_ACCOUNT, data.userAccount.orEmpty().ifEmpty { data.phone }).putInt(AppConfig.KEY_LOGIN_TYPE, data.loginType).apply()
        AppConfig.setUserId(data.userId)
        AppConfig.setToken(data.token ?: "")
        AppConfig.setLoginState(if (fastLogin) 2 else 1)
        saveCountryId(AppConfig.context, country.countryId)
        saveCountryCode(AppConfig.context, country.code)
        saveCountryName(AppConfig.context, country.countryName)
        saveCountryEnglishName(AppConfig.context, country.englishName)
        saveCountryPhoneCode(AppConfig.context, country.areaCode)
        saveCountryFlag(AppConfig.context, country.flag)
        saveCountrySort(AppConfig.context, country.sort)
        put(KEY_CURRENCY_SYMBOL, country.currencySymbol)
        put("currency_code", country.currencyCode)
        country.language?.let { put(KEY_LANGUAGE, it) }
    }

    /** The country saved with the login or chosen since; null while none is. */
    fun getCountry(context: Context): CountryObject? {
        if (AppConfig.countryId == 0) return null
        return CountryObject().apply {
            countryId = AppConfig.countryId
            code = AppConfig.getCountry()
            countryName = prefs.getString("country_name", null)
            englishName = prefs.getString("country_english_name", null)
            areaCode = prefs.getString("country_phone_code", "")
            flag = prefs.getString("country_flag", null)
            sort = prefs.getInt("country_sort", 0)
            language = prefs.getString(KEY_LANGUAGE, null)
            currencyCode = prefs.getString("currency_code", null)
            currencySymbol = prefs.getString(KEY_CURRENCY_SYMBOL, null)
        }
    }

    fun getCountryId(context: Context): Int = AppConfig.countryId

    fun saveCountryId(context: Context, id: Int) { AppConfig.countryId = id }

    fun saveCountryCode(context: Context, code: String?) = put(AppConfig.KEY_COUNTRY, code)

    fun saveCountryName(context: Context, name: String?) = put("country_name", name)

    fun saveCountryEnglishName(context: Context, name: String?) = put("country_english_name", name)

    fun saveCountryPhoneCode(context: Context, phoneCode: String?) = put("country_phone_code", phoneCode)

    fun saveCountryFlag(context: Context, flag: String?) = put("country_flag", flag)

    fun saveCountrySort(context: Context, sort: Int) = prefs.edit().putInt("country_sort", sort).apply()

    fun getCurrencySymbol(context: Context): String = prefs.getString(KEY_CURRENCY_SYMBOL, "") ?: ""

    /** The language chosen with the country, such as "zh_CN"; the device's own until one is chosen. */
    fun getLanguage(context: Context): String = prefs.getString(KEY_LANGUAGE, null) ?: Locale.getDefault().toString()

    fun getLocale(context: Context): Locale {
        val parts = getLanguage(context).split("_")
        return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
    }

    /** True when the chosen language is not the one [context] shows, so the screen must be recreated. */
    fun isLanguageChanged(context: Context): Boolean =
            getLocale(context).language != context.resources.configuration.locales[0].language

    fun isSearchVisible(context: Context): Boolean = prefs.getBoolean(KEY_SEARCH_VISIBLE, false)

    fun setSearchVisible(context: Context, visible: Boolean) = prefs.edit().putBoolean(KEY_SEARCH_VISIBLE, visible).apply()

    /** The Codapay channel (or its name code) for the user's country; -1: no channel is offered here. */
    fun getPayChannel(isChannel: Boolean): Int = -1

    fun getVipChannel(): String = AppConfig.channel()

    fun videoProfileIndex(context: Context): Int = prefs.getInt(KEY_VIDEO_PROFILE, 4)

    /** Chat connected as the signed-in user: a connection left from the user signed out before counts as none. */
    fun isSendBirdConnected(): Boolean = SendBird.getCurrentUser()?.userId == AppConfig.getUserId().toString()

    fun getNetworkType(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.type ?: -1
    }

    /** The push token; empty, as no push service runs. */
    fun getDeviceToken(): String = prefs.getString(KEY_DEVICE_TOKEN, "") ?: ""

    fun getDeviceModel(): String = Build.MODEL ?: ""

    fun getDeviceId(): String = AppConfig.deviceId()
}
