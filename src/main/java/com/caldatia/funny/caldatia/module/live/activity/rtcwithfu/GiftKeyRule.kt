/*
 * Supplies the key rule that GiftAnimLayout asks for, built from a gift and the user who sent it.
 */
package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import com.caldatia.funny.caldatia.widget.giftlayout.interfacei.GiftModelI
import com.caldatia.funny.caldatia.widget.giftlayout.interfacei.UserInfoI
import com.caldatia.funny.caldatia.widget.giftlayout.periscope.GiftAnimLayout

class GiftKeyRule internal constructor() : GiftAnimLayout.KeyGenerationRuleHolder {
  override fun onRequestGenerationRule(modelI: GiftModelI, userInfoI: UserInfoI): String {
    // Joins the gift image and user id with no separator, so the same gift from the same user
    // always gives the same key; "gift.png" and id 42 give "gift.png42".
    return modelI.giftImage + userInfoI.userId

  }
}
