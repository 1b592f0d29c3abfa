package com.caldatia.funny.caldatia.utils

import android.content.Context
import android.net.ConnectivityManager
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig

/** The device's network state and address. */
object DeviceUtils {
    fun isNetworkAvailable(): Boolean {
        val manager = MyApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Android hides the MAC address from apps; the device id stands in for it, as in AppConfig. */
    fun getMacAddress(): String = AppConfig.getMac()
}
