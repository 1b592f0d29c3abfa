package com.caldatia.funny.caldatia.widget.giftlayout.interfacei

/** A gift as the gift bar shows it. */
interface GiftModelI {
    val giftImage: String
}
