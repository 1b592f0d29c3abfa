package com.caldatia.funny.caldatia.module.live.bean

/** An anchor's public card: who they are, their call price and whether they are live (status as in LiveObject). */
class AnchorInfo {
    var userId = 0
    var nickname: String? = null
    var avatar: String? = null
    var price = 0.0
    var status = 0
    var fans = 0
    var tags: List<AnchorTagObject>? = null
}
