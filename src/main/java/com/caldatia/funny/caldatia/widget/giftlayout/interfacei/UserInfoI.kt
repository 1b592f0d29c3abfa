package com.caldatia.funny.caldatia.widget.giftlayout.interfacei

/** The sender of a gift as the gift bar shows it. */
interface UserInfoI {
    val userId: String
}
