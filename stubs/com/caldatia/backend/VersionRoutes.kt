/* Route of the backend replacement (see Backend) for the version check that MainActivity posts to checkAppVersion. */
package com.caldatia.backend

object VersionRoutes {
    val routes = HashMap<String, (Backend.Call) -> Any?>()

    /** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
    private val byVersion = Comparator<String> { a, b ->
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }

    init {
        // The app's newest release in "versions" ({name, version, url, description, updateType}) when it is
        // newer than the caller's version; else the caller's own version, with nothing to update (type "0").
        routes["checkAppVersion"] = { call ->
            val mine = call.str("app_version")
            Backend.table("versions").filter { it["name"] == call.str("app_name") }
                    .maxWithOrNull(compareBy(byVersion) { it["version"].toString() })
                    ?.takeIf { byVersion.compare(it["version"].toString(), mine) > 0 }
                    ?: mapOf("version" to mine, "updateType" to "0")
        }
    }
}
