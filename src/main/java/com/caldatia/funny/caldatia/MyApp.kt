package com.caldatia.funny.caldatia

import android.app.Application
import android.content.Context
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.sqlites.GreenDaoHelper
import com.sendbird.android.SendBird

/**
 * The Application: it keeps itself in [instance] so that code without a Context of its own
 * (the API objects, the utils) can reach the app context and the app-wide [AppConfig].
 */
class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Chat and the database, which every screen after sign-in needs, set up here for each launcher entry:
        // the China anchors' entry (ChinaAnchorLoginActivity) passes SplashActivity by.
        SendBird.init("YOUR_SENDBIRD_APP_ID", this)
        GreenDaoHelper.init(this)
    }

    companion object {
        lateinit var instance: MyApp

        val context: Context
            get() = instance.applicationContext

        val appConfig: AppConfig
            get() = AppConfig
    }
}
