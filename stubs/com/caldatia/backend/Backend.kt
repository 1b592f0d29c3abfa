/*
 * Stands in for the app's own backend server (the HTTP API that the Retrofit services in
 * module/.../interfaces call). A small working server on 127.0.0.1: in-memory tables seeded from
 * backend.json beside this file, one route per service path, answers in the BaseResponse form
 * {code, message, data}: 1000 success, 1001 nothing to show, other codes refusals.
 * Route files: MediaRoutes (live, videos, follows: LiveInterface, HomeService, MainService);
 * AccountRoutes (sign-in, "me" and pay: LoginService, MeService, PaysServices). They share the tables.
 */
package com.caldatia.backend

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import java.net.InetAddress
import java.net.URLDecoder

typealias Row = MutableMap<String, Any?>

object Backend {
    /** A refusal: the route answers [code] with [message] and no data. */
    class Fail(val code: Int, message: String? = null) : RuntimeException(message)

    /** An answer with a code other than the usual 1000/1001. */
    class Reply(val code: Int, val data: Any? = null, val message: String? = null)

    /** One request: its path, its query, form or multipart fields, and the raw request. */
    class Call(val path: String, val params: Map<String, String>, val request: RecordedRequest) {
        fun str(name: String): String = params[name] ?: throw Fail(1003, "missing $name")
        fun int(name: String): Int = str(name).toDoubleOrNull()?.toInt() ?: throw Fail(1003, "bad $name")
        fun double(name: String): Double = str(name).toDoubleOrNull() ?: throw Fail(1003, "bad $name")
    }

    val routes = HashMap<String, (Call) -> Any?>()
    val gson = Gson()
    /** The tables: name -> rows (JSON objects), as read from backend.json; requests are answered holding the Backend lock. */
    var db: MutableMap<String, MutableList<Row>> = HashMap()
    private var server: MockWebServer? = null
    private var serving = false

    /**
     * Serves with fresh tables; returns the base URL, also set as caldatia.baseUrl. The server
     * starts on a free port once per process (the app reads its base URL once) and stays there.
     */
    fun start(): String {
        reset()
        routes.clear()
        routes.putAll(VersionRoutes.routes)
        routes.putAll(MediaRoutes.routes)
        routes.putAll(AccountRoutes.routes)
        serving = true
        val s = server ?: MockWebServer().also {
            it.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                        if (serving) synchronized(this@Backend) { answer(request) } else MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
            }
            it.start(InetAddress.getByName("127.0.0.1"), 0)
            server = it
        }
        val url = "http://127.0.0.1:${s.port}/"
        System.setProperty("caldatia.baseUrl", url)
        return url
    }

    /** Stops answering: every connection is dropped until the next start(). */
    fun stop() {
        serving = false
    }

    fun reset() {
        val text = Backend::class.java.getResourceAsStream("backend.json")!!.reader().readText()
        db = gson.fromJson(text, object : TypeToken<MutableMap<String, MutableList<Row>>>() {}.type)
    }

    fun table(name: String): MutableList<Row> = db.getOrPut(name) { ArrayList() }

    fun find(table: String, key: String, id: Int): Row? = table(table).firstOrNull { it.int(key) == id }

    fun row(table: String, key: String, id: Int): Row = find(table, key, id) ?: throw Fail(1005, "no such $table $id")

    fun user(userId: Int): Row = row("users", "userId", userId)

    /** Adds [row] to [table] under the next free id in [key]. */
    fun insert(table: String, key: String, row: Row): Row {
        row[key] = (table(table).maxOfOrNull { it.int(key) } ?: 0) + 1
        table(table).add(row)
        return row
    }

    /** Moves [amount] coins from one user to another (either may be null); refuses (2031) if the payer lacks them. */
    fun moveCoins(from: Row?, to: Row?, amount: Double) {
        if (from != null) {
            if (from.num("coins") < amount) throw Fail(2031, "not enough coins")
            from["coins"] = from.num("coins") - amount
        }
        if (to != null) to["coins"] = to.num("coins") + amount
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath().trimStart('/')
        val params = HashMap<String, String>()
        // A field sent more than once (an array) is kept as "a,b,c".
        fun add(k: String, v: String) { params[k] = params[k]?.let { "$it,$v" } ?: v }
        url.queryParameterNames().forEach { add(it, url.queryParameter(it) ?: "") }
        val type = request.getHeader("Content-Type") ?: ""
        val body = request.body.readUtf8()
        if (type.startsWith("application/x-www-form-urlencoded")) {
            body.split('&').filter { it.isNotEmpty() }.forEach {
                val kv = it.split('=', limit = 2)
                add(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
            }
        } else if (type.startsWith("multipart/")) {
            // Text parts only; a file part counts its bytes under its name (e.g. "file" -> "2").
            val boundary = type.substringAfter("boundary=")
            body.split("--$boundary").forEach { part ->
                val name = Regex("name=\"([^\"]*)\"").find(part)?.groupValues?.get(1) ?: return@forEach
                if (part.contains("filename=")) params[name] = ((params[name]?.toInt() ?: 0) + 1).toString()
                else params[name] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            }
        }
        val reply = try {
            val route = routes[path] ?: throw Fail(404, "no route $path")
            when (val data = route(Call(path, params, request))) {
                is Reply -> data
                null, is Collection<*> -> if (data.isNullOrEmpty()) Reply(1001) else Reply(1000, data)
                else -> Reply(1000, data)
            }
        } catch (e: Fail) {
            Reply(e.code, null, e.message)
        }
        val json = gson.toJson(mapOf("code" to reply.code, "message" to (reply.message ?: "ok"), "data" to reply.data))
        return MockResponse().setHeader("Content-Type", "application/json").setBody(json)
    }
}

fun Map<String, Any?>.num(key: String): Double = when (val v = this[key]) {
    is Number -> v.toDouble()
    is String -> v.toDoubleOrNull() ?: 0.0
    else -> 0.0
}

fun Map<String, Any?>.int(key: String): Int = num(key).toInt()
