/*
 * Shows up to two live rooms passed in the intent as "live1" and "live2" parcelable extras, and
 * opens a tapped room in FURenderToNV21ImageExampleActivity. onCreate reads both extras first,
 * then initViews binds the views and fills them in, and only then does setListeners attach the
 * click handlers. Each room is handled separately, so one can appear while the other is absent.
 */
package com.caldatia.funny.caldatia.module.live.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.live.activity.rtcwithfu.FURenderToNV21ImageExampleActivity
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.caldatia.funny.caldatia.widget.RoundImageView
import com.golive.goo.R

class AnchorNotOnlineActivity : BaseActivity(), View.OnClickListener {
    /**
     * Runs from onCreate after the extras are read, so showLiveRooms at its end already sees
     * mLiveObject1 and mLiveObject2.
     */
    override fun initViews() {
        mImageBack = findViewById(R.id.img_back)
        mImageHead = findViewById(R.id.img_head)
        mImageLive1 = findViewById(R.id.img_live1)
        mImageLive2 = findViewById(R.id.img_live2)
        mFrameLive1 = findViewById(R.id.live1)
        mFrameLive2 = findViewById(R.id.live2)

        // Must follow the findViewById calls, because showLiveRooms writes to mFrameLive1/2 and
        // mImageLive1/2.
        showLiveRooms()
    }


    override fun setListeners() {
        mImageBack.setOnClickListener(this)
        mFrameLive1.setOnClickListener(this)
        mFrameLive2.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anchor_not_online)

        // A missing extra leaves the field null, and showLiveRooms then leaves that frame and
        // image as the layout set them.
        mLiveObject1 = intent.getParcelableExtra<LiveObject>("live1")
        mLiveObject2 = intent.getParcelableExtra<LiveObject>("live2")

        // Must run before setListeners: the lateinit views are bound there, and attaching
        // listeners earlier would throw UninitializedPropertyAccessException.
        initViews()
        setListeners()
    }

    companion object

    private lateinit var mImageBack: ImageView

    private lateinit var mImageHead: CircleImageView
    private lateinit var mImageLive1: RoundImageView
    private lateinit var mFrameLive1: FrameLayout

    private lateinit var mImageLive2: RoundImageView
    private lateinit var mFrameLive2: FrameLayout
    /**
     * Rooms from the intent, null when the matching extra was not passed.
     */
    private var mLiveObject1: LiveObject? = null
    private var mLiveObject2: LiveObject? = null

    /**
     * One listener serves all three views and dispatches on view id: back finishes, and each frame
     * opens its own room with the same false flag.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.live1 -> {
                FURenderToNV21ImageExampleActivity.start(this, mLiveObject1!!, false)
            }
            R.id.live2 -> {
                FURenderToNV21ImageExampleActivity.start(this, mLiveObject2!!, false)
            }
        }
    }


    // Shows the given live rooms and loads their cover images.
    private fun showLiveRooms() {
        // The two checks are independent, so with only "live2" passed, only the second frame is
        // made visible and loaded.
        if (mLiveObject1 != null) {
            mFrameLive1.visibility = View.VISIBLE
            ImageLoader.load(this, mLiveObject1!!.cover, mImageLive1)
        }
        if (mLiveObject2 != null) {
            mFrameLive2.visibility = View.VISIBLE
            ImageLoader.load(this, mLiveObject2!!.cover, mImageLive2)
        }
    }
}
