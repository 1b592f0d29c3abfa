package com.caldatia.funny.caldatia.module.sqlites.beans

/**
 * An account that signed in on this device, kept in the greenDAO table LOGIN_ACCOUNT: the login
 * screens fill the phone field from the latest one, and the profile screens keep the user's
 * hobbies and types in it.
 */
class LoginAccount(
        var id: Long?,
        /** The phone number signed in with. */
        var account: String?,
        var accountToken: String?,
        var nickName: String?,
        var userSig: String?,
        var userId: Int,
        var token: String?,
        var avatar: String?,
        var sex: Int?,
        var signature: String?,
        /** Comma-joined names of the user's hobbies and types. */
        var hobbyList: String?,
        var myTypeList: String?,
        var otherTypeList: String?)
