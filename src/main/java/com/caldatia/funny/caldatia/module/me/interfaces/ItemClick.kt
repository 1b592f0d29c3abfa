package com.caldatia.funny.caldatia.module.me.interfaces

import android.view.View

/** A tap on a list row, with the row's position in the adapter's list. */
interface ItemClick {
    fun OnItemClick(v: View, position: Int)
}
