package com.caldatia.funny.caldatia.module.main.bean

/** The user found by id, with whether the viewer follows them (favorite 1). */
class SearchUserResult {
    var userId = 0
    var nickname: String? = null
    var avatar: String? = null
    var favorite = 0
    var status = 0
}
