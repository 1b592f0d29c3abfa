package com.caldatia.funny.caldatia.module.main.bean

import com.caldatia.funny.caldatia.common.JsonParcelable

/**
 * A video opened for playing: the video, its author (favorite 1 when the viewer follows them),
 * its counts, and the chat channels of its comments, gifts and likes.
 */
class PlayVideoObject : JsonParcelable() {
    var id = 0
    var type = 0
    var category = 0
    var title: String? = null
    var description: String? = null
    var cover: String? = null
    var videoUrl: String? = null
    var urlType = 0
    var siteType = 0
    var userId = 0
    var nickname: String? = null
    var avatar: String? = null
    var favorite = 0
    var heat = 0
    var price = 0.0
    var likeCount = 0
    var commentCount = 0
    var commentChannelUrl = ""
    var giftChannelUrl = ""
    var zanChannelUrl = ""

    companion object {
        @JvmField
        val CREATOR = creator(PlayVideoObject::class.java)
    }
}
