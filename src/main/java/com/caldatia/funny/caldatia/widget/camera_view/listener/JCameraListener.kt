package com.caldatia.funny.caldatia.widget.camera_view.listener

import android.graphics.Bitmap

/** Results of JCameraView: a picture taken, or a video recorded to [recordSuccess]'s url with its first frame. */
interface JCameraListener {
    fun captureSuccess(bitmap: Bitmap?)
    fun recordSuccess(url: String?, firstFrame: Bitmap?)
}
