/*
 * Collects a photo and a recorded video for live authentication and uploads them together. The
 * photo comes from the camera or the album, passes through a crop step and is read back from
 * FileUtils.getClipPictureFile; the video path and its thumbnail come back from
 * VideoRecordActivity. Both results arrive in onActivityResult and set hasPhoto and hasVideo, and
 * the submit button is enabled once both are true. Submit posts a message to UploadHandler, which
 * calls uploadVideo; progress and completion come back as further messages, and completion records
 * anchor status 1, opens AuthenticationActivity and finishes.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.live.activity.VideoRecordActivity
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.subscriber.ResponseSubscriber
import com.caldatia.funny.caldatia.retrofits.client.UploadClient
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.FileUtils
import com.caldatia.funny.caldatia.utils.PhotoPicker
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.utils.UriUtils
import com.golive.goo.R

import java.io.File
import java.lang.ref.WeakReference

/**
 * 直播认证
 */
class LiveInfoActivity : BaseActivity(), View.OnClickListener {

    private var backImage: ImageView? = null
    private var titleView: TextView? = null
    private var uploadVideoButton: ImageView? = null
    private var videoLayout: RelativeLayout? = null
    private var videoThumb: ImageView? = null
    private var uploadPhotoButton: ImageView? = null
    private var photoView: ImageView? = null
    private var playIcon: ImageView? = null
    private var progressText: TextView? = null
    private var submitButton: Button? = null
    /**
     * These flags become true once a non-empty video thumbnail path or cropped photo path is
     * shown, and nothing here resets them to false.
     */
    private var hasVideo: Boolean = false
    private var hasPhoto: Boolean = false

    /**
     * A fixed file in FileUtils.cacheDir that the camera writes into; an album pick is cropped from
     * its own file and leaves this one. It is never null, so the check in uploadVideo only guards
     * videoFile.
     */
    private var photoFile: File = File(FileUtils.cacheDir, "photoClip.jpg")
    /**
     * Null until VideoRecordActivity returns a path; uploadVideo sends nothing while it is null.
     */
    private var videoFile: File? = null
    /**
     * Created together with this activity but holds it only through a WeakReference, so queued
     * upload messages do not keep a finished activity alive.
     */
    private val handler = UploadHandler(this)
    private var uploadProgress: Int = 0
    private var videoThumbPath = ""
    private lateinit var mView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_info)
        initViews()
        initTitle()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    private fun initTitle() {
        titleView!!.text = baseContext.getText(R.string.live_info)
    }

    override fun onClick(v: View?) {
        // The video add button and the video area both start recording, and the photo add button
        // and the preview both open the picker dialog, so a chosen item can be replaced by tapping
        // it.
        when (v?.id) {
            R.id.img_back -> finish()
            //添加视频
            R.id.img_upload_video -> openVideoRecord()
            R.id.rl_video -> openVideoRecord()
            //添加照片
            R.id.img_upload_photo -> showPickDialog()
            R.id.img_photo -> showPickDialog()

            // Submit does not upload directly: it posts MSG_UPLOAD_START, and UploadHandler then
            // calls uploadVideo through its weak reference.
            R.id.btn_submit -> handler.sendEmptyMessageAtTime(MSG_UPLOAD_START, 500)
        }
    }

    /**
     * Switches the video area from the play icon to the progress text, then sends the recorded
     * video and the cropped photo in one upload call. If either file is null, no request is made
     * and only the visibility change happens.
     */
    private fun uploadVideo() {
        playIcon!!.visibility = View.INVISIBLE
        progressText!!.visibility = View.VISIBLE
        val upPhotoFile = FileUtils.getClipPictureFile(this)
        val upVideoFile = videoFile
        if (upPhotoFile != null && upVideoFile != null) {
            UploadClient.upload(upVideoFile, upPhotoFile, true, null,
                    object : ResponseSubscriber<BaseResponse<Any>>() {
                        override fun onNext(response: BaseResponse<Any>) {
                            // Only code 1000 counts as success; any other code shows the message
                            // that ErrorMessageUtils maps it to. On success nothing happens if the
                            // activity is already finishing; otherwise MSG_UPLOAD_DONE is posted,
                            // so completion runs on the handler.
                            if (response.code == 1000) {
                                if (isFinishing) {
                                    return
                                }
                                handler.sendEmptyMessageDelayed(MSG_UPLOAD_DONE, 0)
                                Log.e("LiveInfoActivity", " onUpLoadSuccess")
                            } else {
                                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.context))
                            }
                        }

                        // A failed request only logs and shows a toast; the flags and files are
                        // kept, so submit can be tapped again.
                        override fun onError(e: Throwable) {
                            Log.e("LiveInfoActivity", " onUpLoadFail  e = " + e.message)
                            ToastUtils.showToast(getString(R.string.upload_fail))
                        }

                        override fun onStart() {
                            Log.e("LiveInfoActivity", " onUpLoadStart")
                        }

                        // Turns bytes sent into a whole percent, truncating. For example,
                        // 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50,
                        // and the handler shows "50%"; that product is above Int.MAX_VALUE, which
                        // is why the multiply is done in Long.
                        override fun onProgress(bytesWritten: Int, contentLength: Int) {
                            Log.e("LiveInfoActivity", "bytesWritten = $bytesWritten")
                            Log.e("LiveInfoActivity", " contentLength = $contentLength")
                            // computed in Long so large files do not overflow
                            uploadProgress = (bytesWritten.toLong() * 100 / contentLength).toInt()
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1)
                        }
                    })
        }
    }

    /**
     * Runs from MSG_UPLOAD_DONE after a successful upload. It restores the play icon, starts
     * AuthenticationActivity and finishes this activity, so pressing back does not return to the
     * upload form.
     */
    private fun showUploadComplete() {
        val userInfo = AppConfig.personCenter
        // Stores anchor status 1 (under review) locally before handing over to AuthenticationActivity.
        userInfo.setAnchorStatus(1)
        playIcon!!.visibility = View.VISIBLE
        progressText!!.visibility = View.INVISIBLE

        AuthenticationActivity.start(this, true)
        finish()
    }

    private fun showPickDialog() {
        val mView = LayoutInflater.from(this).inflate(R.layout.tip_permission_dialog, null)
        val mDialog = Dialog(this)
        val dialogWindow = mDialog.window
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialogWindow!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT// 高度
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(mView)
        bindPickDialogClicks(mView, mDialog)
        mDialog.show()// 显示
        // The full-width size is set on the window only after show().
        dialogWindow.attributes = lp// 设置属性
    }

    private fun bindPickDialogClicks(view: View, dialog: Dialog) {
        val photoView = view.findViewById<TextView>(R.id.tvPhoto)
        val albumView = view.findViewById<TextView>(R.id.tvAlbum)
        // Each option launches its picker and then dismisses the dialog; the result comes back in
        // onActivityResult under the camera or album request code.
        photoView.setOnClickListener {
            PhotoPicker.openCamera(this, photoFile)
            dialog.dismiss()
        }
        albumView.setOnClickListener {
            PhotoPicker.openAlbum(this@LiveInfoActivity)
            dialog.dismiss()
        }
    }

    private fun openVideoRecord() {
        // The result, a video path plus a thumbnail path, arrives in onActivityResult under
        // VideoRecordActivity.getRequestCode().
        VideoRecordActivity.startVideoRecord(this, false, false)
    }

    /**
     * Only ever enables the button: it turns on with the yellow background once both flags are
     * true, and nothing here disables it again. The background swap runs only on Jelly Bean and
     * later.
     */
    private fun updateSubmitState(hasPhoto: Boolean, hasVideo: Boolean) {
        if (hasPhoto && hasVideo) {
            submitButton!!.isEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                submitButton!!.background = this.baseContext.getResources().getDrawable(R.drawable.background_yellow_solid)
            }
        }
    }

    override fun initViews() {
        super.initViews()
        backImage = findViewById(R.id.img_back)
        titleView = findViewById(R.id.tv_title)
        uploadVideoButton = findViewById(R.id.img_upload_video)
        videoThumb = findViewById(R.id.img_video)
        uploadPhotoButton = findViewById(R.id.img_upload_photo)
        videoLayout = findViewById(R.id.rl_video)
        photoView = findViewById(R.id.img_photo)
        playIcon = findViewById(R.id.imgPlay)
        progressText = findViewById(R.id.tvProgress)
        submitButton = findViewById(R.id.btn_submit)
        mView = findViewById(R.id.view)
        backImage!!.setOnClickListener(this)
        uploadVideoButton!!.setOnClickListener(this)
        uploadPhotoButton!!.setOnClickListener(this)
        photoView!!.setOnClickListener(this)
        videoLayout!!.setOnClickListener(this)
        submitButton!!.setOnClickListener(this)
        setHeightToStatusBar(mView)
    }


    /**
     * Handles four flows: an album pick and a camera shot both lead to cropImage, the crop result
     * becomes the photo preview, and the recorder result sets the video file and thumbnail. In
     * each flow, a result other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PhotoPicker.albumRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return
                }
                // From KitKat on, the path is taken from the whole Intent; earlier versions
                // resolve data.data directly.
                val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    PhotoPicker.getPathFromIntent(data, this)
                } else {
                    PhotoPicker.getPathFromUri(data.data, null, this)
                }
                // The picked image's own file is passed to crop (photoFile stays the camera's), or
                // its Uri when it has no file path, as for an image kept in the cloud.
                cropImage(if (path != null) UriUtils.getUriForFile(this, File(path)) else data.data)
            }
        } else if (requestCode == PhotoPicker.cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                cropImage(UriUtils.getUriForFile(this, photoFile))
            }
        } else if (requestCode == PhotoPicker.cropRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The cropped image is read from FileUtils.getClipPictureFile, not from photoFile; the upload sends it too.
                val path = FileUtils.getClipPictureFile(this).toString()
                showPhotoPreview(path)
                hasPhoto = true
                updateSubmitState(hasPhoto, hasVideo)
            }
        } else if (requestCode == VideoRecordActivity.getRequestCode() && resultCode == Activity.RESULT_OK) {
            // The recorder returns the thumbnail under "imgPath" and the video under "path";
            // videoFile is set from the video path even when the thumbnail path is empty.
            videoThumbPath = data!!.getStringExtra("imgPath")
            val path = data.getStringExtra("path")
            videoFile = File(path)
            showVideoThumb(videoThumbPath)
        }

    }

    private fun cropImage(uri: Uri?) {
        // Precondition: uri must be non-null, because the !! throws before PhotoPicker is reached.
        PhotoPicker.cropImage(uri!!, this)
    }

    private fun showVideoThumb(path: String) {
        // decodeFile gives null for a missing or unreadable file, and setting null clears the
        // image. hasVideo depends only on the path being non-empty, so an empty path leaves it
        // false while the video layout still becomes visible.
        val thumb: Bitmap? = BitmapFactory.decodeFile(path)
        videoThumb!!.setImageBitmap(thumb)
        videoLayout!!.visibility = View.VISIBLE
        if (path.isNotEmpty()) {
            hasVideo = true
        }
        updateSubmitState(hasPhoto, hasVideo)
    }

    private fun showPhotoPreview(path: String) {
        val bitmap: Bitmap? = BitmapFactory.decodeFile(path)
        photoView!!.setImageBitmap(bitmap)
        photoView!!.visibility = View.VISIBLE
        if (path.isNotEmpty()) {
            hasPhoto = true
        }
        updateSubmitState(hasPhoto, hasVideo)
    }

    companion object Launcher {
        /**
         * Message ids shared by onClick, the upload callbacks and UploadHandler; each id selects
         * one branch of handleMessage.
         */
        private val MSG_UPLOAD_START = 1
        private val MSG_UPDATE_PROGRESS = 2
        private val MSG_UPLOAD_DONE = 3
        fun start(activity: Activity) {
            val intent = Intent(activity, LiveInfoActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Runs upload start, the progress text update and completion on the looper it was created on,
     * reaching the activity through a WeakReference. Only the progress branch checks for a cleared
     * reference and a finishing activity before touching views; the start branch wraps its call in
     * a try that prints any exception.
     */
    class UploadHandler(activity: LiveInfoActivity) : Handler() {
        private val activityRef: WeakReference<LiveInfoActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_UPLOAD_START -> try {
                    activityRef.get()!!.uploadVideo()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                MSG_UPDATE_PROGRESS -> if (activityRef.get() != null && !activityRef.get()!!.isFinishing) {
                    activityRef.get()!!.progressText!!.text = activityRef.get()!!.uploadProgress.toString() + "%"
                }
                MSG_UPLOAD_DONE -> activityRef.get()!!.showUploadComplete()
            }
        }
    }
}
