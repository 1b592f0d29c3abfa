/*
 * Routes of the backend replacement (see Backend) for LoginService, MeService and PaysServices:
 * countries and login types, SMS codes, registration, password and device logins, profile, tags,
 * logout, blacklist, collections, prices, payout accounts and withdrawals, goods, pay ways,
 * orders. Read-only lists come from account.json beside this file;
 * what changes lives in Backend's tables (users, smsCodes, payAccounts, withdrawals, orders;
 * collections and blacks are shared with MediaRoutes). Third-party sign-in has no stand-in that yields a token, so it is refused;
 * orders are created unpaid and nothing here marks them paid.
 */
package com.caldatia.backend

import com.caldatia.backend.Backend.Call
import com.caldatia.backend.Backend.Fail
import com.caldatia.backend.Backend.find
import com.caldatia.backend.Backend.insert
import com.caldatia.backend.Backend.table
import com.caldatia.backend.Backend.user
import com.google.gson.reflect.TypeToken
import java.security.SecureRandom
import java.util.UUID

object AccountRoutes {
    val routes = HashMap<String, (Call) -> Any?>()
    private val random = SecureRandom()
    private val seed: Map<String, List<Row>> by lazy {
        val text = AccountRoutes::class.java.getResourceAsStream("account.json")!!.reader().readText()
        Backend.gson.fromJson<Map<String, List<Row>>>(text, object : TypeToken<Map<String, List<Row>>>() {}.type)
    }

    private fun route(path: String, handler: (Call) -> Any?) { routes[path] = handler }
    private fun list(name: String): List<Row> = seed.getValue(name)
    private fun <T> page(list: List<T>, page: Int, size: Int) = list.drop((page - 1).coerceAtLeast(0) * size).take(size)
    private fun newToken() = UUID.randomUUID().toString()

    /** The user by phone: [number] is the area code and phone joined, as the app sends it. */
    private fun byPhone(number: String): Row? =
            table("users").firstOrNull { it["phone"] != null && "${it["areaCode"]}${it["phone"]}" == number }

    /** The user a request names, checked against the token when the request carries one. */
    private fun authed(c: Call, key: String = "userId"): Row {
        val u = user(c.int(key))
        if (c.params.containsKey("token") && u["token"] != c.str("token")) throw Fail(2004, "login expired")
        return u
    }

    /** The latest SMS code sent to [number] for [smsType]; refuses a wrong one. */
    private fun checkCode(number: String, smsType: Int, code: String): Row {
        val sms = table("smsCodes").lastOrNull { it["phone"] == number && it.int("smsType") == smsType }
        if (sms == null || sms["code"] != code) throw Fail(2003, "wrong verification code")
        return sms
    }

    private fun refuseThirdParty(): Nothing = throw Fail(2010, "third-party sign-in is not available")

    private fun loginData(u: Row, token: String) = mapOf("userId" to u["userId"], "token" to token, "userSig" to u["userSig"],
            "userType" to u.int("isAnchor"), "loginKey" to u["loginKey"], "accountToken" to u["phone"], "phone" to u["phone"],
            "areaCode" to u["areaCode"], "nickName" to u["nickname"], "avatar" to (u["avatar"] ?: ""), "sex" to u["sex"],
            "age" to u["age"], "height" to u["height"], "mac" to u["mac"])

    /** Starts a session: a fresh token (the old one stops working) and chat signature. */
    private fun signIn(u: Row): String {
        val token = newToken()
        u["token"] = token
        u["userSig"] = newToken()
        return token
    }

    private fun newUser(fields: Map<String, Any?>): Row {
        val u = insert("users", "userId", mutableMapOf("avatar" to "", "coins" to 0.0, "isAnchor" to 0, "sex" to 0, "age" to 0, "vipType" to 1))
        u.putAll(fields)
        u["nickname"] = "user${u.int("userId")}"
        return u
    }

    init {
        // --- LoginService ---
        route("login/countries") { c ->
            list("countries").map { if (c.str("language").startsWith("zh")) it else it + ("countryName" to it["englishName"]) }
                    .sortedBy { it.int("sort") }
        }
        route("login/loginTypes") { c -> list("loginTypes").filter { it.int("countryId") == c.int("countryId") } }
        // A fresh code each time, "sent" by printing it; smsType 1 registers a new phone, 2 finds a password.
        route("login/sendSms") { c ->
            val number = c.str("phone"); val smsType = c.int("smsType")
            if (number.isEmpty()) throw Fail(2001, "phone required")
            if (smsType == 1 && byPhone(number) != null) throw Fail(2002, "phone already registered")
            if (smsType == 2 && byPhone(number) == null) throw Fail(2005, "no such account")
            val code = "%06d".format(random.nextInt(1_000_000))
            table("smsCodes").add(mutableMapOf("phone" to number, "smsType" to smsType, "code" to code, "verified" to false))
            println("[backend] SMS to +$number: your verification code is $code")
            true
        }
        // Checks a password-recovery code; a checked code allows one reset.
        route("login/verifyCode") { c ->
            checkCode(c.str("phone"), 2, c.str("code"))["verified"] = true
            "ok"
        }
        route("login/register") { c ->
            val areaCode = c.str("areaCode"); val phone = c.str("phone"); val number = areaCode + phone
            val sms = checkCode(number, 1, c.str("code"))
            if (c.str("password").isEmpty() || c.str("password") != c.str("rePassword")) throw Fail(2006, "passwords differ")
            if (byPhone(number) != null) throw Fail(2002, "phone already registered")
            newUser(mapOf("phone" to phone, "areaCode" to areaCode, "password" to c.str("password"), "countryId" to c.int("countryId")))
            table("smsCodes").remove(sms)
            mapOf("phone" to phone, "areaCode" to areaCode, "externalId" to "")
        }
        // With the old password (a change) or after a checked recovery code (a reset).
        route("login/resetPassword") { c ->
            val number = c.str("areaCode").removePrefix("+") + c.str("phone")
            val u = byPhone(number) ?: throw Fail(2005, "no such account")
            if (c.str("password").isEmpty() || c.str("password") != c.str("rePassword")) throw Fail(2006, "passwords differ")
            if (c.str("oldPassword").isNotEmpty()) {
                if (c.str("oldPassword") != u["password"]) throw Fail(2007, "old password wrong")
            } else {
                val sms = table("smsCodes").lastOrNull { it["phone"] == number && it.int("smsType") == 2 && it["verified"] == true }
                        ?: throw Fail(2003, "verify the phone first")
                table("smsCodes").remove(sms)
            }
            u["password"] = c.str("password")
            "ok"
        }
        // Binds a phone and password to the signed-in (device) account.
        route("login/bind") { c ->
            if (c.params["externalId"].orEmpty().isNotEmpty() || c.params["phone"].isNullOrEmpty()) refuseThirdParty()
            val u = authed(c, "uid")
            val areaCode = c.str("areaCode").removePrefix("+"); val number = areaCode + c.str("phone")
            val sms = checkCode(number, 1, c.str("code"))
            if (byPhone(number).let { it != null && it !== u }) throw Fail(2002, "phone already registered")
            if (c.str("password").isEmpty()) throw Fail(2006, "password required")
            u["phone"] = c.str("phone"); u["areaCode"] = areaCode; u["password"] = c.str("password")
            table("smsCodes").remove(sms)
            true
        }
        route("login/login") { c ->
            if (c.params["userAccount"].orEmpty().isNotEmpty()) refuseThirdParty()
            val u = byPhone(c.str("areaCode").removePrefix("+") + c.params["phone"].orEmpty())
            if (u == null || u["password"] == null || u["password"] != c.params["password"]) throw Fail(2008, "account or password error")
            u["mac"] = c.str("mac")
            loginData(u, signIn(u))
        }
        // The device is the account: its first fast login creates one.
        route("login/fastLogin") { c ->
            val mac = c.str("mac")
            if (mac.isEmpty()) throw Fail(2009, "device unknown")
            val u = table("users").firstOrNull { it["deviceMac"] == mac }
                    ?: newUser(mapOf("deviceMac" to mac, "countryId" to c.int("countryId"), "channel" to c.str("channel")))
            val token = signIn(u)
            mapOf("userId" to u["userId"], "token" to token, "userSig" to u["userSig"], "userType" to u.int("isAnchor"))
        }
        route("login/uploadLoginInfo") { c ->
            val u = user(c.int("userId"))
            listOf("deviceId", "deviceModel", "deviceToken").forEach { k -> c.params[k]?.let { u[k] = it } }
            "ok"
        }

        // --- MeService ---
        route("me/myVideos") { c ->
            val u = authed(c)
            page(table("videos").filter { it.int("authorId") == u.int("userId") }.sortedByDescending { it.num("createTime") }
                    .map { mapOf("id" to it["id"], "url" to it["videoUrl"], "cover" to it["cover"], "type" to 0) },
                    c.int("page"), c.int("pageSize"))
        }
        route("me/deleteVideo") { c ->
            val owner = table("users").firstOrNull { it["token"] == c.str("token") } ?: throw Fail(2004, "login expired")
            val video = find("videos", "id", c.int("videoId")) ?: throw Fail(1005, "no such video")
            if (video.int("authorId") != owner.int("userId")) throw Fail(2011, "not your video")
            table("videos").remove(video)
            "ok"
        }
        route("me/updateUserInfo") { c ->
            val u = authed(c)
            val fields = mapOf("userName" to "nickname", "userAge" to "age", "userSex" to "sex", "userHeight" to "height",
                    "userWeight" to "weight", "makeFriendsGoal" to "reason")
            for ((param, key) in fields) c.params[param]?.let { u[key] = if (key == "nickname" || key == "reason") it else it.toDouble() }
            "ok"
        }
        route("me/personInfo") { c -> authed(c).let { mapOf("userId" to it["userId"], "nickname" to it["nickname"], "avatar" to it["avatar"]) } }
        route("me/logout") { c ->
            authed(c)["token"] = null
            true
        }
        route("me/score") { c ->
            val u = user(c.int("userId"))
            mapOf("total" to u.num("liveScore") + u.num("videoScore"), "live" to u.num("liveScore"), "video" to u.num("videoScore"),
                    "score" to u.num("score"), "scoreMoneyList" to list("scoreMoney"))
        }
        route("me/bindInfo") { c ->
            table("payAccounts").firstOrNull { it.int("userId") == c.int("userId") && it.int("payType") == c.int("blankType") }
        }
        route("me/bindBlank") { c ->
            val userId = user(c.int("user_id")).int("userId"); val payType = c.int("blank_type")
            table("payAccounts").removeAll { it.int("userId") == userId && it.int("payType") == payType }
            table("payAccounts").add(mutableMapOf("userId" to userId, "payType" to payType, "account" to c.str("blank_account"),
                    "countryId" to c.int("country_id"), "expiry" to c.params["expire_time"], "csc" to c.params["csc"]))
            "ok"
        }
        // Exchanges points for one of the cash options, to a bound account; the request waits for review (status 1).
        route("me/applyCash") { c ->
            val u = user(c.int("userId")); val payType = c.int("cashType")
            table("payAccounts").firstOrNull { it.int("userId") == u.int("userId") && it.int("payType") == payType && it["account"] == c.str("blank_account") }
                    ?: throw Fail(2012, "account not bound")
            val amount = Regex("^[0-9.]+").find(c.str("total_money"))?.value
            val option = list("scoreMoney").firstOrNull { it["amount"] == amount } ?: throw Fail(2013, "no such amount")
            if (u.num("score") < option.num("price")) throw Fail(2014, "not enough points")
            u["score"] = u.num("score") - option.num("price")
            insert("withdrawals", "id", mutableMapOf("userId" to u["userId"], "status" to 1, "payType" to payType,
                    "account" to c.str("blank_account"), "amount" to c.str("total_money"), "createTime" to System.currentTimeMillis()))
            "ok"
        }
        route("me/applyCashHistory") { c ->
            page(table("withdrawals").filter { it.int("userId") == c.int("userId") }.reversed(), c.int("page"), c.int("pageSize"))
        }
        route("me/hobbies") { c -> authed(c); list("hobbies") }
        route("me/characterTypes") { c -> authed(c); list("characterTypes") }
        // typeIndex 1 keeps the user's own types, 2 the types they like.
        route("me/saveTypes") { c ->
            val u = authed(c); val ids = c.str("type_id").split(",")
            if (ids.any { id -> list("characterTypes").none { it["id"] == id } }) throw Fail(1003, "bad type_id")
            u[if (c.int("typeIndex") == 1) "myTypes" else "otherTypes"] = c.str("type_id")
            true
        }
        route("me/saveHobbies") { c ->
            val u = authed(c); val ids = c.str("hobby_id").split(",")
            if (ids.any { id -> list("hobbies").none { it["id"] == id } }) throw Fail(1003, "bad hobby_id")
            u["hobbies"] = c.str("hobby_id")
            true
        }
        route("me/livePrice") { list("prices") }
        route("me/collections") { c ->
            val mine = table("collections").filter { it.int("userId") == c.int("userId") }.reversed()
            page(mine, c.int("page"), c.int("pageSize")).mapNotNull { find("videos", "id", it.int("videoId")) }.map { v ->
                val author = find("users", "userId", v.int("authorId"))
                mapOf("videoId" to v["id"], "videoTitle" to v["title"], "videoUrl" to v["videoUrl"], "userId" to v["authorId"],
                        "nickname" to author?.get("nickname"), "avatar" to author?.get("avatar"), "price" to v["price"],
                        "thumbUp" to v.int("likes"), "watchCount" to v.int("views"))
            }
        }
        route("me/blacklist") { c ->
            page(table("blacks").filter { it.int("anchorId") == c.int("userId") }, c.int("page"), c.int("pageSize"))
                    .mapNotNull { find("users", "userId", it.int("userId")) }
                    .map { mapOf("userId" to it["userId"], "nickname" to it["nickname"], "avatar" to it["avatar"]) }
        }
        route("me/vipGoods") { c -> list("vipGoods").filter { it["channel"] == c.str("channel") } }

        // --- PaysServices ---
        route("pay/goods") { list("goods") }
        route("pay/payWays") { list("payWays") }
        // goodsType 1 buys coins (goods), 2 a VIP good; the order stays unpaid (status 0).
        route("pay/createOrder") { c ->
            val u = user(c.int("userId"))
            val good = list(if (c.int("goodsType") == 2) "vipGoods" else "goods").firstOrNull { it.int("id") == c.int("productId") }
                    ?: throw Fail(2015, "no such goods")
            if (list("payWays").none { it.int("id") == c.int("payType") }) throw Fail(2016, "no such pay way")
            val order = insert("orders", "id", mutableMapOf("userId" to u["userId"], "productId" to good["id"], "payType" to c.int("payType"),
                    "price" to good["price"], "points" to good.int("points"), "status" to 0, "createTime" to System.currentTimeMillis()))
            order["orderId"] = "O" + order.int("id")
            order
        }
        route("pay/codapay") { c ->
            val u = user(c.int("userId"))
            val order = insert("orders", "id", mutableMapOf("userId" to u["userId"], "payType" to c.int("channel"),
                    "price" to c.str("pay_total").toDoubleOrNull(), "status" to 0, "createTime" to System.currentTimeMillis()))
            order["orderId"] = "O" + order.int("id")
            mapOf("orderId" to order["orderId"])
        }
        // The recharges: the user's paid orders (status 1).
        route("pay/history") { c ->
            page(table("orders").filter { it.int("userId") == c.int("userId") && it.int("status") == 1 }.reversed(), c.int("page"), c.int("size"))
        }
    }
}
