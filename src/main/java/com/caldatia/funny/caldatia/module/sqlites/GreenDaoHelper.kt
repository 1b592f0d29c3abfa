package com.caldatia.funny.caldatia.module.sqlites

import android.content.Context
import com.caldatia.funny.caldatia.module.sqlites.beans.DaoMaster
import com.caldatia.funny.caldatia.module.sqlites.beans.DaoSession

/** Opens the app's greenDAO database once (SplashActivity calls init) and hands out its session. */
object GreenDaoHelper {
    private lateinit var daoSession: DaoSession

    fun init(context: Context) {
        daoSession = DaoMaster(DaoMaster.OpenHelper(context, "caldatia.db").writableDb).newSession()
    }

    fun getDaoSession(): DaoSession = daoSession
}
