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
import com.sendbird.android.UserMessage
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.module.event.EventMessage
import com.caldatia.funny.caldatia.module.event.EventMessage.Type
import com.caldatia.funny.caldatia.utils.SendBirdUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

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
        EventBus.getDefault().register(this)
        SendBird.addChannelHandler(handlerId, object : SendBird.ChannelHandler() {
            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                if (channel is GroupChannel) room = channel
                if (message is UserMessage && message.customType == typeMessage()) received(JSONObject(message.data))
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
        SendBird.removeChannelHandler(handlerId)
        EventBus.getDefault().unregister(this)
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

    /** The call's channel: the last group channel a signal came on (invite, accept); the room talks over it. */
    private var room: GroupChannel? = null
    private val handlerId = HANDLER_ID + System.identityHashCode(this)

    /** The call room's events: what the other side must see goes over the call's channel as a typeMessage() signal. */
    @Subscribe
    fun onRoomEvent(event: EventMessage) {
        if (AppConfig.liveService !== this) return
        when (event.type()) {
            Type.sendMessage(), Type.notifyFinish() -> send(event.content())
            Type.giftSent() -> send(JSONObject().put(keyType(), typeGift()).put(keyContent(), JSONObject().put("id", event.giftId())
                    .put("count", event.giftCount()).put("name", event.giftName()).put("icon", event.giftIcon())).toString())
            // The viewer closes the room: the anchor is told, the viewer's own room finishes.
            Type.closeLive() -> {
                send(JSONObject().put(keyType(), typeLiveFinish()).toString())
                EventBus.getDefault().post(EventMessage(Type.liveFinished()))
            }
            // The viewer is in the room: the minutes are charged from now on.
            Type.liveStarted() -> EventBus.getDefault().post(EventMessage(Type.startBilling()))
        }
    }

    private fun send(data: String) = room?.let { SendBirdUtils.SendBirdHelper.sendMessage(it, "", data, typeMessage(), object : ChannelCallback() {}) }

    /** A room signal from the other side, posted as the event the room reads. */
    private fun received(data: JSONObject) {
        val event = when (data.optString(keyType())) {
            typeLiveFinish() -> EventMessage(Type.leave())
            typeGift() -> EventMessage(Type.giftReceived()).apply {
                val g = data.getJSONObject(keyContent())
                setGift(g.getInt("id"), g.getInt("count"), g.getString("name"), g.getString("icon"))
            }
            else -> EventMessage(Type.receiveMessage()).apply { setContent(data.optString(keyContent())) }
        }
        EventBus.getDefault().post(event)
    }

    companion object {
        private const val HANDLER_ID = "LIVE_SERVICE"

        fun typeInvite() = "live_invite"
        fun typeAccept() = "live_accept"
        fun typeRefuse() = "live_refuse"
        fun typeCancel() = "live_cancel"
        fun typeMessage() = "live_message"
        fun typeLiveFinish() = "live_finish"
        fun typeGift() = "live_gift"

        fun keyType() = "type"
        fun keyContent() = "content"
        fun keyRoomId() = "roomId"
        fun keyAnchorId() = "anchorId"
        fun keyAudienceId() = "audienceId"
        fun keyUserName() = "userName"
        fun keyPrice() = "price"
    }
}
