/*
 * A singleton gift-bar face-click listener whose onClick only writes a debug log line under the
 * LiveActivity tag, whatever user it receives.
 */
package com.caldatia.funny.caldatia.module.live.activity

import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.widget.giftlayout.interfacei.UserInfoI
import com.caldatia.funny.caldatia.widget.giftlayout.periscope.GiftAnimLayout

object GiftBarFaceClickListener :GiftAnimLayout.OnGiftBarFaceClick{
    override fun onClick(userInfo: UserInfoI?) {
        Logger2.debug("LiveActivity", "你点击了")
    }

}
