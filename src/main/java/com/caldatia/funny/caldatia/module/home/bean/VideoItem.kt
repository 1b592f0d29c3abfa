package com.caldatia.funny.caldatia.module.home.bean

/**
 * A short video in a list. category: 1 free, 2 VIP area; type: 1 anyone may play, 2 needs a
 * login; vipType: 1 only VIP members, 2 everyone. special marks a local area header.
 */
class VideoItem {
    var id = 0
    var type = 0
    var category = 0
    var vipType = 0
    var title: String? = null
    var description: String? = null
    var cover: String? = null
    var videoUrl: String? = null
    var authorId = 0
    var authorName: String? = null
    var authorAvatar: String? = null
    var playCount = 0
    var likeCount = 0
    var commentCount = 0
    var price = 0.0
    var special = false
}
