package com.caldatia.funny.caldatia.module.sqlites

import android.content.Context
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.module.sqlites.beans.DaoMaster
import com.caldatia.funny.caldatia.module.sqlites.beans.DaoSession

/** Opens the app's greenDAO database once (SplashActivity calls init) and hands out its session. */
object GreenDaoHelper {
    private lateinit var daoSession: DaoSession

    fun init(context: Context) {
        daoSession = DaoMaster(DaoMaster.OpenHelper(context, "caldatia.db").writableDb).newSession()
    }

    /** A start that passes SplashActivity by (the China anchors' launcher entry) opens the database on first use. */
    fun getDaoSession(): DaoSession {
        if (!::daoSession.isInitialized) init(MyApp.context)
        return daoSession
    }
}
