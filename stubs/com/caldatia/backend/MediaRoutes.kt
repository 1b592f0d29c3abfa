/*
 * Routes of the backend replacement (see Backend) for the app's LiveInterface, HomeService and
 * MainService (and UploadClient): lives and calls, gifts, video comments and likes, the home feed, follows,
 * rankings, search, certification, reports and anchor tags. Anchors' rooms carry their user id.
 */
package com.caldatia.backend

import com.sendbird.android.GroupChannel
import com.caldatia.backend.Backend.Call
import com.caldatia.backend.Backend.Fail
import com.caldatia.backend.Backend.Reply
import com.caldatia.backend.Backend.find
import com.caldatia.backend.Backend.insert
import com.caldatia.backend.Backend.table
import com.caldatia.backend.Backend.user
import java.security.MessageDigest

/**
 * Answers the live, video, home-feed, follow, ranking, search, certification, report and upload
 * paths by putting one handler per path into routes during init; Backend.start copies that map,
 * and each handler reads its fields through Call, reads and changes the shared Backend tables,
 * then returns data that Backend wraps or throws Fail to refuse. A room is keyed by its anchor's
 * userId: entering opens a sessions row at a price, and leaving, closing the channel, being
 * kicked, ending the live or asking for the balance all pass through endSession, which charges the
 * minutes begun (at least one) up to the viewer's coins and writes a calls row. give moves a
 * gift's price times its count and writes a giftRecords row, which giftsList, anchorBalance
 * (videoId 0, since UTC midnight) and rankingList read back.
 */
object MediaRoutes {
    val routes = HashMap<String, (Call) -> Any?>()
    private const val DAY = 24 * 3600_000L

    private fun route(path: String, handler: (Call) -> Any?) { routes[path] = handler }
    private fun now() = System.currentTimeMillis()
    private fun <T> page(list: List<T>, page: Int, size: Int) = list.drop((page - 1).coerceAtLeast(0) * size).take(size)
    /** Whole minutes begun between two times, at least one. */
    private fun minutes(from: Long, to: Long) = maxOf(1L, (to - from + 59_999) / 60_000).toInt()
    private fun anchor(id: Int): Row = user(id).also { if (it.int("isAnchor") != 1) throw Fail(1005, "not an anchor") }
    private fun openLive(anchorId: Int) = table("lives").firstOrNull { it.int("anchorId") == anchorId && it.int("status") == 1 }
    private fun liveObject(u: Row) = mapOf("anchorId" to u["userId"], "roomId" to u["userId"], "liveId" to (openLive(u.int("userId"))?.get("liveId") ?: 0),
            "liveType" to u["liveType"], "status" to u["status"], "price" to u["price"], "nickname" to u["nickname"], "avatar" to u["avatar"],
            "cover" to u["cover"], "heat" to u["heat"], "sex" to u["sex"], "level" to u["level"], "channelUrl" to "anchor_${u.int("userId")}")
    private fun follows(userId: Int, anchorId: Int) = table("follows").any { it.int("userId") == userId && it.int("anchorId") == anchorId }
    private fun blacked(anchorId: Int, userId: Int) = table("blacks").any { it.int("anchorId") == anchorId && it.int("userId") == userId }
    private fun sign(userId: Int, token: String) = MessageDigest.getInstance("MD5").digest("$userId$token".toByteArray()).joinToString("") { "%02x".format(it) }
    private fun gift(id: Int) = Backend.row("gifts", "id", id)

    /** [from] pays [count] of gift [giftId] to [to]; the record feeds gift lists, settlements and rankings. Returns the payer's coins. */
    private fun give(from: Row, to: Row, giftId: Int, count: Int, videoId: Int): Double {
        val g = gift(giftId)
        val value = g.num("price") * count
        Backend.moveCoins(from, to, value)
        insert("giftRecords", "id", mutableMapOf("giftId" to giftId, "count" to count, "value" to value, "fromUserId" to from["userId"],
                "toUserId" to to["userId"], "videoId" to videoId, "createTime" to now()))
        return from.num("coins")
    }

    /** Ends [viewer]'s session in a room: the minutes begun are charged at the session's price (as far as the viewer's coins go). */
    private fun endSession(s: Row) {
        table("sessions").remove(s)
        val anchor = user(s.int("anchorId"))
        val min = minutes(s.num("start").toLong(), now())
        val due = min * s.num("price")
        val viewer = user(s.int("viewerId"))
        val paid = minOf(due, viewer.num("coins"))
        Backend.moveCoins(viewer, anchor, paid)
        insert("calls", "id", mutableMapOf("anchorId" to s["anchorId"], "viewerId" to s["viewerId"], "coins" to paid,
                "minutes" to min, "createTime" to now()))
        if (anchor.int("liveType") == 1 && anchor.int("status") == 1) anchor["status"] = 3
    }

    private fun video(id: Int) = Backend.row("videos", "id", id)
    private fun videoItem(v: Row): Row = HashMap(v).apply {
        val a = user(v.int("authorId"))
        this["authorName"] = a["nickname"]; this["authorAvatar"] = a["avatar"]
    }

    init {
        // --- LiveInterface ---
        route("live/loginChannel") { c ->
            table("channels").removeAll { it["channel"] == c.str("channel") && it.int("userId") == c.int("userId") }
            insert("channels", "id", mutableMapOf("channel" to c.str("channel"), "userId" to c.int("userId"), "start" to now()))
            true
        }
        route("live/closeChannel") { c ->
            val s = table("channels").firstOrNull { it["channel"] == c.str("channel") && it.int("userId") == c.int("userId") }
                    ?: throw Fail(1005, "not in channel")
            table("channels").remove(s)
            // The viewer leaves the anchor's room (the channel is the anchor's id): the call is charged.
            table("sessions").filter { "${it.int("anchorId")}" == s["channel"] && it.int("viewerId") == s.int("userId") }.forEach { endSession(it) }
            val sec = (now() - s.num("start").toLong()) / 1000
            "%02d:%02d".format(sec / 60, sec % 60)
        }
        route("live/findAllgifts") { table("gifts").map { it + ("count" to 0) } }
        // The anchor's settlement for today, asked for once the anchor has left the room: its running calls end first.
        route("live/anchorBalance") { c ->
            val id = anchor(c.int("anchorId")).int("userId")
            table("sessions").filter { it.int("anchorId") == id }.forEach { endSession(it) }
            val today = now() / DAY * DAY
            val calls = table("calls").filter { it.int("anchorId") == id && it.num("createTime") >= today }
            val gifts = table("giftRecords").filter { it.int("toUserId") == id && it.int("videoId") == 0 && it.num("createTime") >= today }
            mapOf("duration" to calls.sumOf { it.int("minutes") },
                    "score" to (calls.sumOf { it.num("coins") } + gifts.sumOf { it.num("value") }).toInt(),
                    "gifts" to gifts.groupBy { it.int("giftId") }.map { (g, rs) ->
                        mapOf("giftId" to g, "name" to gift(g)["name"], "icon" to gift(g)["icon"], "count" to rs.sumOf { it.int("count") })
                    })
        }
        route("live/userEvaluate") { c ->
            anchor(c.int("anchorId"))
            table("evaluations").removeAll { it.int("userId") == c.int("userId") && it["channel"] == c.str("channel") }
            insert("evaluations", "id", mutableMapOf("userId" to c.int("userId"), "anchorId" to c.int("anchorId"),
                    "channel" to c.str("channel"), "evaluationId" to c.int("evaluationId")))
            true
        }
        route("live/commentVideo") { c ->
            val v = video(c.int("videoId"))
            if (table("comments").any { it.int("videoId") == v.int("id") && it.int("userId") == c.int("userId") && it["content"] == c.str("content") })
                throw Fail(2029, "repeated comment")
            insert("comments", "id", mutableMapOf("videoId" to v["id"], "userId" to c.int("userId"), "content" to c.str("content"), "createTime" to now()))
            v["commentCount"] = v.int("commentCount") + 1
            true
        }
        route("live/selCommentById") { c ->
            table("comments").filter { it.int("videoId") == c.int("videoId") }.sortedByDescending { it.num("createTime") }
                    .drop(c.int("startIndex")).take(c.int("pageSize"))
                    .map { val u = user(it.int("userId")); it + mapOf("nickname" to u["nickname"], "avatar" to u["avatar"]) }
        }
        route("live/praiseVideo") { c ->
            val v = video(c.int("videoId"))
            val mine = table("likes").firstOrNull { it.int("videoId") == v.int("id") && it.int("userId") == c.int("userId") }
            if (c.int("type") == 1) {
                if (mine != null) throw Fail(2030, "already liked")
                insert("likes", "id", mutableMapOf("videoId" to v["id"], "userId" to c.int("userId")))
                v["likeCount"] = v.int("likeCount") + 1
            } else if (mine != null) {
                table("likes").remove(mine)
                v["likeCount"] = v.int("likeCount") - 1
            }
            true
        }
        route("live/rewardVideo") { c ->
            val v = video(c.int("videoId"))
            give(user(c.int("userId")), user(c.int("anchorId")), c.int("giftId"), c.int("amount"), v.int("id"))
        }
        // Billing: an order counts as paid only when a payment route marked it so.
        route("live/paymentDetails") { c ->
            if (table("payments").any { it["paymentId"] == c.str("paymentId") && it.int("paid") == 1 }) "paid" else throw Fail(2031, "not paid")
        }
        // The first share of a day earns 5 coins.
        route("live/shareInfo") { c ->
            val u = user(c.int("userId"))
            val day = now() / DAY
            if (table("shares").any { it.int("userId") == u.int("userId") && it.num("day").toLong() == day }) throw Fail(1001, "already shared today")
            insert("shares", "id", mutableMapOf("userId" to u["userId"], "type" to c.int("type"), "day" to day))
            Backend.moveCoins(null, u, 5.0)
            "5"
        }
        route("live/beginLiveOrEndLive") { c ->
            val a = anchor(c.int("userId"))
            val open = openLive(a.int("userId"))
            if (c.str("keyword") == "beginLive") {
                if (open != null) return@route Reply(2034, open, "already live")
                a["status"] = 3
                a["liveType"] = c.int("live_room_type")
                insert("lives", "liveId", mutableMapOf("anchorId" to a["userId"], "roomId" to c.str("live_room_id"),
                        "liveType" to c.int("live_room_type"), "status" to 1, "startTime" to now()))
            } else {
                open ?: throw Fail(2035, "not live")
                table("sessions").filter { it.int("anchorId") == a.int("userId") }.forEach { endSession(it) }
                open["status"] = 2
                open["endTime"] = now()
                a["status"] = 2
                open
            }
        }
        route("live/switchRoom") { c ->
            val a = anchor(c.int("live_room_id"))
            val live = openLive(a.int("userId")) ?: throw Fail(2035, "not live")
            live["liveType"] = c.int("live_room_type")
            a["liveType"] = c.int("live_room_type")
            a["price"] = c.double("chat_price")
            "ok"
        }
        route("live/entryRoomOrLeaveRoom") { c ->
            val a = anchor(c.int("live_room_id"))
            val viewerId = c.int("userId")
            if (c.str("keyword") == "leaveRoom") {
                table("sessions").filter { it.int("anchorId") == a.int("userId") && it.int("viewerId") == viewerId }.forEach { endSession(it) }
                return@route a - "token"
            }
            if (blacked(a.int("userId"), viewerId)) throw Fail(1018, "not welcome")
            if (a.int("status") == 2) throw Fail(2035, "anchor offline")
            if (a.int("status") == 1) throw Fail(2036, "anchor busy")
            val price = c.params["chat_price"]?.toDoubleOrNull() ?: a.num("price")
            if (user(viewerId).num("coins") < price) throw Fail(2031, "not enough coins")
            if (c.int("live_room_type") == 1) a["status"] = 1
            insert("sessions", "id", mutableMapOf("anchorId" to a["userId"], "viewerId" to viewerId, "price" to price, "start" to now()))
            a - "token"
        }
        route("live/giveGift") { c ->
            val a = anchor(c.int("live_room_id"))
            give(user(c.int("userId")), a, c.int("giftId"), c.int("giftCount"), 0)
        }
        route("live/heartBeatCheck") { c ->
            val u = user(c.int("userId"))
            u["lastSeen"] = now()
            if (c.str("keyword") == "checkLiveRoom" && u.int("isAnchor") == 1 && u.int("status") != 1)
                u["status"] = if (c.params["online"] == "true") 3 else 2
            "ok"
        }
        route("live/anchorInfo") { c ->
            val a = anchor(c.int("anchorId"))
            val tagIds = table("anchorTagLinks").filter { it.int("anchorId") == a.int("userId") }.map { it.int("tagId") }.toSet()
            a - "token" + mapOf("fans" to table("follows").count { it.int("anchorId") == a.int("userId") },
                    "tags" to table("anchorTags").filter { it.int("id") in tagIds })
        }
        // The gifts the user received, newest first; type -1 for all kinds, else one gift id.
        route("live/giftsList") { c ->
            val list = table("giftRecords").filter { it.int("toUserId") == c.int("userId") && (c.int("type") == -1 || it.int("giftId") == c.int("type")) }
                    .sortedByDescending { it.num("createTime") }
                    .map { r ->
                        val g = gift(r.int("giftId")); val f = user(r.int("fromUserId"))
                        mapOf("giftId" to g["id"], "name" to g["name"], "icon" to g["icon"], "count" to r["count"], "price" to g["price"],
                                "fromUserId" to f["userId"], "fromNickname" to f["nickname"], "fromAvatar" to f["avatar"], "createTime" to r["createTime"])
                    }
            Reply(1000, page(list, c.int("page"), c.int("pageSize")))
        }
        route("live/pullBlack") { c ->
            val anchorId = c.int("userId"); val other = user(c.int("blackUserId")).int("userId")
            table("blacks").removeAll { it.int("anchorId") == anchorId && it.int("userId") == other }
            if (c.int("type") == 3) insert("blacks", "id", mutableMapOf("anchorId" to anchorId, "userId" to other))
            "ok"
        }
        route("live/reasonTag") { table("reportReasons") }
        route("live/reportUser") { c ->
            user(c.int("report_user_id"))
            val reason = Backend.row("reportReasons", "id", c.int("report_reason_id"))
            insert("reports", "id", mutableMapOf("userId" to c.int("user_id"), "reportUserId" to c.int("report_user_id"), "reasonId" to reason["id"],
                    "description" to c.str("report_description"), "files" to (c.params["file"]?.toInt() ?: 0)))
            "ok"
        }
        route("live/anchorTag") { table("anchorTags") }
        route("live/addAnchorTag") { c ->
            val a = anchor(c.int("userId"))
            c.str("anchorTagId").split(',').map { it.toInt() }.forEach { id ->
                Backend.row("anchorTags", "id", id)
                insert("anchorTagLinks", "id", mutableMapOf("anchorId" to a["userId"], "tagId" to id))
            }
            "ok"
        }
        route("live/quickGifts") { table("gifts").filter { it.int("quick") == 1 } }
        // Kicking a viewer ends their session and keeps them out of the room.
        route("live/kickOutUser") { c ->
            val a = anchor(c.int("live_room_id"))
            table("sessions").filter { it.int("anchorId") == a.int("userId") && it.int("viewerId") == c.int("userId") }.forEach { endSession(it) }
            insert("blacks", "id", mutableMapOf("anchorId" to a["userId"], "userId" to c.int("userId")))
            "ok"
        }

        // --- HomeService ---
        // Clips of a category, newest first; typeId and regionId 0 take all. An empty page answers 1010.
        route("home/videoClips") { c ->
            val list = table("videos").filter {
                it.int("category") == c.int("category") && (c.int("typeId") == 0 || it.int("typeId") == c.int("typeId")) &&
                        (c.int("regionId") == 0 || it.int("regionId") == c.int("regionId"))
            }.sortedByDescending { it.num("createTime") }.map { videoItem(it) }
            val p = page(list, c.int("page"), c.int("pageSize"))
            if (p.isEmpty()) Reply(1010) else p
        }
        // Opening a video needs the user's own token (1001 otherwise); VIP-only videos (vipType 1) need a member (user vipType 2; 1007).
        route("home/playVideo") { c ->
            val u = user(c.int("userId"))
            if (u["token"] != c.str("token")) throw Fail(1001, "login expired")
            val v = video(c.int("videoId"))
            if (v.int("vipType") == 1 && u.int("vipType") != 2) throw Fail(1007, "VIP only")
            v["playCount"] = v.int("playCount") + 1
            val a = user(v.int("authorId"))
            HashMap(v).apply {
                this["userId"] = a["userId"]; this["nickname"] = a["nickname"]; this["avatar"] = a["avatar"]; this["heat"] = a["heat"]
                this["favorite"] = if (follows(u.int("userId"), a.int("userId"))) 1 else 0
                for (k in listOf("comment", "gift", "zan")) this["${k}ChannelUrl"] = "video_${v["id"]}_$k"
                // The video's chat channels, with the viewer and the author in them, on the chat server.
                for (k in listOf("comment", "gift", "zan")) GroupChannel.serverJoin("video_${v["id"]}_$k", "${u.int("userId")}", "${a.int("userId")}")
            }
        }
        // Anchors who are not offline, the ones free to talk first; regionId 0 takes all.
        route("home/showLiveList") { c ->
            val list = table("users").filter { it.int("isAnchor") == 1 && it.int("status") != 2 && (c.int("regionId") == 0 || it.int("regionId") == c.int("regionId")) }
                    .sortedByDescending { it.int("status") }.map { liveObject(it) }
            Reply(1000, page(list, c.int("page"), c.int("pageSize")))
        }
        route("home/getVideoType") { table("videoTypes").sortedBy { it.int("sort") } }
        route("home/collectionVideo") { c ->
            val v = video(c.int("videoId")); val userId = c.int("userId")
            table("collections").removeAll { it.int("userId") == userId && it.int("videoId") == v.int("id") }
            if (c.int("type") == 1) insert("collections", "id", mutableMapOf("userId" to userId, "videoId" to v["id"]))
            "ok"
        }

        // --- MainService ---
        // The profile of personId; the request is signed with the viewer's token. The token comes back only to its owner.
        // Its vipStatus: 2 for a member (vipType 2), else 1 (not opened).
        route("main/personCenter") { c ->
            val viewer = user(c.int("userId"))
            if (c.str("sign") != sign(viewer.int("userId"), viewer["token"] as String) || c.str("token") != viewer["token"]) throw Fail(1003, "bad sign")
            val p = user(c.int("personId"))
            (if (p === viewer) p else p - "token") + ("vipStatus" to if (p.int("vipType") == 2) 2 else 1)
        }
        // 1000 when the anchor can be reached now.
        route("main/liveStatus") { c ->
            when (anchor(c.int("anchorId")).int("status")) { 3 -> "free"; 1 -> throw Fail(2036, "anchor busy"); else -> throw Fail(2035, "anchor offline") }
        }
        route("main/follow") { c ->
            val a = user(c.int("anchorId")); val userId = user(c.int("userId")).int("userId")
            if (a.int("userId") == userId) throw Fail(2037, "cannot follow yourself")
            table("follows").removeAll { it.int("userId") == userId && it.int("anchorId") == a.int("userId") }
            if (c.int("status") == 1) insert("follows", "id", mutableMapOf("userId" to userId, "anchorId" to a["userId"], "followTime" to now()))
            "ok"
        }
        // sortType 1: newest follows first; else those free to talk first.
        route("main/followList") { c ->
            val list = table("follows").filter { it.int("userId") == c.int("userId") }
                    .map { f -> val a = user(f.int("anchorId")); mapOf("userId" to a["userId"], "nickname" to a["nickname"], "avatar" to a["avatar"],
                            "status" to a["status"], "followTime" to f["followTime"]) }
                    .sortedByDescending { if (c.int("sortType") == 1) (it["followTime"] as Number).toDouble() else (it["status"] as Number? ?: 0).toDouble() }
            page(list, c.int("page"), c.int("pageSize"))
        }
        // Types 1-6 alternate charm (coins received) and gifts (gifts received) per day, week, month; 7-9 wealth (coins given).
        route("main/rankingList") { c ->
            val type = c.int("type")
            if (type !in 1..9) throw Fail(1003, "bad type")
            val days = if (type >= 7) listOf(1, 7, 30)[type - 7] else listOf(1, 7, 30)[(type - 1) / 2]
            val records = table("giftRecords").filter { it.num("createTime") >= now() - days * DAY }
            val byUser = if (type >= 7) records.groupBy { it.int("fromUserId") } else records.groupBy { it.int("toUserId") }
            byUser.map { (id, rs) ->
                val u = user(id)
                val value = if (type < 7 && type % 2 == 0) rs.sumOf { it.int("count") }.toDouble() else rs.sumOf { it.num("value") }
                mapOf("userId" to id, "name" to u["nickname"], "avatarUrl" to u["avatar"],
                        (if (type < 7 && type % 2 == 1) "charmValue" else "giftValue") to value)
            }.sortedByDescending { (it["charmValue"] ?: it["giftValue"]) as Double }
        }
        route("main/searchUserInfo") { c ->
            val u = find("users", "userId", c.int("searchId")) ?: return@route null
            mapOf("userId" to u["userId"], "nickname" to u["nickname"], "avatar" to u["avatar"], "status" to u["status"],
                    "favorite" to if (follows(c.int("userId"), u.int("userId"))) 1 else 0)
        }
        route("main/selVideoByUserId") { c ->
            page(table("videos").filter { it.int("authorId") == c.int("userId") }.sortedByDescending { it.num("createTime") }.map { videoItem(it) },
                    c.int("page"), c.int("pageSize"))
        }
        route("main/isAudit") { c ->
            val u = user(c.int("userId"))
            if (c.str("sign") != sign(u.int("userId"), u["token"] as String)) throw Fail(1003, "bad sign")
            find("certifications", "userId", u.int("userId"))
        }
        // --- UploadClient: files are kept only as counts; an upload gets an address under files/ ---
        fun uploader(c: Call): Row = user(c.int("user_id")).also { if (it["token"] != c.str("token")) throw Fail(1001, "login expired") }
        route("upload/avatar") { c ->
            val u = uploader(c)
            if (c.params["file"] == null) throw Fail(1003, "no file")
            "files/avatar_${u["userId"]}_${now()}.png".also { u["avatar"] = it }
        }
        // A certification with video and cover; applying puts it under review (status 1).
        route("upload/liveInfo") { c ->
            val u = uploader(c)
            if (c.params["video"] == null || c.params["photo"] == null) throw Fail(1003, "video and photo needed")
            val cert = find("certifications", "userId", u.int("userId"))
                    ?: mutableMapOf<String, Any?>("userId" to u["userId"]).also { table("certifications").add(it) }
            cert["liveCover"] = "files/cover_${u["userId"]}_${now()}.png"
            c.params["intro"]?.let { cert["liveIntro"] = it }
            // Applying puts the profile under review too, with the cover it shows.
            if (c.str("apply") == "true") { cert["status"] = 1; u["anchorStatus"] = 1; u["liveCover"] = cert["liveCover"] }
            "ok"
        }
        route("main/searchVisibility") { c ->
            if (c.int("mode") !in 1..2) throw Fail(1003, "bad mode")
            user(c.int("userId"))["searchVisible"] = c.int("mode")
            "ok"
        }
    }
}
