/*
 * Singleton handler for clicks on a face in the gift animation bar. Every click, including one
 * with a null user, only logs a fixed message under the tag "MoreLiveActivity".
 */
package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.widget.giftlayout.interfacei.UserInfoI
import com.caldatia.funny.caldatia.widget.giftlayout.periscope.GiftAnimLayout

internal object GiftBarClickListener : GiftAnimLayout.OnGiftBarFaceClick {
  override fun onClick(userInfo: UserInfoI?) {
    Logger2.log(MoreLiveActivity.TAG, "你点击了")
  }
}
