/*
 * Asks the viewer to rate a live chat once it has ended, then sends the rating with
 * LiveApi.submitRating. start packs the channel, the streamer's user id and the chat time into the
 * intent, and onCreate reads them back before initViews, which needs mChatTime for the chat length
 * label. The rating bar keeps mRating up to date. Submit sends it and closes the screen only on a
 * true result, while "maybe later" just closes it.
 */
package com.caldatia.funny.caldatia.module.live.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.golive.goo.R

class AudienceLiveFinishActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audience_live_finish)

        // The channel is required: if the extra is missing, !! throws here. A missing liveUserId
        // falls back to -1, which makes Submit do nothing, and a missing chatTime becomes an empty
        // string.
        mChannel = intent.getStringExtra("channel")!!
        mLiveUserId = intent.getIntExtra("liveUserId", -1)
        mChatTime = intent.getStringExtra("chatTime") ?: ""
        // Views are bound in initViews before setListeners attaches listeners to them.
        initViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun initViews() {
        super.initViews()
        mImageHead = findViewById(R.id.head)
        mTextName = findViewById(R.id.name)
        mTextChatLength = findViewById(R.id.chat_length)
        mTextRatingNum = findViewById(R.id.rating_num)
        mTextSubmit = findViewById(R.id.submit)
        mTextMaybeLater = findViewById(R.id.maybe_later)
        mRatingBar = findViewById(R.id.rating_bar)
        mTextTitle = findViewById(R.id.title)

        setTopMarginToStatusBar(mTextTitle)

        // Joins the label, a full-width colon, the chat time and the unit. With chatTime "12", the
        // text is the chat_length string, then "：12", then the min string.
        mTextChatLength.text = getString(R.string.chat_length) + "：" + mChatTime + getString(R.string.min)
    }

    override fun setListeners() {
        super.setListeners()
        // rating is a Float, and toInt truncates it, so 3.5 stars is sent as 3 while the label
        // shows "3.5".
        mRatingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            mRating = rating.toInt()
            mTextRatingNum.text="$rating"
        }
        mTextSubmit.setOnClickListener {
            // -1 is the fallback from onCreate when no liveUserId was passed, so the tap is
            // ignored without any message.
            if (mLiveUserId == -1) {
                return@setOnClickListener
            }
            LiveApi.submitRating(mChannel, mLiveUserId, mRating, object : ResponseCallback<Boolean> {
                override fun onSuccess(dataResponse: Boolean) {
                    // A false result shows no toast and keeps the screen open, so the user can
                    // press Submit again.
                    if (dataResponse) {
                        ToastUtils.showToast(getString(R.string.ratings_success))
                        finish()
                    }
                }

                // Only the callback's default handling runs here. No toast is shown, and the
                // screen stays open.
                override fun onFailure(failureMsg: String?) {
                    super.onFailure(failureMsg)
                }

                // A generic network or service toast follows the default handling, and the screen
                // stays open for a retry.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    ToastUtils.showToast(getString(R.string.network_or_service_error))
                }
            })
        }

        mTextMaybeLater.setOnClickListener {
            finish()
        }
    }


    private lateinit var mImageHead: CircleImageView
    private lateinit var mTextName: TextView
    private lateinit var mTextTitle: TextView
    private lateinit var mTextChatLength: TextView
    private lateinit var mTextRatingNum: TextView
    private lateinit var mTextSubmit: TextView
    private lateinit var mTextMaybeLater: TextView
    private lateinit var mRatingBar: RatingBar

    private lateinit var mChannel: String
    private var mLiveUserId = -1
    private var mChatTime = ""
    /**
     * Sent unchanged if the user never touches the rating bar.
     */
    private var mRating = 5

    companion object {
        private const val TAG = "AudienceLiveFinishActivity"

        /**
         * The extra keys "channel", "liveUserId" and "chatTime" must match the ones onCreate
         * reads.
         */
        fun start(
            activity: Activity,
            channel: String,
            liveUserId: Int,
            chatTime: String
        ) {
            val intent = Intent(activity, AudienceLiveFinishActivity::class.java)
            intent.putExtra("channel", channel)
            intent.putExtra("liveUserId", liveUserId)
            intent.putExtra("chatTime", chatTime)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
