/*
 * Shows an anchor a waiting screen with an endlessly rotating photo and the user's avatar, for the
 * LiveObject that start() puts in the intent. The dismiss button calls endLive, which shows a
 * loading dialog, sends a status update for the anchor, room and live type to LiveApi, and closes
 * the screen on success or failure. The minimize text closes the screen without any request. The
 * rotation animator is created and started in initViews, cancelled in onPause and started again in
 * onResume.
 */
package com.caldatia.funny.caldatia.module.live.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.live.bean.LiveStatus
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.golive.goo.R

class AnchorLiveWaitActivity : BaseActivity() {

    private lateinit var dismissImage: ImageView
    private lateinit var photoImage: ImageView
    private lateinit var headImage: CircleImageView
    private lateinit var minimizeText: TextView
    private lateinit var containerView: View
    private var rotateAnimator: ObjectAnimator? = null

    private lateinit var liveObject: LiveObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anchor_live_wait)
        // The !! throws if the extra is missing; start() always puts it under this same key.
        liveObject = intent.getParcelableExtra<LiveObject>("liveObject")!!
        initViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
        // Started again after onPause cancelled it.
        rotateAnimator?.start()
    }

    override fun onPause() {
        super.onPause()
        // Cancelled so the endless animation stops once the screen leaves the foreground;
        // onResume starts it again.
        rotateAnimator?.cancel()
    }

    override fun initViews() {
        dismissImage = findViewById(R.id.img_dismiss)
        photoImage = findViewById(R.id.img_photo)
        headImage = findViewById(R.id.img_head)
        minimizeText = findViewById(R.id.text)
        containerView = findViewById(R.id.view)
        // Rotates the photo through one full turn every 2000 ms. The linear interpolator keeps the
        // speed constant, and the turns repeat without end.
        rotateAnimator = ObjectAnimator.ofFloat(photoImage, "rotation", 0f, 360f).apply {
            repeatCount = ObjectAnimator.INFINITE
            duration = 2000
            interpolator = LinearInterpolator()
            start()
        }
        setTopMarginToStatusBar(containerView)
    }

    override fun setListeners() {
        dismissImage.setOnClickListener{
            endLive()
        }
        // The avatar is loaded once per onCreate from the signed-in profile, not from liveObject.
        val avatar = AppConfig.personCenter.getAvatar()
        ImageLoader.load(this@AnchorLiveWaitActivity, avatar, headImage)

        minimizeText.setOnClickListener{
            finish()
        }
    }

    /**
     * The dismiss button passes nothing, so isUp is false and the dialog shows the settlement
     * message; true would pick the opening message. The flag is passed to the API unchanged.
     */
    private fun endLive(isUp: Boolean = false) {
        val msg = if (isUp) getString(R.string.the_live_is_opening) else getString(R.string.in_settlement)
        val dialog = DialogUtils.createLoadingDialog(this, msg, false)
        dialog.show()
        // The room id is sent as a string built from getRoomId().
        LiveApi.updateLiveStatus(liveObject.anchorId,
                liveObject.getRoomId().toString() + "",
                liveObject.liveType,
                isUp, object: ResponseCallback<LiveStatus?>{
            override fun onSuccess(dataResponse: LiveStatus?) {
                // On both paths the dialog is dismissed before the screen finishes, whatever the
                // server answered.
                DialogUtils.dismissDialog(dialog)
                finish()
            }

            override fun onFailure(errorResult: String?) {
                DialogUtils.dismissDialog(dialog)
                finish()
            }
        })
    }

    companion object {
        fun start(activity: Activity, liveObject: LiveObject) {
            val intent = Intent(activity, AnchorLiveWaitActivity::class.java)
            // This key must match the one onCreate reads, or the !! there throws.
            intent.putExtra("liveObject", liveObject)
            activity.startActivity(intent)
        }
    }
}
