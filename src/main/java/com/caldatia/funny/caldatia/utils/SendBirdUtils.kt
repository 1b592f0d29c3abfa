package com.caldatia.funny.caldatia.utils

import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.common.AppConfig
import com.sendbird.android.BaseChannel
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird

/** The app's SendBird helpers: channels and messages, and the connection of the signed-in user. */
object SendBirdUtils {

    object SendBirdHelper {
        /**
         * Creates a group channel of the users; a distinct channel is reused for the same members.
         * The SendBird service here keeps only private, persistent channels, which is what callers
         * ask for (isPublic and isEphemeral false).
         */
        fun createGroupChannel(userIds: List<String>, isPublic: Boolean, coverUrl: String?, name: String,
                               isEphemeral: Boolean, isDistinct: Boolean, callback: ChannelCallback) {
            GroupChannel.createChannelWithUserIds(userIds, isDistinct, name, coverUrl, null, null) { channel, e ->
                callback.onResult(e == null, channel)
            }
        }

        /** The channel at channelUrl, or, when there is none, a new channel of the users named by the url. */
        fun getOrCreateChannel(userIds: List<String>, isPublic: Boolean, coverUrl: String?, channelUrl: String,
                               isEphemeral: Boolean, isDistinct: Boolean, callback: ChannelCallback) {
            GroupChannel.getChannel(channelUrl) { channel, e ->
                if (e == null) callback.onResult(true, channel)
                else createGroupChannel(userIds, isPublic, coverUrl, channelUrl, isEphemeral, isDistinct, callback)
            }
        }

        fun getGroupChannel(url: String, callback: ChannelCallback) {
            GroupChannel.getChannel(url) { channel, e -> callback.onResult(e == null, channel) }
        }

        /** Sends a user message: onMessageSent with the pending message, then onResult. */
        fun sendMessage(channel: BaseChannel, message: String, data: String?, customType: String?, callback: ChannelCallback) {
            val pending = channel.sendUserMessage(message, data, customType) { sent, e -> callback.onResult(e == null, sent) }
            callback.onMessageSent(pending)
        }

        fun leaveChannel(channel: GroupChannel) {
            channel.leave(null)
        }

        /** Loads page [page] (from 1) of the channel's history, newest first. */
        fun loadMessages(channel: BaseChannel, page: Int, pageSize: Int, callback: ChannelCallback) {
            callback.onStart()
            channel.createPreviousMessageListQuery().load(page * pageSize, true) { list, e ->
                if (e != null || list == null) callback.onLoadFailed()
                else callback.onLoaded(list.drop((page - 1) * pageSize))
            }
        }
    }

    object SendBirdConnectionManager {
        interface ConnectionManagementHandler {
            /** reconnect is false for a login, true when a screen's handler finds or restores the connection. */
            fun onConnected(reconnect: Boolean)
        }

        private var userId: String? = null
        private var handler: ConnectionManagementHandler? = null

        fun login(userId: Int, handler: ConnectionManagementHandler) {
            this.userId = userId.toString()
            connect(userId.toString()) { handler.onConnected(false) }
        }

        /** The screen's handler: told at once when connected, else after reconnecting as the user last logged in. */
        fun addHandler(handler: ConnectionManagementHandler) {
            this.handler = handler
            val id = userId
            if (SendBird.getConnectionState() == SendBird.ConnectionState.OPEN) handler.onConnected(true)
            else if (id != null) connect(id) { this.handler?.onConnected(true) }
        }

        fun removeHandler() {
            handler = null
        }

        fun disconnect(handler: SendBird.DisconnectHandler? = null) {
            SendBird.disconnect(handler)
        }

        /** Connects and gives SendBird the profile's nickname and avatar, which the other side shows. */
        private fun connect(userId: String, connected: () -> Unit) {
            SendBird.connect(userId) { _, e ->
                if (e == null) {
                    val profile = AppConfig.personCenter
                    SendBird.updateCurrentUserInfo(profile.nickname, profile.avatar) { connected() }
                }
            }
        }
    }
}
