package com.caldatia.funny.caldatia.module.live.bean

/** A comment on a short video. */
class Comment {
    var id = 0
    var userId = 0
    var nickname: String? = null
    var avatar: String? = null
    var content: String? = null
    var createTime = 0L
}
