/*
 * Maps LoginAccount to the LOGIN_ACCOUNT table for greenDAO: Properties gives the 13 columns their
 * 0-based positions, readEntity builds an object from a cursor row at those positions, and bind
 * writes an object to a statement at the same positions plus one. saveLogin keeps one row per user
 * id and keeps the tag columns that row already holds. Positions in Properties, readEntity, bind
 * and the CREATE TABLE text must change together.
 */
package com.caldatia.funny.caldatia.module.sqlites.beans

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseStatement
import org.greenrobot.greendao.internal.DaoConfig

/** The greenDAO DAO of [LoginAccount], written by hand in the form greenDAO's generator gives. */
class LoginAccountDao(config: DaoConfig, daoSession: DaoSession?) : AbstractDao<LoginAccount, Long>(config, daoSession) {

    /** The columns, in table order; greenDAO reads them by reflection. */
    object Properties {
        @JvmField val Id = Property(0, Long::class.javaObjectType, "id", true, "_id")
        @JvmField val Account = Property(1, String::class.java, "account", false, "ACCOUNT")
        @JvmField val AccountToken = Property(2, String::class.java, "accountToken", false, "ACCOUNT_TOKEN")
        @JvmField val NickName = Property(3, String::class.java, "nickName", false, "NICK_NAME")
        @JvmField val UserSig = Property(4, String::class.java, "userSig", false, "USER_SIG")
        /**
         * USER_ID is NOT NULL and the field is a plain Int, so it is the only column read and
         * bound without a null check.
         */
        @JvmField val UserId = Property(5, Int::class.javaPrimitiveType, "userId", false, "USER_ID")
        @JvmField val Token = Property(6, String::class.java, "token", false, "TOKEN")
        @JvmField val Avatar = Property(7, String::class.java, "avatar", false, "AVATAR")
        @JvmField val Sex = Property(8, Int::class.javaObjectType, "sex", false, "SEX")
        @JvmField val Signature = Property(9, String::class.java, "signature", false, "SIGNATURE")
        @JvmField val HobbyList = Property(10, String::class.java, "hobbyList", false, "HOBBY_LIST")
        @JvmField val MyTypeList = Property(11, String::class.java, "myTypeList", false, "MY_TYPE_LIST")
        @JvmField val OtherTypeList = Property(12, String::class.java, "otherTypeList", false, "OTHER_TYPE_LIST")
    }

    override fun readEntity(cursor: Cursor, offset: Int): LoginAccount {
        fun str(i: Int) = if (cursor.isNull(offset + i)) null else cursor.getString(offset + i)
        // Column i of the row sits at offset + i; a NULL id or sex becomes null rather than the 0
        // that getLong or getInt would give.
        return LoginAccount(if (cursor.isNull(offset)) null else cursor.getLong(offset), str(1), str(2), str(3), str(4),
                cursor.getInt(offset + 5), str(6), str(7), if (cursor.isNull(offset + 8)) null else cursor.getInt(offset + 8),
                str(9), str(10), str(11), str(12))
    }

    override fun readEntity(cursor: Cursor, entity: LoginAccount, offset: Int) {
        // Refreshes an object in place by reading a fresh one and copying every field over it, so
        // existing references to the entity see the row's values.
        val read = readEntity(cursor, offset)
        entity.id = read.id; entity.account = read.account; entity.accountToken = read.accountToken
        entity.nickName = read.nickName; entity.userSig = read.userSig; entity.userId = read.userId
        entity.token = read.token; entity.avatar = read.avatar; entity.sex = read.sex; entity.signature = read.signature
        entity.hobbyList = read.hobbyList; entity.myTypeList = read.myTypeList; entity.otherTypeList = read.otherTypeList
    }

    override fun readKey(cursor: Cursor, offset: Int): Long? = if (cursor.isNull(offset)) null else cursor.getLong(offset)

    /** Binds the entity's columns (1-based, the id first) through the two binders greenDAO's statements offer. */
    private fun bind(entity: LoginAccount, string: (Int, String) -> Unit, long: (Int, Long) -> Unit) {
        // A null id is left unbound, so on insert SQLite picks the next _id.
        entity.id?.let { long(1, it) }
        val strings = listOf(2 to entity.account, 3 to entity.accountToken, 4 to entity.nickName, 5 to entity.userSig,
                7 to entity.token, 8 to entity.avatar, 10 to entity.signature, 11 to entity.hobbyList,
                12 to entity.myTypeList, 13 to entity.otherTypeList)
        // Nulls are skipped; after clearBindings an unbound parameter is NULL, so the column is
        // stored as NULL.
        for ((index, value) in strings) value?.let { string(index, it) }
        // Column 6 is USER_ID, always bound; column 9 is SEX, e.g. sex 2 is bound as the long 2.
        long(6, entity.userId.toLong())
        entity.sex?.let { long(9, it.toLong()) }
    }

    override fun bindValues(stmt: DatabaseStatement, entity: LoginAccount) {
        // Statements are reused, so without clearing, a null field would keep the value bound for
        // the previous entity.
        stmt.clearBindings()
        bind(entity, stmt::bindString, stmt::bindLong)
    }

    override fun bindValues(stmt: SQLiteStatement, entity: LoginAccount) {
        stmt.clearBindings()
        bind(entity, stmt::bindString, stmt::bindLong)
    }

    override fun updateKeyAfterInsert(entity: LoginAccount, rowId: Long): Long {
        entity.id = rowId
        return rowId
    }

    override fun getKey(entity: LoginAccount?): Long? = entity?.id

    override fun hasKey(entity: LoginAccount): Boolean = entity.id != null

    override fun isEntityUpdateable(): Boolean = true

    /**
     * Keeps a login: a user already kept gets that row updated, tags and all kept (the profile screens
     * look the row up by user id with unique()); a new user gets a new row. Returns the row id.
     */
    fun saveLogin(entity: LoginAccount): Long {
        // unique() gives null when no row has this user id, and then the entity is inserted as a
        // new row.
        val kept = queryBuilder().where(Properties.UserId.eq(entity.userId)).unique() ?: return insert(entity)
        entity.id = kept.id
        // Signing in again keeps the saved tags: user 42 kept as row 3 with hobbies "a,b" is
        // rewritten into row 3, hobbies still "a,b".
        entity.hobbyList = kept.hobbyList; entity.myTypeList = kept.myTypeList; entity.otherTypeList = kept.otherTypeList
        update(entity)
        return kept.id!!
    }

    companion object {
        const val TABLENAME = "LOGIN_ACCOUNT"

        fun createTable(db: Database, ifNotExists: Boolean) {
            // ifNotExists false, as OpenHelper passes it, makes the statement fail if the table
            // already exists.
            db.execSQL("CREATE TABLE " + (if (ifNotExists) "IF NOT EXISTS " else "") + "\"LOGIN_ACCOUNT\" (" +
                    "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ACCOUNT\" TEXT,\"ACCOUNT_TOKEN\" TEXT,\"NICK_NAME\" TEXT," +
                    "\"USER_SIG\" TEXT,\"USER_ID\" INTEGER NOT NULL ,\"TOKEN\" TEXT,\"AVATAR\" TEXT,\"SEX\" INTEGER," +
                    "\"SIGNATURE\" TEXT,\"HOBBY_LIST\" TEXT,\"MY_TYPE_LIST\" TEXT,\"OTHER_TYPE_LIST\" TEXT);")
        }
    }
}
