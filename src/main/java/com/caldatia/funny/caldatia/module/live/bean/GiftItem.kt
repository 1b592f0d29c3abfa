package com.caldatia.funny.caldatia.module.live.bean

/** One gift a user received: the gift, how many, from whom and when. */
class GiftItem {
    var giftId = 0
    var name: String? = null
    var icon: String? = null
    var count = 0
    var price = 0.0
    var fromUserId = 0
    var fromNickname: String? = null
    var fromAvatar: String? = null
    var createTime = 0L
}
