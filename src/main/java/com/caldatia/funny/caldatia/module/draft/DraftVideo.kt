package com.caldatia.funny.caldatia.module.draft

/** A recorded video kept as a draft until it is released; also posted on EventBus as the draft action. */
class DraftVideo(val id: Long) {
    private val action = ACTION_DRAFT
    var videoPath = ""
    var videoImage: String? = null
    var desc = ""
    var recordFirstAudio = false

    fun getAction() = action

    companion object {
        const val ACTION_DRAFT = 1

        /** A new draft's id: the time it is made. */
        fun createId() = System.currentTimeMillis()
    }
}
