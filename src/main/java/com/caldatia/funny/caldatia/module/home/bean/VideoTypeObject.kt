/*
 * A category tab parceled as Gson JSON; @JvmField turns CREATOR into the static field Android
 * looks up.
 */
package com.caldatia.funny.caldatia.module.home.bean

import com.caldatia.funny.caldatia.common.JsonParcelable

/** A video category tab. */
class VideoTypeObject : JsonParcelable() {
    var id = 0
    var name: String? = null
    var sort = 0
    var isSelected = false

    companion object {
        @JvmField
        val CREATOR = creator(VideoTypeObject::class.java)
    }
}
