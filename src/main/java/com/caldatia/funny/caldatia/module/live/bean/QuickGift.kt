package com.caldatia.funny.caldatia.module.live.bean

/** The gift offered for one-tap giving in a live. */
class QuickGift {
    var id = 0
    var name: String? = null
    var icon: String? = null
    var price = 0.0
}
