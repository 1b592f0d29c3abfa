package com.caldatia.funny.caldatia.module.live.bean

/** An anchor's live as the server holds it after it begins or ends. */
class LiveStatus {
    var liveId = 0
    var roomId: String? = null
    var liveType = 0
    var status = 0
    var startTime = 0L
}
