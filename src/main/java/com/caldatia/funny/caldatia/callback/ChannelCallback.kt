package com.caldatia.funny.caldatia.callback

import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel

/**
 * Answers of the SendBird helpers (SendBirdUtils.SendBirdHelper). Callers override only the events
 * they need; the rest are empty.
 */
abstract class ChannelCallback {
    /** A group channel was created or fetched; success is false (and channel null) on an error. */
    open fun onResult(success: Boolean, channel: GroupChannel?) {}

    /** A message was sent; on failure result is the pending message, or null. */
    open fun onResult(success: Boolean, result: BaseMessage?) {}

    /** The message is handed to SendBird and pending; its result follows in onResult. */
    open fun onMessageSent(message: BaseMessage) {}

    /** A page of history is requested. */
    open fun onStart() {}

    /** A page of history, newest first. */
    open fun onLoaded(list: List<BaseMessage>) {}

    open fun onLoadFailed() {}
}
