/*
 * Implements the Agora IVideoSink interface, which can receive frames as byte arrays, byte buffers
 * or texture ids, each with pixel format, size, rotation and timestamp. It reports 0 for buffer
 * type, EGL context handle and pixel format. It returns true from onInitialize and onStart.
 */
package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import io.agora.rtc.mediaio.IVideoSink
import java.nio.ByteBuffer

class VideoSinkCallback internal constructor() : IVideoSink {
  override fun consumeByteArrayFrame(bytes: ByteArray, pixelFormat: Int, width: Int, height: Int, rotation: Int, timestamp: Long) {


  }

  override fun consumeByteBufferFrame(byteBuffer: ByteBuffer, pixelFormat: Int, width: Int, height: Int, rotation: Int, timestamp: Long) {


  }

  override fun consumeTextureFrame(textureId: Int, pixelFormat: Int, width: Int, height: Int, rotation: Int, timestamp: Long, floats: FloatArray) {


  }

  override fun getBufferType(): Int {
    return 0
  }

  override fun getEGLContextHandle(): Long {
    return 0
  }

  override fun getPixelFormat(): Int {
    return 0
  }

  override fun onDispose() {


  }

  override fun onInitialize(): Boolean {
    return true
  }

  override fun onStart(): Boolean {
    return true
  }

  override fun onStop() {


  }
}
