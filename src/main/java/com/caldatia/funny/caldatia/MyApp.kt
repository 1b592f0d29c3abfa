package com.caldatia.funny.caldatia

import android.app.Application
import android.content.Context
import com.caldatia.funny.caldatia.common.AppConfig

/**
 * The Application: it keeps itself in [instance] so that code without a Context of its own
 * (the API objects, the utils) can reach the app context and the app-wide [AppConfig].
 */
class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: MyApp

        val context: Context
            get() = instance.applicationContext

        val appConfig: AppConfig
            get() = AppConfig
    }
}
