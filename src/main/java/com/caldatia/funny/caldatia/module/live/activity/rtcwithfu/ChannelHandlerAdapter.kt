/*
 * Subclass of ChannelCallback whose onResult override takes a success flag and a nullable result.
 */
package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.sendbird.android.BaseMessage

class ChannelHandlerAdapter internal constructor() : ChannelCallback() {
  override fun onResult(success: Boolean, result: BaseMessage?) {


  }
}
