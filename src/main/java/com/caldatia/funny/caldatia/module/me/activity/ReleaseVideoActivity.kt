/*
 * Lets the user add a description to a recorded video and save it as a draft before going to the
 * main screen. The launcher passes the video path, an optional cover path and an audio flag as
 * extras, and onCreate reads them before initViews runs. initViews shows the given cover; without
 * one, it takes a frame from the video, saves it as a JPEG in the cache folder and stores its path
 * in thumbnailPath. The release button then builds a DraftVideo from these values and the
 * description, and stores it in AppConfig.draftVideoMap under the cover path.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.draft.DraftVideo
import com.caldatia.funny.caldatia.module.main.activity.MainActivity
import com.caldatia.funny.caldatia.utils.FileUtils
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.PhotoPicker
import com.caldatia.funny.caldatia.utils.TimeUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.RoundImageView
import com.golive.goo.R
import java.io.FileOutputStream

class ReleaseVideoActivity : BaseActivity() {

    private lateinit var mVideoPath: String
    private lateinit var mView: View
    private lateinit var mImageBack: ImageView
    private lateinit var playImage: ImageView
    private lateinit var mImageVideo: RoundImageView
    private lateinit var mTextTitle: TextView
    private lateinit var mTextRelease: TextView
    private lateinit var mEditDesc: EditText
    /**
     * Stays null until a cover path is passed in or the extracted frame has been saved; release
     * saves nothing while it is empty.
     */
    private var thumbnailPath: String? = null
    private var recordedWithAudio: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_video)

        //获取视频文件地址和视频图片路径
        mVideoPath = intent.getStringExtra("videoPath")
        thumbnailPath = intent.getStringExtra("videoImage")
        // Defaults to false when the caller set no such extra.
        recordedWithAudio = intent.getBooleanExtra("recordFirstAudio", false)

        //1、initViews 绑定控件等操作
        initViews()

        //2、setListeners 控件点击事件等监听绑定操作
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // 设置状态栏透明
        setStatusBarTransparent()
    }

    /**
     * 绑定控件
     */
    override fun initViews() {
        //绑定控件
        mView = findViewById(R.id.view)
        mImageBack = findViewById(R.id.img_back)
        playImage = findViewById(R.id.play_img)
        mImageVideo = findViewById(R.id.video_img)
        mTextTitle = findViewById(R.id.tv_title)
        mTextRelease = findViewById(R.id.release)
        mEditDesc = findViewById(R.id.video_desc)

        //配置状态栏高度
        setHeightToStatusBar(mView)

        mTextTitle.text = getString(R.string.release_title)

        //如果视频路径为空，则直接返回不处理
        if (TextUtils.isEmpty(mVideoPath))
            // This return only skips the thumbnail work; the views are already bound, so
            // setListeners can still attach its listeners.
            return

        //没有封面图片时从视频中获取
        if (TextUtils.isEmpty(thumbnailPath)) {
            //获取视频帧图片|时长
            PhotoPicker.getVideoFrame(mVideoPath) { success: Boolean, bitmap: Bitmap, videoDuration: Long ->
                if (success) {
                    // The frame is kept as this draft's own cover file, so a later draft neither
                    // overwrites it nor takes its key in the draft map.
                    val cover = FileUtils.cacheDir + "cover_" + DraftVideo.createId() + ".jpg"
                    // JPEG at quality 90 of 100; the file is written inside the frame callback,
                    // before the UI update is posted.
                    FileOutputStream(cover).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    // The cover path and the image view are set through runOnUiThread, so the view
                    // is touched on the main thread even if the frame callback runs on another
                    // thread. Until this runs, thumbnailPath is still empty, and a tap on release
                    // saves nothing.
                    runOnUiThread {
                        //打印Log信息
                        Logger2.log("ReleaseVideoActivity", "视频时长为" + TimeUtils.formatDuration(videoDuration))
                        //设置封面图片路径
                        thumbnailPath = cover
                        //显示视频封面
                        mImageVideo.setImageBitmap(bitmap)

                    }
                } else {
                    ToastUtils.showToast(getString(R.string.failed_to_get_the_video_thumbnail))
                }
            }
        } else {
            //图片路径作为Bitmap加载到控件中
            mImageVideo.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath))
        }
    }

    override fun setListeners() {
        mImageBack.setOnClickListener {
            //直接finish 即可
            finish()
        }

        mTextRelease.setOnClickListener {
            //判断路径是否为空
            if (TextUtils.isEmpty(mVideoPath)) {
                ToastUtils.showToast(getString(R.string.select_video_is_null))
                return@setOnClickListener
            }

            // This toast does not end the handler. The empty check before the map write returns
            // instead, so nothing is saved and the main screen does not open.
            if (TextUtils.isEmpty(thumbnailPath)) {
                ToastUtils.showToast(getString(R.string.failed_to_get_the_video_thumbnail))
            }

            //设置草稿视频信息
            val videoBean = DraftVideo(DraftVideo.createId())
            videoBean.videoPath = mVideoPath
            videoBean.videoImage = thumbnailPath
            videoBean.desc = mEditDesc.text.toString().trim()
            videoBean.recordFirstAudio = recordedWithAudio
            //保存草稿视频
            if (TextUtils.isEmpty(videoBean.videoImage))
                return@setOnClickListener
            // The !! holds because the check just above returns when the cover path is null or
            // empty.
            AppConfig.draftVideoMap[videoBean.videoImage!!] = videoBean
            //同时跳转到主页
            startActivity(Intent(this@ReleaseVideoActivity, MainActivity::class.java))
        }
    }

    companion object {
        @JvmField
        val launcher: Launcher = Launcher()
    }

    class Launcher internal constructor() {

        /**
         * The extra keys must match those read in onCreate. A null videoThumbUrl makes the screen
         * take a cover frame from the video itself.
         */
        fun start(activity: Activity, videoPath: String, videoThumbUrl: String?, isRecordedWithAudio: Boolean) {
            val intent = Intent(activity, ReleaseVideoActivity::class.java)
            intent.putExtra("videoPath", videoPath)
            intent.putExtra("videoImage", videoThumbUrl)
            intent.putExtra("recordFirstAudio", isRecordedWithAudio)
            activity.startActivity(intent)
        }
    }
}
