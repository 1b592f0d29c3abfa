package com.caldatia.funny.caldatia.module.main.bean

/** A user the viewer follows, with whether they are live now (status as in LiveObject). */
class FavoriteBean {
    var userId = 0
    var nickname: String? = null
    var avatar: String? = null
    var status = 0
    var followTime = 0L
}
