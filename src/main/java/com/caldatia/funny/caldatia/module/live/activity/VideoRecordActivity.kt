/*
 * Hosts a JCameraView that records a video, or opens a picker for an existing one, and passes the
 * video path plus the crop_head.jpg thumbnail path onward. Callers launch it through
 * startVideoRecord. The jumpRelease extra decides whether ReleaseVideoActivity is started or the
 * paths come back in a RESULT_OK intent. A recording flows from recordSuccess into recordPath and
 * then to the right-hand button. A picked video flows from the capture click through
 * PhotoPicker.pick (code 1001), onActivityResult and handleSelectedVideo. hasPermission decides
 * whether the camera preview starts in onResume or waits for onRequestPermissionsResult.
 */
package com.caldatia.funny.caldatia.module.live.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.activity.ReleaseVideoActivity
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.FileUtils
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.PhotoPicker
import com.caldatia.funny.caldatia.utils.TimeUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.camera_view.JCameraView
import com.caldatia.funny.caldatia.widget.camera_view.listener.ClickListener
import com.caldatia.funny.caldatia.widget.camera_view.listener.JCameraListener
import com.golive.goo.R
import java.io.File

class VideoRecordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Not used for any decision here; it is only forwarded to ReleaseVideoActivity.
     */
    private var recordFirstAudio = true
    /**
     * True forwards to ReleaseVideoActivity. False puts path and imgPath into a result intent and
     * finishes.
     */
    private var jumpRelease = true
    /**
     * Set from PermissionUtils.hasPermission at the end of initCameraView, and updated by
     * onRequestPermissionsResult.
     */
    private var hasPermission: Boolean = false

    /**
     * Starts as the record file's path. recordSuccess then replaces it with the returned url,
     * which may be null. The right-hand button and the delete dialog both read it.
     */
    private var recordPath: String? = null
    private lateinit var cameraView: JCameraView
    private lateinit var dismissView: ImageView

    companion object {
        /**
         * startVideoRecord passes this to startActivityForResult, so the launching activity gets
         * the result under 1003.
         */
        private val REQUEST_CODE = 1003

        fun getRequestCode(): Int {
            return REQUEST_CODE
        }

        /**
         * @param recordFirstAudio 是否是录制第一个声音视频
         */
        fun startVideoRecord(activity: BaseActivity, recordFirstAudio: Boolean, jumpRelease: Boolean = true) {
            // jumpRelease defaults to true. Only with false does this activity set a result for
            // the caller.
            val intent = Intent(activity, VideoRecordActivity::class.java)
            intent.putExtra("recordFirstAudio", recordFirstAudio)
            intent.putExtra("jumpRelease", jumpRelease)
            activity.startActivityForResult(intent, getRequestCode())
        }
    }

    /**
     * Fixed order: initViews assigns both lateinit views, setListeners then uses dismissView,
     * and initCameraView configures cameraView. Any other order throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_record)
        // A missing extra falls back to true, the same default the launcher uses.
        recordFirstAudio = intent.getBooleanExtra("recordFirstAudio", true)
        jumpRelease = intent.getBooleanExtra("jumpRelease", true)
        initViews()
        setListeners()
        initCameraView()
    }

    override fun onStart() {
        super.onStart()
        // On API 19+ the sticky immersive flags hide both bars and let a swipe show them only
        // briefly. Older versions hide just the status bar. The flags are reapplied on every
        // onStart.
        if (Build.VERSION.SDK_INT >= 19) {
            val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility = uiOptions
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped before permission is granted. onRequestPermissionsResult starts the camera once
        // the grant arrives.
        if (hasPermission) {
            cameraView.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Called even when the preview never started.
        cameraView.onPause()
    }

    override fun onBackPressed() {
        // Back goes through the exit confirmation instead of finishing at once.
        showDialog(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 is the code pickVideo passes to PhotoPicker.pick.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                val unSelectedFile = resources.getString(R.string.unselected_file)
                ToastUtils.showToast(unSelectedFile)
            } else {
                handleSelectedVideo(data.data!!)
            }
        }
    }

    private fun handleSelectedVideo(videoUri: Uri) {
        // A null info map means the file could not be read. The method shows a toast and stops
        // without navigating.
        val videoInfo = FileUtils.getFileInfo(this, videoUri)
        if (videoInfo == null) {
            val extractingFileInformationFailed = resources.getString(R.string.extracting_file_information_failed)
            ToastUtils.showToast(extractingFileInformationFailed)
            return
        }
        val path = videoInfo["path"] as String
        // Only the success flag and the duration are used. Duration is just logged, and the frame
        // bitmap is not saved. Navigation and finish are wrapped in runOnUiThread.
        PhotoPicker.getVideoFrame(path) { b, bitmap, duration ->
            if (b) {
                runOnUiThread {
                    Logger2.debug("ReleaseVideoActivity", "视频时长为" + TimeUtils.formatDuration(duration))
                    // The thumbnail path is always the fixed crop_head.jpg in the cache directory,
                    // whatever bitmap was received.
                    val head = FileUtils.cacheDir + "crop_head.jpg"
                    if (jumpRelease) {
                        ReleaseVideoActivity.launcher.start(this, path, head, recordFirstAudio)
                    } else {
                        // The activity's own launching intent is reused as the result, so its
                        // original extras go back to the caller as well.
                        intent.putExtra("path", path)
                        intent.putExtra("imgPath", head)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            } else {
                val fail = resources.getString(R.string.failed_to_get_the_video_thumbnail)
                ToastUtils.showToast(fail)
            }
        }
    }

    /**
     * Any single denied result finishes the activity, whatever the request code. An empty
     * grantResults (an interrupted request) passes the loop but grants nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false
                val notGetPerssion = resources.getString(R.string.not_get_perssion)
                ToastUtils.showToast(notGetPerssion)
                finish()
                return
            }
        }
        // The camera starts here only for the camera request code, once granted. Before a grant,
        // onResume skips it.
        if (requestCode == PermissionUtils.requestCode() && grantResults.isNotEmpty()) {
            hasPermission = true
            cameraView.onResume()
        }
    }

    override fun initViews() {
        super.initViews()
        dismissView = findViewById(R.id.dismiss)
        cameraView = findViewById(R.id.cameraview)
    }

    override fun setListeners() {
        super.setListeners()
        dismissView.setOnClickListener(this)
    }

    private fun initCameraView() {
        // recordPath is filled with the save target up front, so the emptiness check on the
        // right-hand button passes even before recordSuccess runs.
        cameraView.setSaveVideoPath(FileUtils.getRecordFile().absolutePath)
        recordPath = FileUtils.getRecordFile().absolutePath
        cameraView.setJCameraLisenter(object : JCameraListener {
            override fun captureSuccess(bitmap: Bitmap?) {

            }

            override fun recordSuccess(url: String?, firstFrame: Bitmap?) {
                recordPath = url
                // Writes the first frame as a JPEG at quality 90, overwriting crop_head.jpg on
                // each recording. `use` closes the stream. A null frame leaves any earlier file in
                // place.
                firstFrame?.let { frame -> java.io.FileOutputStream(FileUtils.cacheDir + "crop_head.jpg").use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
            }
        })
        // The left-hand button offers to delete the recording. See showDialog(true).
        cameraView.setLeftClickListener(ClickListener {
            showDialog(true)
        })
        // The right-hand button accepts the current recording and hands it on the same way
        // handleSelectedVideo does.
        cameraView.setRightClickListener(ClickListener {
            if (TextUtils.isEmpty(recordPath)) {
                val recordingVideoNotFound = resources.getString(R.string.recording_video_cannot_be_found_make_sure_recording_and_saving_is_successful)
                ToastUtils.showToast(recordingVideoNotFound)
                return@ClickListener
            }
            if (jumpRelease) {
                // The thumbnail is the recording's first frame, written by recordSuccess.
                ReleaseVideoActivity.launcher.start(this, recordPath!!, FileUtils.cacheDir + "crop_head.jpg", recordFirstAudio)
            } else {
                intent.putExtra("path", recordPath)
                intent.putExtra("imgPath", FileUtils.cacheDir + "crop_head.jpg")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        cameraView.setCaptureClickListener(ClickListener {
            if (PermissionUtils.checkCameraPermission(this)) {
                pickVideo("video/*")
            }
        })
        // Read last in onCreate's setup, so the first onResume already knows whether to start the
        // preview.
        hasPermission = PermissionUtils.hasPermission(this)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.dismiss) {
            // Dismissing asks for confirmation, like the back button.
            showDialog(false)
        }
    }

    /**
     * @param type 文件类型
     */
    private fun pickVideo(type: String) {
        PhotoPicker.pick(type, this, 1001)
    }

    private fun showDialog(isDelete: Boolean) {
        // isDelete true builds the delete-recording prompt. False builds the exit prompt, which
        // warns that the video will be lost.
        val providedTitle: String
        val providedMsg: String
        if (isDelete) {
            providedTitle = resources.getString(R.string.prompt)
            providedMsg = resources.getString(R.string.delete_record_video_tip)
        } else {
            providedTitle = resources.getString(R.string.exit_recording)
            providedMsg = resources.getString(R.string.lost_video_tip)
        }
        // The action runs only when the callback's flag is false. A true flag leaves everything
        // unchanged.
        DialogUtils.showConfirmDialog(this, providedTitle, providedMsg, "", "") { _, flag ->
            if (!flag) {
                if (isDelete) {
                    // No recorded path (a null url from recordSuccess) deletes nothing.
                    if (recordPath != null && FileUtils.deleteFile(File(recordPath!!))) {
                        val deleteSuccess = resources.getString(R.string.delete_success)
                        ToastUtils.showToast(deleteSuccess)
                        // Restarts the preview after a successful delete so the user can record
                        // again. A failed delete shows nothing.
                        cameraView.onResume()
                    }
                } else {
                    // Exiting finishes without deleting recordPath or crop_head.jpg.
                    closeActivity()
                }
            }
        }
    }

    /**
     * 关闭Activity
     */
    private fun closeActivity() {
        finish()
    }
}
