/*
 * Sets up greenDAO for the app: DaoMaster registers LoginAccountDao's configuration for the
 * database, its OpenHelper creates the LOGIN_ACCOUNT table when the database is first made, and
 * each session built from it gets its own copy of that configuration and its own LoginAccountDao.
 */
package com.caldatia.funny.caldatia.module.sqlites.beans

import android.content.Context
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.AbstractDaoMaster
import org.greenrobot.greendao.AbstractDaoSession
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseOpenHelper
import org.greenrobot.greendao.identityscope.IdentityScopeType
import org.greenrobot.greendao.internal.DaoConfig

/** greenDAO's master of the app's schema (the one table LOGIN_ACCOUNT), written by hand as the generator would. */
class DaoMaster(db: Database) : AbstractDaoMaster(db, SCHEMA_VERSION) {
    init {
        registerDaoClass(LoginAccountDao::class.java)
    }

    /**
     * Session scope: within one session, loading the same row twice gives the same cached object.
     */
    override fun newSession(): DaoSession = DaoSession(db, IdentityScopeType.Session, daoConfigMap)

    override fun newSession(type: IdentityScopeType): DaoSession = DaoSession(db, type, daoConfigMap)

    /** Creates the table on first open. */
    class OpenHelper(context: Context, name: String) : DatabaseOpenHelper(context, name, SCHEMA_VERSION) {
        override fun onCreate(db: Database) = LoginAccountDao.createTable(db, false)
    }

    companion object {
        const val SCHEMA_VERSION = 1
    }
}

/** A greenDAO session handing out the app's DAOs. */
class DaoSession(db: Database, type: IdentityScopeType,
                 daoConfigMap: Map<Class<out AbstractDao<*, *>>, DaoConfig>) : AbstractDaoSession(db) {
    val loginAccountDao: LoginAccountDao

    init {
        // getValue cannot miss because DaoMaster's init registered this class; the clone keeps
        // each session's identity scope apart.
        val config = daoConfigMap.getValue(LoginAccountDao::class.java).clone()
        config.initIdentityScope(type)
        loginAccountDao = LoginAccountDao(config, this)
        registerDao(LoginAccount::class.java, loginAccountDao)
    }
}
