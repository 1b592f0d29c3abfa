/* Routes of the backend replacement (see Backend) for LiveInterface, HomeService and MainService. */
package com.caldatia.backend

object MediaRoutes {
    val routes = HashMap<String, (Backend.Call) -> Any?>()
}
