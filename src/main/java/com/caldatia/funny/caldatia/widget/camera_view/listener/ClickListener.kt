package com.caldatia.funny.caldatia.widget.camera_view.listener

/** A click on one of JCameraView's buttons. */
fun interface ClickListener {
    fun onClick()
}
