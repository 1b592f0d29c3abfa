// Stands in for Agora RTC's custom video renderer interface.
package io.agora.rtc.mediaio;

import java.nio.ByteBuffer;

/**
 * Declares lifecycle callbacks and three ways to hand over a frame: byte buffer, byte array or
 * texture.
 */
public interface IVideoSink {
    boolean onInitialize();
    boolean onStart();
    void onStop();
    void onDispose();
    long getEGLContextHandle();
    int getBufferType();
    int getPixelFormat();
    void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp);
    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);
    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix);
}
