/*
 * Owns one RTC engine on its own looper thread and passes the engine's callbacks on to every
 * registered AGEventHandler. run creates the Handler, then the engine set to live broadcasting
 * with video, and only then releases the latch. Callers must start the thread and return from
 * waitForReady before calling configEngine, joinChannel, leaveChannel or destroy, since each of
 * those posts through the Handler that run creates. Posted tasks run one at a time in posting
 * order, and engineConfig records the role, profile and channel that those tasks last applied.
 */
package com.caldatia.funny.caldatia.module.live.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/**
 * Runs the RTC engine on its own thread: configuring, joining and leaving are queued there in order,
 * and the engine's events go to the registered AGEventHandlers.
 */
class RtcWorkerThread(private val context: Context) : Thread("RtcWorkerThread") {

    class EngineConfig {
        var mClientRole = 0
        var mVideoProfile = 0
        var mUid = 0
        var mChannel: String? = null
    }

    /**
     * The handlers sit in a copy-on-write list, so each event walks a snapshot and a handler may
     * add or remove itself during a callback; addIfAbsent keeps any handler registered at most
     * once.
     */
    class EngineEventHandler : IRtcEngineEventHandler() {
        private val handlers = CopyOnWriteArrayList<AGEventHandler>()

        fun addEventHandler(handler: AGEventHandler) {
            handlers.addIfAbsent(handler)
        }

        fun removeEventHandler(handler: AGEventHandler) {
            handlers.remove(handler)
        }

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) =
                handlers.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }

        override fun onUserJoined(uid: Int, elapsed: Int) = handlers.forEach { it.onUserJoined(uid, elapsed) }

        override fun onUserOffline(uid: Int, reason: Int) = handlers.forEach { it.onUserOffline(uid, reason) }

        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) =
                handlers.forEach { it.onFirstRemoteVideoDecoded(uid, width, height, elapsed) }
    }

    val engineConfig = EngineConfig()
    private val eventHandler = EngineEventHandler()
    private val ready = CountDownLatch(1)
    private var handler: Handler? = null
    private var engine: RtcEngine? = null

    override fun run() {
        Looper.prepare()
        handler = Handler(Looper.myLooper()!!)
        engine = RtcEngine.create(context, APP_ID, eventHandler)
        engine!!.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        engine!!.enableVideo()
        ready.countDown()
        Looper.loop()
    }

    /** Blocks until the thread has made the engine. */
    fun waitForReady() = ready.await()

    fun eventHandler() = eventHandler

    fun rtcEngine(): RtcEngine? = engine

    fun configEngine(clientRole: Int, videoProfile: Int) = queue {
        engineConfig.mClientRole = clientRole
        engineConfig.mVideoProfile = videoProfile
        it.setClientRole(clientRole)
        it.setVideoProfile(videoProfile, false)
    }

    /**
     * The channel is recorded only after the engine call has run on the worker thread, so
     * engineConfig.mChannel does not change when this method returns.
     */
    fun joinChannel(channel: String, uid: Int) = queue {
        it.joinChannel(null, channel, "", uid)
        engineConfig.mChannel = channel
    }

    fun leaveChannel(channel: String?) = queue {
        it.leaveChannel()
        engineConfig.mChannel = null
    }

    /** Ends the thread once what is queued has run, and releases the engine. */
    fun destroy() = queue {
        RtcEngine.destroy()
        engine = null
        Looper.myLooper()!!.quit()
    }

    /**
     * Runs the task on the worker thread with the engine current at that moment. The handler is
     * null until run has started, so a call made before that throws. Once destroy has cleared the
     * engine, a task that is still queued is skipped.
     */
    private fun queue(task: (RtcEngine) -> Unit) {
        handler!!.post { engine?.let(task) }
    }

    companion object {
        /** The RTC project's app id. */
        private const val APP_ID = ""
    }
}
