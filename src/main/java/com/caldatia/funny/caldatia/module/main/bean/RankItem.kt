package com.caldatia.funny.caldatia.module.main.bean

/** A place on a ranking board: charm counts gifts received, gift value gifts given. */
class RankItem {
    var userId = 0
    var name: String? = null
    var avatarUrl: String? = null
    var charmValue = 0.0
    var giftValue = 0.0
}
