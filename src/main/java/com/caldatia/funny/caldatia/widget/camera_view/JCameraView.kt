/*
 * Records video with the android.hardware.Camera API behind a live preview. Both onResume and
 * surfaceCreated try to open the camera, and it opens only when the owner is resumed and the
 * surface exists, so whichever call comes second starts the preview. The record button toggles on
 * whether a MediaRecorder is held. Starting unlocks the camera and hands it to a new recorder that
 * writes to the save path. Stopping releases the recorder and relocks the camera; when the file
 * was finished, it also shows the side buttons and reports the path with the video's first frame.
 * Pausing or losing the surface stops any recording and releases the camera.
 */
package com.caldatia.funny.caldatia.widget.camera_view

import android.content.Context
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.widget.camera_view.listener.ClickListener
import com.caldatia.funny.caldatia.widget.camera_view.listener.JCameraListener
import com.golive.goo.R
import java.io.File

/**
 * Camera preview with a record button: the first tap records a video to the save path through
 * Android's Camera and MediaRecorder, the second stops it and reports the file. The left button
 * (delete) and right button (use) show once a video is recorded; the capture button picks a file.
 */
class JCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs), SurfaceHolder.Callback {
    private val surface: SurfaceView
    private val recordButton: TextView
    private val leftButton: View
    private val rightButton: View
    private var camera: Camera? = null
    private var recorder: MediaRecorder? = null
    private var savePath = ""
    private var listener: JCameraListener? = null
    /**
     * The surfaceReady and resumed flags together gate openCamera. Each lifecycle path sets its
     * own flag and then tries to open, so the order of onResume and surfaceCreated does not
     * matter.
     */
    private var surfaceReady = false
    private var resumed = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_jcamera_view, this, true)
        surface = findViewById(R.id.camera_surface)
        recordButton = findViewById(R.id.camera_record)
        leftButton = findViewById(R.id.camera_left)
        rightButton = findViewById(R.id.camera_right)
        surface.holder.addCallback(this)
        // A non-null recorder is the only record-state flag. startRecord sets it only after
        // start() succeeds, so a failed start leaves the button in record mode.
        recordButton.setOnClickListener { if (recorder == null) startRecord() else stopRecord() }
    }

    fun setSaveVideoPath(path: String) {
        savePath = path
    }

    fun setJCameraLisenter(listener: JCameraListener) {
        this.listener = listener
    }

    fun setLeftClickListener(listener: ClickListener) {
        leftButton.setOnClickListener { listener.onClick() }
    }

    fun setRightClickListener(listener: ClickListener) {
        rightButton.setOnClickListener { listener.onClick() }
    }

    fun setCaptureClickListener(listener: ClickListener) {
        findViewById<View>(R.id.camera_capture).setOnClickListener { listener.onClick() }
    }

    /** Opens the camera and shows the preview, ready for a new recording. */
    fun onResume() {
        resumed = true
        leftButton.visibility = View.GONE
        rightButton.visibility = View.GONE
        recordButton.setText(R.string.camera_record)
        openCamera()
    }

    /** Stops any recording and lets the camera go. */
    fun onPause() {
        resumed = false
        // Recording is stopped first so the recorder hands the camera back before the camera is
        // released.
        if (recorder != null) stopRecord()
        camera?.run {
            stopPreview()
            release()
        }
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        if (resumed) openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // Losing the surface acts like a pause. Because onPause also clears resumed, only a later
        // onResume reopens the camera.
        onPause()
    }

    private fun openCamera() {
        // This returns quietly while a camera is already held or the surface is missing; the other
        // lifecycle call retries later.
        if (camera != null || !surfaceReady) return
        try {
            // Camera.open() returns null when there is no back-facing camera. In that case camera
            // stays null and the record button does nothing.
            camera = Camera.open()?.apply {
                setDisplayOrientation(90)
                setPreviewDisplay(surface.holder)
                startPreview()
            }
        } catch (e: Exception) {
            Log.e(TAG, "camera cannot open", e)
        }
    }

    private fun startRecord() {
        val cam = camera ?: return
        File(savePath).parentFile?.mkdirs()
        val mr = MediaRecorder()
        try {
            // The camera must be unlocked before MediaRecorder.setCamera. The calls below keep the
            // order MediaRecorder requires: sources, then profile, output and preview, then
            // prepare and start.
            cam.unlock()
            mr.setCamera(cam)
            mr.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            mr.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            mr.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW))
            mr.setOrientationHint(90)
            mr.setOutputFile(savePath)
            mr.setPreviewDisplay(surface.holder.surface)
            mr.prepare()
            mr.start()
            recorder = mr
            recordButton.setText(R.string.camera_stop)
        } catch (e: Exception) {
            Log.e(TAG, "recording cannot start", e)
            // On any failure the unused recorder is released and the camera is relocked, so the
            // preview keeps running.
            mr.release()
            cam.lock()
        }
    }

    private fun stopRecord() {
        val mr = recorder ?: return
        // The recorder is cleared first, so the view is back in record mode whatever happens
        // below.
        recorder = null
        var saved = true
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example after a very short recording. In that case the side buttons stay hidden and
            // nothing is reported.
            mr.stop()
        } catch (e: RuntimeException) {
            saved = false
        }
        mr.release()
        camera?.lock()
        recordButton.setText(R.string.camera_record)
        if (!saved) return
        leftButton.visibility = View.VISIBLE
        rightButton.visibility = View.VISIBLE
        listener?.recordSuccess(savePath, firstFrame())
    }

    /**
     * Decodes the frame at time 0 from the saved file; any exception gives a null bitmap instead.
     */
    private fun firstFrame() = try {
        MediaMetadataRetriever().run {
            setDataSource(savePath)
            getFrameAtTime(0).also { release() }
        }
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val TAG = "JCameraView"
    }
}
