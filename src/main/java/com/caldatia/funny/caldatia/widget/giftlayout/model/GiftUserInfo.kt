/*
 * Holds a sender's name, id and avatar, all empty strings until their setters run. userId
 * satisfies UserInfoI, and GiftAnimLayout reads name and avatar for its bars.
 */
package com.caldatia.funny.caldatia.widget.giftlayout.model

import com.caldatia.funny.caldatia.widget.giftlayout.interfacei.UserInfoI

/** The sender shown on a gift bar. */
class GiftUserInfo : UserInfoI {
    var name = ""
        private set
    override var userId = ""
        private set
    var avatar = ""
        private set

    fun setName(name: String) {
        this.name = name
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun setAvatar(avatar: String) {
        this.avatar = avatar
    }
}
