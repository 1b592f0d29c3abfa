package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R

class LiveInfoModifyActivity : BaseActivity(),
    View.OnClickListener{

    companion object {
        /**
         * Both paths are passed as extras under the keys "imgPath" and "videoPath", which onCreate
         * reads back by the same names, so callers must supply both; an empty videoPath (no video
         * address known) shows the cover in the video preview too.
         */
        fun start(activity: Activity, imgPath: String, videoPath: String) {
            val intent = Intent(activity, LiveInfoModifyActivity::class.java)
            intent.putExtra("imgPath", imgPath)
            intent.putExtra("videoPath", videoPath)
            activity.startActivity(intent)
        }
    }
    private var backView: ImageView? = null
    private var titleView: TextView? = null
    private var videoPlayLayout: RelativeLayout? = null
    private var videoImage: ImageView? = null
    private var photoImage: ImageView? = null
    private var modifyButton: Button? = null
    private lateinit var mView: View
    private var imgPath = ""
    private var videoPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_info_modify)

        imgPath = intent.getStringExtra("imgPath")
        videoPath = intent.getStringExtra("videoPath")

        // Views are bound in initViews, so it must run before showPreviews, whose
        // non-null assertions on titleView and the image views would otherwise throw.
        initViews()

        showPreviews()
    }
    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }
    //视频资料初始页面
    private fun showPreviews() {
        // The photo preview loads imgPath and the video preview videoPath (the cover when that is empty).
        titleView!!.text = getText(R.string.live_info)

        //加载视频预览图片
        ImageLoader.load(this, imgPath, photoImage!!)

        ImageLoader.load(this, videoPath.ifEmpty { imgPath }, videoImage!!)
    }

    override fun initViews() {
        super.initViews()
        backView = findViewById(R.id.img_back)
        titleView = findViewById(R.id.tv_title)
        videoPlayLayout = findViewById(R.id.rlVideoPlay)
        videoImage = findViewById(R.id.imgVideo)
        photoImage = findViewById(R.id.imgPhoto)
        modifyButton = findViewById(R.id.btnModify)
        mView = findViewById(R.id.view)
        backView!!.setOnClickListener(this)
        videoPlayLayout!!.setOnClickListener(this)
        modifyButton!!.setOnClickListener(this)

        setHeightToStatusBar(mView)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Back only finishes this screen; nothing else is saved.
            R.id.img_back-> {
                close()
            }
            R.id.rlVideoPlay-> {
                ToastUtils.showToast("视频预览")
            }
            R.id.btnModify-> {
                //进入视频资料
                openLiveInfo()
            }
        }
    }

    private fun close() {
        finish()
    }

    /**
     * This screen finishes after launching LiveInfoActivity, so Back from there does not return
     * here.
     */
    private fun openLiveInfo() {
        startActivity(Intent(this, LiveInfoActivity::class.java))
        finish()
    }
}
