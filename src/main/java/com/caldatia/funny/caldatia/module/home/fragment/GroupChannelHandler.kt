package com.caldatia.funny.caldatia.module.home.fragment

import android.app.Dialog
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.sendbird.android.GroupChannel

/** Answers a channel request: closes its loading dialog and hands on the channel, or null when it failed. */
class GroupChannelHandler(private val dialog: Dialog, private val function: (GroupChannel?) -> Unit) : ChannelCallback() {
    override fun onResult(success: Boolean, channel: GroupChannel?) {
        dialog.dismiss()
        function(if (success) channel else null)
    }
}
