/*
 * Holds a gift's name, id, picture and count, each changed only through its setter. showcount is
 * public and is written by GiftAnimLayout while a bar counts up towards giftCount.
 */
package com.caldatia.funny.caldatia.widget.giftlayout.model

import com.caldatia.funny.caldatia.widget.giftlayout.interfacei.GiftModelI

/** One gift for GiftAnimLayout; [showcount] is the count its bar shows. */
class GiftModel(private var giftName: String) : GiftModelI {
    var giftId = 0
        private set
    var giftCount = 0
        private set
    override var giftImage = ""
        private set
    var showcount = 0

    fun getGiftName() = giftName

    fun setGiftId(id: Int) {
        giftId = id
    }

    fun setGiftName(name: String) {
        giftName = name
    }

    fun setGiftPic(pic: String) {
        giftImage = pic
    }

    fun setGiftCount(count: Int) {
        giftCount = count
    }
}
