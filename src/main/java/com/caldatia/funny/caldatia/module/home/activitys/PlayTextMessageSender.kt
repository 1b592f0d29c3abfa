package com.caldatia.funny.caldatia.module.home.activitys

import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import com.caldatia.funny.caldatia.utils.Logger2
import com.sendbird.android.BaseMessage

class PlayTextMessageSender : ChannelCallback() {
    /**
     * This callback only logs whether the send succeeded, using UserPreviewActivity's tag (the video player).
     */
    override fun onResult(success: Boolean, payload: BaseMessage?) {
        Logger2.debug(UserPreviewActivity.TAG, "sendTextUserMessage $success")
    }
}
