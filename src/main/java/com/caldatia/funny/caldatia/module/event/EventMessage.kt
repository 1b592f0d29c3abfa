package com.caldatia.funny.caldatia.module.event

/**
 * An EventBus message between the live screens and the app: its type (one of [Type], or the
 * app-wide types of the companion), and what the type carries.
 */
class EventMessage(private var type: Int = 0) {
    private var content = ""
    private var status = 0
    private var room = ""
    private var giftId = 0
    private var giftCount = 0
    private var giftName = ""
    private var giftIcon = ""

    fun type() = type
    fun setType(type: Int) { this.type = type }
    fun content() = content
    fun setContent(content: String) { this.content = content }
    fun setStatus(status: Int) { this.status = status }
    fun setRoom(room: String) { this.room = room }
    fun giftId() = giftId
    fun giftCount() = giftCount
    fun giftName() = giftName
    fun giftIcon() = giftIcon

    /** The types of the live room's messages. */
    object Type {
        fun leave() = 1
        fun receiveMessage() = 2
        fun giftReceived() = 3
        fun liveFinished() = 4
        fun startBilling() = 5
        fun giftSent() = 6
        fun notifyFinish() = 7
        fun closeLive() = 8
        fun sendMessage() = 9
        fun liveStarted() = 10
        fun joinChannel() = 11
    }

    companion object {
        fun liveServiceConnectedType() = 100
        fun mainDestroyedType() = 101
    }

    /** The gift a giftSent/giftReceived message carries (first caller: GiftDialog). */
    fun setGift(id: Int, count: Int, name: String, icon: String) {
        giftId = id
        giftCount = count
        giftName = name
        giftIcon = icon
    }
}
