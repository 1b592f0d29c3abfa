package com.caldatia.funny.caldatia.module.pays.bean

/** A coin package: price in money buys points coins. */
class Goods {
    var id: Int = 0
    var price: Double? = null
    var points: Int? = null
    var isSelected: Boolean = false
}

/** A way to pay, such as a card or a wallet. */
class PayWay {
    var id: Int = 0
    var name: String = ""
    var isSelected: Boolean = false
}

/** An order created for a purchase; it stays unpaid until the payment service confirms it. */
class PayOrder {
    var orderId: String? = null
    var productId: Int = 0
    var payType: Int = 0
    var price: Double = 0.0
    var status: Int = 0
}

/** A past recharge. */
class RechargeRecord {
    var orderId: String? = null
    var points: Int = 0
    var price: Double = 0.0
    var status: Int = 0
    var createTime: Long = 0
}
