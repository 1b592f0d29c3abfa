package com.caldatia.funny.caldatia.module.main.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.OpenChannel
import com.sendbird.android.SendBird
import com.sendbird.android.User

/**
 * Carries the call signalling over SendBird while the app runs: it receives the channels' events
 * and hands them to the listener of the screen in front. A signal is a user message whose custom
 * type is one of the type...() values and whose data is a JSON object under the key...() names.
 */
class LiveService : Service() {

    interface MessageReceiveListener {
        fun onMessageReceived(channel: BaseChannel?, message: BaseMessage?)
        fun onMessageDeleted(channel: BaseChannel?, msgId: Long)
        fun onMessageUpdated(channel: BaseChannel, message: BaseMessage)
        fun onReadReceiptUpdated(channel: GroupChannel)
        fun onOpenChannelUserEnter(channel: OpenChannel?, user: User?)
        fun onOpenChannelUserExit(channel: OpenChannel?, user: User?)
        fun onChannelChanged(channel: BaseChannel)
    }

    inner class MyBind : Binder() {
        fun getService() = this@LiveService
    }

    private val binder = MyBind()
    private var listener: MessageReceiveListener? = null

    override fun onCreate() {
        super.onCreate()
        SendBird.addChannelHandler(HANDLER_ID, object : SendBird.ChannelHandler() {
            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                listener?.onMessageReceived(channel, message)
            }

            override fun onMessageDeleted(channel: BaseChannel, msgId: Long) {
                listener?.onMessageDeleted(channel, msgId)
            }

            override fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) {
                listener?.onMessageUpdated(channel, message)
            }

            override fun onReadReceiptUpdated(channel: GroupChannel) {
                listener?.onReadReceiptUpdated(channel)
            }

            override fun onUserEntered(channel: OpenChannel, user: User) {
                listener?.onOpenChannelUserEnter(channel, user)
            }

            override fun onUserExited(channel: OpenChannel, user: User) {
                listener?.onOpenChannelUserExit(channel, user)
            }

            override fun onChannelChanged(channel: BaseChannel) {
                listener?.onChannelChanged(channel)
            }
        })
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        SendBird.removeChannelHandler(HANDLER_ID)
        super.onDestroy()
    }

    /** The screen that now receives the signals. */
    fun setMessageReceiveListener(listener: MessageReceiveListener) {
        this.listener = listener
    }

    /** The screen leaves the front: no screen receives the signals until one sets its listener. */
    fun release() {
        listener = null
    }

    companion object {
        private const val HANDLER_ID = "LIVE_SERVICE"

        fun typeInvite() = "live_invite"
        fun typeAccept() = "live_accept"
        fun typeRefuse() = "live_refuse"
        fun typeCancel() = "live_cancel"
        fun typeMessage() = "live_message"
        fun typeLiveFinish() = "live_finish"

        fun keyType() = "type"
        fun keyContent() = "content"
        fun keyRoomId() = "roomId"
        fun keyAnchorId() = "anchorId"
        fun keyAudienceId() = "audienceId"
        fun keyUserName() = "userName"
        fun keyPrice() = "price"
    }
}
