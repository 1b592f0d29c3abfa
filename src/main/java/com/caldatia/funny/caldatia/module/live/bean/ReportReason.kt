package com.caldatia.funny.caldatia.module.live.bean

/** A reason a user can be reported for. */
class ReportReason {
    var id = 0
    var name: String? = null
    var selected = false
}
