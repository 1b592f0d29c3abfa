// Stands in for Agora RTC's engine, with no media: joining and leaving a channel are reported to the handler on the
// main thread, video set-up calls are accepted and do nothing, and a renderer view is a plain SurfaceView.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private static RtcEngine instance;
    private static int nextUid = 10000;

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) { this.handler = handler; }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance == null) instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) { return new SurfaceView(context); }

    /** Joins a channel; a uid of 0 gets one assigned. Returns 0, or -17 when already in a channel. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channel != null) return -17;
        channel = channelName;
        joinedAt = System.currentTimeMillis();
        final int id = uid != 0 ? uid : nextUid++;
        if (handler != null) main.post(() -> handler.onJoinChannelSuccess(channelName, id, 0));
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        channel = null;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        if (handler != null) main.post(() -> handler.onLeaveChannel(stats));
        return 0;
    }

    public int setChannelProfile(int profile) { return 0; }
    public int setClientRole(int role) { return 0; }
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) { return 0; }
    public int enableVideo() { return 0; }
    public int startPreview() { return 0; }
    public int stopPreview() { return 0; }
    public int setupLocalVideo(VideoCanvas canvas) { return 0; }
    public int setupRemoteVideo(VideoCanvas canvas) { return 0; }
    public int setLocalVideoRenderer(IVideoSink sink) { return 0; }
}
