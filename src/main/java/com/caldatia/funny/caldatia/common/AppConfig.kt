package com.caldatia.funny.caldatia.common

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.module.main.services.LiveService
import java.security.MessageDigest

/**
 * App-wide state: the signed-in account (kept in the app's preferences so that it survives a
 * restart), the profile loaded from the server, and the server's base URL.
 */
object AppConfig {
    /** The system property that points the app at its server; the start and the tests set it. */
    const val BASE_URL_PROPERTY = "caldatia.baseUrl"
    private const val PREFS = "app_config"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_TOKEN = "token"
    private const val KEY_LOGIN_KEY = "login_key"
    private const val KEY_USER_SIG = "user_sig"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_AVATAR = "avatar"
    private const val KEY_CHAT_USER_ID = "chat_user_id"
    private const val KEY_SESSION_ID = "session_id"
    private const val KEY_ACCOUNT_ID = "account_id"
    const val KEY_LOGIN_STATE = "login_state"
    const val KEY_LOGIN_TYPE = "login_type"
    const val KEY_COUNTRY_ID = "country_id"
    const val KEY_COUNTRY = "country"
    /** The client type the server is told: 1 is Android. */
    private const val CLIENT_TYPE_ANDROID = 1
    private const val CHANNEL = "google"

    val context: Context
        get() = MyApp.context

    val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The signed-in user's profile; an empty one while nobody is signed in. */
    var personCenter = PersonCenterObject()

    var online = true

    var countryId: Int
        get() = preferences.getInt(KEY_COUNTRY_ID, 0)
        set(value) = preferences.edit().putInt(KEY_COUNTRY_ID, value).apply()

    val coinBalance: Double
        get() = personCenter.coins

    fun getBaseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: "http://127.0.0.1:8080/"

    fun getUserId(): Int = preferences.getInt(KEY_USER_ID, -1)

    fun setUserId(userId: Int) = preferences.edit().putInt(KEY_USER_ID, userId).apply()

    fun getToken(): String = preferences.getString(KEY_TOKEN, "") ?: ""

    fun setToken(token: String) = preferences.edit().putString(KEY_TOKEN, token).apply()

    fun setLoginKey(loginKey: String?) = preferences.edit().putString(KEY_LOGIN_KEY, loginKey).apply()

    fun setUserSig(userSig: String) = preferences.edit().putString(KEY_USER_SIG, userSig).apply()

    fun setNickname(nickname: String) = preferences.edit().putString(KEY_NICKNAME, nickname).apply()

    fun setAvatar(avatar: String) = preferences.edit().putString(KEY_AVATAR, avatar).apply()

    fun setChatUserId(chatUserId: String) = preferences.edit().putString(KEY_CHAT_USER_ID, chatUserId).apply()

    fun setSessionId(sessionId: String) = preferences.edit().putString(KEY_SESSION_ID, sessionId).apply()

    fun setAccountId(accountId: String) = preferences.edit().putString(KEY_ACCOUNT_ID, accountId).apply()

    /** -1 when nobody is signed in. */
    fun setLoginState(state: Int) = preferences.edit().putInt(KEY_LOGIN_STATE, state).apply()

    /** How the user signed in (the login type code), -1 when signed out. */
    fun getLoginMode(): Int = preferences.getInt(KEY_LOGIN_TYPE, -1)

    /** The device's id, sent with the requests that identify the device. */
    fun deviceId(): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getMac(): String = deviceId()

    fun channel(): String = CHANNEL

    fun clientType(): Int = CLIENT_TYPE_ANDROID

    /** The country code the user chose, such as "US". */
    fun getCountry(): String = preferences.getString(KEY_COUNTRY, "") ?: ""

    /** Signs a request: the MD5 of the user id and the token. */
    fun sign(): String {
        val digest = MessageDigest.getInstance("MD5").digest("${getUserId()}${getToken()}".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** The bound call-signalling service; null until MainActivity has bound it. */
    var liveService: LiveService? = null

    /** The app's default preferences, handed over by the splash screen. */
    var defaultPreferences: SharedPreferences? = null

    fun setPreference(preference: SharedPreferences) {
        defaultPreferences = preference
    }

    /** The white list the account belongs to, sent with reports; empty when none. */
    fun getWhiteListId(): String = preferences.getString("white_list_id", "") ?: ""

    /** The device's IPv4 address on its network, sent with pay requests; empty when offline. */
    fun getIp(): String = java.net.NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is java.net.Inet4Address }?.hostAddress ?: ""

    /** The channel the app was received from, sent with orders. */
    fun getRcv(): String = channel()

    /** The drafts saved by the release screen, by their cover path. */
    val draftVideoMap = mutableMapOf<String, com.caldatia.funny.caldatia.module.draft.DraftVideo>()

    /** Replaces the cached profile with a fresh one from the server. */
    fun updateUserInfo(person: PersonCenterObject) {
        personCenter = person
    }
    /** The anchor's own live, whose settlement AnchorLiveFinishActivity asks for: a live room carries its anchor's user id (LiveActivity.start). */
    fun getLiveId(): Int = getUserId()
    /** The live type the lives list (AnchorLiveActivity) asks for, sent in the list's last slot; 0 while none is stored. */
    fun getLiveType(): Int = preferences.getInt("live_type", 0)
}
