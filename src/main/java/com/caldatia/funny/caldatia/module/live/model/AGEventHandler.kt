package com.caldatia.funny.caldatia.module.live.model

/** What a live screen hears from the RTC engine through RtcWorkerThread. */
interface AGEventHandler {
    fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int)
    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int)
    fun onUserOffline(uid: Int, reason: Int)
    fun onUserJoined(uid: Int, elapsed: Int)
    fun onCameraReady()
}
