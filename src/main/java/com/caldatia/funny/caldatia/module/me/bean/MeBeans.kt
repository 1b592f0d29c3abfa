package com.caldatia.funny.caldatia.module.me.bean

/** A user on the signed-in user's blacklist. */
class BlacklistUser {
    var userId: Int = 0
    var nickname: String? = null
    var avatar: String? = null
}

/** A payout account bound for withdrawals; payType 1 is PayPal, 2 a Visa card. */
class PayAccount {
    var account: String? = null
    var payType: Int = 0
    var countryId: Int = 0
    var expiry: String? = null
    var csc: String? = null
}

/** A withdrawal request; status 1 is under review, 2 approved, 3 refused. */
class ExchangeRecord {
    var id: Int = 0
    var status: Int = 0
    var payType: Int = 0
    var account: String? = null
    var amount: String? = null
    var createTime: Long = 0
}

/** The user's points: the total, where they came from, and the cash options they can be exchanged for. */
class ExchangeScore {
    var total: Int = 0
    var live: Int = 0
    var video: Int = 0
    var score: Int = 0
    var scoreMoneyList: MutableList<ScoreMoney>? = null
}

/** A VIP good. */
class GoodItem {
    var id: Int = 0
    var name: String? = null
    var price: Double = 0.0
    var days: Int = 0
}

/** The order a Codapay payment creates. */
class OrderResponse {
    var orderId: String? = null
}

/** The signed-in user's own profile. */
class PersonInfo {
    var userId: Int = 0
    var nickname: String? = null
    var avatar: String? = null
}

/** A price of the live service; type 1 is the chat price, 3 the audience price. */
class PriceItem {
    var type: Int = 0
    var price: Int = 0
}

/** A hobby (named by name) or a character type (named by typeName) a user can pick. */
class SelectTypeContent {
    var id: String = ""
    var name: String = ""
    var typeName: String = ""
    var isSelected: Boolean = false
}

/** A video the user collected. */
class WatchHistoryObject {
    var videoId: Int = 0
    var videoTitle: String? = null
    var videoUrl: String = ""
    var userId: Int = 0
    var nickname: String = ""
    var avatar: String = ""
    var price: Double = 0.0
    var thumbUp: Int = 0
    var watchCount: Int = 0
}

/** One of the user's own videos; type 1 marks the list's header item. */
class MyVideoObject {
    var type: Int = 0
    var id: Int = 0
    var url: String = ""
    var cover: String = ""
}

/** A help group: a title and its entries. */
class HelpItem {
    var title: String? = null
    var items: MutableList<String>? = null
}
