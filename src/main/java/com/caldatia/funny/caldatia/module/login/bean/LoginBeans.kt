package com.caldatia.funny.caldatia.module.login.bean

/** A way to sign in offered in a country: 1 Facebook, 2 Twitter, 3 LINE, 4 Kakao, 5 Snapchat, 6 fast (device) login. */
class LoginType {
    var name: String = ""
    var type: Int = 0
}

/** What a fast (device) login hands back. */
class LoginResponse {
    var userId: Int = 0
    var token: String? = null
    var userSig: String? = null
    var userType: Int = 0
}

/** The account a registration created. */
class RegisterResult {
    var phone: String? = null
    var areaCode: String? = null
    var externalId: String? = null
}
