package com.caldatia.funny.caldatia.module.live.bean

import com.caldatia.funny.caldatia.common.JsonParcelable

/** An impression tag that viewers give an anchor. */
class AnchorTagObject : JsonParcelable() {
    var id = 0
    var name: String? = null
    var isSelected = false

    companion object {
        @JvmField
        val CREATOR = creator(AnchorTagObject::class.java)
    }
}
