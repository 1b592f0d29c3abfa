/*
 * Plays one video or live stream full screen under its owner's avatar, name and heat, and lets the
 * viewer follow the owner, like, comment, send gifts and share to Facebook or Twitter. The caller
 * passes a LiveObject or PlayVideoObject and a list position through the intent, and the screen
 * hands the video object and position back as its result when it closes, so the caller can refresh
 * that item. Comments, gifts and likes each go through a SendBird group channel fetched from the
 * video's channel URLs. onCreate starts all three fetches in the background, and a tap that
 * arrives before its channel does fetches it first and then runs the action. Gift purchases go
 * through PayUtils, whose success credits the bought points to the cached coin balance, and
 * completed shares are reported to the server.
 */
package com.caldatia.funny.caldatia.module.live.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.live.bean.Target
import com.caldatia.funny.caldatia.module.live.dialog.GiftDialog
import com.caldatia.funny.caldatia.module.live.dialog.ShareChooserDialog
import com.caldatia.funny.caldatia.module.live.dialog.VideoCommentDialog
import com.caldatia.funny.caldatia.module.main.api.FavoriteApi
import com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject
import com.caldatia.funny.caldatia.module.pays.bean.Goods
import com.caldatia.funny.caldatia.module.pays.ui.dialog.PayChooserDialog
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.PayUtils.PayUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdConnectionManager
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdHelper
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.caldatia.funny.caldatia.widget.MyStandardGSYVideoPlayer
import com.caldatia.funny.caldatia.widget.RoundImageView
import com.caldatia.funny.caldatia.widget.giftlayout.periscope.FavorLayout
import com.golive.goo.R
import com.sendbird.android.GroupChannel
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.tweetcomposer.ComposerActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class UserPreviewActivity : BaseActivity(), View.OnClickListener {
    /**
     * List position of the item in the caller, or -1 when the intent carries none. It is not used
     * here, only handed back unchanged in the result intent.
     */
    private var position = -1
    /**
     * The Facebook SDK delivers share outcomes through this manager, which is why onActivityResult
     * forwards every result to it; the callback registered in initFacebookShare depends on that
     * forwarding.
     */
    private val callbackManager: CallbackManager =
        CallbackManager.Factory.create()
    private lateinit var shareDialog: ShareDialog
    /**
     * Built on the first gift tap and reused after that, so it keeps the gift channel it was built
     * with.
     */
    private var giftDialog: GiftDialog? = null
    /**
     * The three channels stay null until their loaders succeed. onClick reads null as "fetch
     * first, then act", and onStop leaves only those that are set.
     */
    private var zanChannel: GroupChannel? = null
    private var commentChannel: GroupChannel? = null
    private var giftChannel: GroupChannel? = null
    /**
     * The video shown, and may be null when a LiveObject is passed instead. Its like and comment
     * counts are raised in place, and the object itself goes back in the result intent, so the
     * caller sees the new counts.
     */
    private var playVideoObject: PlayVideoObject? = null
    /**
     * When set, it takes priority over playVideoObject for the stream URL and the header, and the
     * video action bar is hidden.
     */
    private var liveObject: LiveObject? = null
    private lateinit var videoPlayer: MyStandardGSYVideoPlayer
    private lateinit var head: CircleImageView
    private lateinit var addImage: ImageView
    private lateinit var giftImage: ImageView
    private lateinit var nameText: TextView
    private lateinit var heatText: TextView
    private lateinit var videoLayout: RelativeLayout
    private lateinit var relativeLayout: RelativeLayout
    private lateinit var favorLayout: FavorLayout
    private lateinit var descText: TextView
    private lateinit var commentText: TextView
    private lateinit var zanText: TextView
    private lateinit var shareText: TextView
    private lateinit var finishImage: ImageView
    /**
     * Goods picked in the last pay dialog. onPaySuccess reads its points, so showPayDialog stores
     * it before calling payUtils.pay().
     */
    private var selectedGoods: Goods? = null
    /**
     * Replaced by a new chooser on each showPayDialog call.
     */
    private lateinit var payChooserDialog: PayChooserDialog
    /**
     * Created in onCreate and used by showPayDialog, onActivityResult and onDestroy, so it must
     * exist before any of them runs.
     */
    private lateinit var payUtils: PayUtils
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_preview)
        // Subscribes onShareEvent. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        // These extra keys must match those written by start. "videoUrl" holds the whole
        // PlayVideoObject, not a URL string.
        liveObject = intent.getParcelableExtra<LiveObject>("liveObject")
        playVideoObject = intent.getParcelableExtra<PlayVideoObject>("videoUrl")
        position = intent.getIntExtra("position", -1)
        // initViews binds every view and must run first. setListeners, setupVideoPlayer and
        // the channel loaders all touch those views.
        initViews()
        setListeners()
        setupVideoPlayer()
        initFacebookShare()
        initPayUtils()
        // Only a video carries channel URLs, so a bare live object loads no channels. Passing
        // false means nothing opens when the channels arrive; they are just kept for later taps.
        if (playVideoObject != null) {
            loadCommentChannel(false)
            loadGiftChannel(false)
            loadLikeChannel(false)
        }
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
        // Takes off the connection handler added in onResume, so a pause and resume pair leaves at
        // most one handler from this screen.
        SendBirdConnectionManager.removeHandler()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
        videoPlayer.onVideoResume()
        // The handler does nothing on connect. It is added on every resume and removed on every
        // pause.
        SendBirdConnectionManager.addHandler(object : SendBirdConnectionManager.ConnectionManagementHandler {
            override fun onConnected(reconnect: Boolean) {}
        })
    }

    override fun onStop() {
        super.onStop()
        // Leaves all three channels when the screen stops for good. A screen only stopped for a
        // while (another app, the pay screen) stays in them, since nothing joins them again when
        // it returns, and its later taps still go straight to the dialog or like.
        if (!isFinishing) {
            return
        }
        if (commentChannel != null) {
            SendBirdHelper.leaveChannel(commentChannel!!)
        }
        if (giftChannel != null) {
            SendBirdHelper.leaveChannel(giftChannel!!)
        }
        if (zanChannel != null) {
            SendBirdHelper.leaveChannel(zanChannel!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate, so ShareEvents posted after this point are not
        // delivered to this instance.
        EventBus.getDefault().unregister(this)
        payUtils.onDestroy()
        finishWithResult()
    }

    override fun onBackPressed() {
        // The default back handling is replaced so the result intent is set before the screen
        // finishes. The finish() inside finishWithResult does the closing.
        finishWithResult()
    }

    /**
     * Only a successful payment changes state: it adds the chosen goods' points to the cached coin
     * count. For example, a balance of 100 and goods worth 50 points gives 150. The start, cancel,
     * invalid and failed outcomes are ignored.
     */
    private fun initPayUtils() {
        payUtils = PayUtils(this)
        payUtils.setListener(object : PayUtils.PayListener{
            override fun onStartPay() {

            }

            override fun onPayCancel() {

            }

            override fun onPaySuccess() {
                val personCenter = AppConfig.personCenter
                val balance = personCenter.getCoins()
                personCenter.setCoins(balance + selectedGoods!!.points!!.toInt())
            }

            override fun onInvalidPay() {

            }

            override fun onPayFailed() {

            }
        })
    }

    /**
     * Delivered on the main thread by EventBus. Function 1 closes the screen with its result.
     * Function 2 logs the message and reports a share of type 2. Any other value does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEvent(event: ShareEvent) {
        when(event.function) {
            1 -> {
                finishWithResult()
            }

            2 -> {
                Logger2.debug(TAG, "分享成功，"+event.message)
                reportShare(2)
            }
        }
    }

    /**
     * Reads liveObject and playVideoObject, so onCreate sets both before calling this. A live
     * object fills the header and hides the video action bar. For the viewer's own video, both the
     * action bar and relativeLayout are hidden. Only for someone else's video are the follow icon,
     * counts and description filled in.
     */
    override fun initViews() {
        super.initViews()
        videoPlayer = findViewById(R.id.video)
        head = findViewById(R.id.head)
        addImage = findViewById(R.id.add)
        finishImage = findViewById(R.id.finish)
        nameText = findViewById(R.id.name)
        heatText = findViewById(R.id.heat)
        videoLayout = findViewById(R.id.rl_video)
        relativeLayout = findViewById(R.id.relative)
        favorLayout = findViewById(R.id.favor_layout)
        descText = findViewById(R.id.video_desc)
        commentText = findViewById(R.id.comment)
        zanText = findViewById(R.id.zan)
        shareText = findViewById(R.id.share)
        giftImage = findViewById(R.id.gift)
        if (liveObject != null) {
            ImageLoader.load(this, liveObject!!.avatar, head)
            nameText.setText(liveObject!!.nickname)
            heatText.setText(liveObject!!.heat.toString() + getString(R.string.heat))
            videoLayout.setVisibility(View.GONE)
        } else if (playVideoObject != null){
            if (playVideoObject!!.userId == AppConfig.getUserId()) {
                videoLayout.setVisibility(View.GONE)
                relativeLayout.setVisibility(View.GONE)
            } else {
                videoLayout.setVisibility(View.VISIBLE)
                ImageLoader.load(this, playVideoObject!!.avatar, head)
                nameText.setText(playVideoObject!!.nickname)
                // A favorite of 1 marks the owner as already followed. toggleFavorite later reads
                // this back through the icon's selected state.
                addImage.setSelected(playVideoObject!!.favorite == 1)
                heatText.setText(playVideoObject!!.heat.toString() + getString(R.string.heat))
                // Counts above 999 are capped for display. For example, 1200 shows "999+" and 42
                // shows "42". Later updates from showCommentDialog write the plain count.
                commentText.setText((if (playVideoObject!!.commentCount > 999) "999+" else playVideoObject!!.commentCount).toString() + "")
                descText.setText(playVideoObject!!.description)
                zanText.setText(playVideoObject!!.likeCount.toString() + "")
            }
        }
    }

    /**
     * Detaches this screen's player callback before releasing every GSY player, so none of these
     * callbacks runs against the released player. The result carries playVideoObject, with any
     * counts raised during the visit, and the original position, under the same keys the intent
     * used.
     */
    private fun finishWithResult() {
        videoPlayer.setVideoAllCallBack(null)
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
        val intent = Intent()
        intent.putExtra("videoUrl", playVideoObject)
        intent.putExtra("position", position)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setListeners() {
        super.setListeners()
        finishImage.setOnClickListener(this)
        addImage.setOnClickListener(this)
        commentText.setOnClickListener(this)
        zanText.setOnClickListener(this)
        shareText.setOnClickListener(this)
        giftImage.setOnClickListener(this)
    }

    /**
     * Comment, like and gift follow one pattern. With no channel yet and a video present, the tap
     * loads the channel with openDialog true, so the action runs once the channel arrives. With a
     * channel already set, it acts at once. With no video, these taps do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.add -> toggleFavorite()
            R.id.finish -> finishWithResult()
            R.id.comment -> if (commentChannel == null) {
                if (playVideoObject != null) {
                    loadCommentChannel(true)
                }
            } else {
                showCommentDialog()
            }

            R.id.zan -> if (zanChannel == null) {
                if (playVideoObject != null) {
                    loadLikeChannel(true)
                }
            } else {
                likeVideo()
            }

            R.id.share -> {
                val builder = ShareChooserDialog.ShareChooserDialogBuilder(this)
                builder.setOnTargetClickListener { target: Target ->
                    builder.dismiss()
                    // Target type 1 shares a link through Facebook and type 2 opens the Twitter
                    // composer; any other type only closes the chooser. For Facebook, urlType 1
                    // shares the video URL itself, and any other value shares one of two fixed
                    // pages chosen by siteType.
                    when (target.type) {
                        1 -> {
                            val shareContent = ShareLinkContent.Builder()
                            if (playVideoObject!!.urlType == 1) {
                                shareContent.setContentUrl(Uri.parse(playVideoObject!!.videoUrl))
                            } else {
                                if (playVideoObject!!.siteType == 1) {
                                    shareContent.setContentUrl(Uri.parse("https://share-one.example/"))
                                } else {
                                    shareContent.setContentUrl(Uri.parse("https://share-two.example/"))
                                }
                            }
                            shareDialog.show(shareContent.build())
                        }
                        // The cast throws when there is no active Twitter session. The catch turns
                        // that into a toast asking the user to log in first.
                        2 -> try {
                            val twitterCore = TwitterCore.getInstance()
                            val session = twitterCore.sessionManager.activeSession as TwitterSession
                            val intent = ComposerActivity.Builder(this)
                                .session(session)
                                .text("Love where you work")
                                .hashtags("#twitter")
                                .createIntent()
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtils.showToast(this.getString(R.string.twitter_sharing_failed_please_authorize_login_first))
                        }
                    }
                }
                builder.show()
            }

            R.id.gift -> if (giftChannel == null) {
                if (playVideoObject != null) {
                    // The gift button stays unclickable until loadGiftChannel answers. This stops
                    // repeated taps from starting parallel loads.
                    giftImage.setClickable(false)
                    loadGiftChannel(true)
                }
            } else {
                showGiftDialog()
            }
        }
    }

    /**
     * The type tells the server where the share went: 1 is sent after Facebook success, and 2 on a
     * ShareEvent with function 2. A true answer shows a toast and adds 5 coins to the cached
     * balance on the device, so 20 becomes 25. A false answer changes nothing.
     */
    private fun reportShare(type: Int) {
        LiveApi.reportShare(type, object : ResponseCallback<Boolean> {
            override fun onSuccess(value: Boolean) {
                if (value) {
                    ToastUtils.showToast(this@UserPreviewActivity.getString(R.string.first_daily_share))
                    val personCenter = AppConfig.personCenter
                    personCenter.coins = personCenter.coins + 5
                }
            }
        })
    }

    /**
     * The channel is guaranteed here because this only runs from onClick when giftChannel is set,
     * or from loadGiftChannel after it succeeded. The dialog is built once and then reopened, and
     * its pay request opens the pay chooser.
     */
    private fun showGiftDialog() {
        if (playVideoObject == null) {
            return
        }
        if (giftDialog == null) {
            val builder = GiftDialog.GiftDialogBuilder(this)
            builder.setVideoId(playVideoObject!!.id)
            builder.setOwnerId(playVideoObject!!.userId)
            builder.setCover(playVideoObject!!.cover)
            builder.setChannel(giftChannel!!)
            builder.setOnPayRequested { showPayDialog() }
            giftDialog = builder.build()
        }
        if (giftDialog != null && !giftDialog!!.isShowing) {
            giftDialog!!.show()
        }
    }

    /**
     * Unlike the gift dialog, a new comment dialog is built on every call. Each successful send
     * raises the count by one, and the label is rewritten after every send, successful or not.
     */
    private fun showCommentDialog() {
        if (playVideoObject == null) {
            return
        }
        val builder = VideoCommentDialog.VideoCommentDialogBuilder(this)
        builder.setChannel(commentChannel!!)
        builder.setVideoId(playVideoObject!!.id)
        builder.setCover(playVideoObject!!.cover)
        builder.setOnCommentSent { success: Boolean ->
            if (success) {
                playVideoObject!!.commentCount++
            }
            commentText.setText(playVideoObject!!.commentCount.toString() + "")
        }
        builder.show()
    }

    /**
     * The selected state of zanText marks a like made during this visit. It starts unselected, so
     * a repeat of a like from an earlier visit is left for the server to answer. On success, the
     * effect plays, the count rises, and a "Like" message with the video id and cover as JSON is
     * posted on the like channel.
     */
    private fun likeVideo() {
        if (playVideoObject == null) {
            return
        }
        if (zanText.isSelected) {
            ToastUtils.showToast(this.getString(R.string.do_not_repeat_like))
            return
        }
        LiveApi.likeVideo(1, playVideoObject!!.id, object : ResponseCallback<Boolean> {
            override fun onSuccess(value: Boolean) {
                if (value) {
                    favorLayout.addFavor()
                    playVideoObject!!.likeCount++
                    zanText.setText(playVideoObject!!.likeCount.toString() + "")
                    zanText.setSelected(true)
                    val json = JSONObject()
                    json.put("videoId", playVideoObject!!.id)
                    json.put("videoImg", playVideoObject!!.cover)
                    // zanChannel is set here because likeVideo is only reached from onClick when
                    // the channel exists, or from loadLikeChannel after it succeeded.
                    SendBirdHelper.sendMessage(zanChannel!!, this@UserPreviewActivity.getString(R.string.like_your_short_video), json.toString(), "Like", object : ChannelCallback() {
                        override fun onResult(success: Boolean, lastMessage: com.sendbird.android.BaseMessage?) {
                            Logger2.debug(VideoCommentDialog.TAG, "sendTextUserMessage $success")
                        }
                    })
                }
            }

            override fun onFailure(message: String?) {}
        })
    }

    /**
     * When both objects are present, playVideoObject's userId wins. A value of -1 means neither
     * object is present, and no request is sent.
     */
    private fun toggleFavorite() {
        var userId = -1
        if (liveObject != null) {
            userId = liveObject!!.anchorId
        }
        if (playVideoObject != null) {
            userId = playVideoObject!!.userId
        }
        if (userId == -1) {
            return
        }
        // 1 requests a follow and 2 requests an unfollow, chosen from the current icon state. The
        // icon flips only after the server accepts the change.
        val favorite = if (addImage.isSelected) 2 else 1
        FavoriteApi.setFavorite(userId, favorite, object : ResponseCallback<Boolean> {
            override fun onSuccess(value: Boolean) {
                if (!value) {
                    return
                }
                if (favorite == 1) {
                    addImage.setSelected(true)
                    ToastUtils.showToast(this@UserPreviewActivity.getString(R.string.favorite_success))
                } else {
                    addImage.setSelected(false)
                }
            }
        })
    }

    /**
     * The stream URL comes from liveObject when it is present, but the cover comes from
     * playVideoObject when that is present. So with both set, the live stream plays under the
     * video's cover.
     */
    private fun setupVideoPlayer() {
        val videoUrl = if (liveObject == null) playVideoObject!!.videoUrl else liveObject!!.url
        videoPlayer.setUp(videoUrl, true, "")

        //增加封面
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val imageUrl = if (playVideoObject != null) playVideoObject!!.cover else liveObject!!.cover
        ImageLoader.load(this, imageUrl, imageView)
        videoPlayer.setThumbImageView(imageView)

        videoPlayer.getTitleTextView().setVisibility(View.GONE)

        //设置返回键
        videoPlayer.getBackButton().setVisibility(View.GONE)

        //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
        videoPlayer.getFullscreenButton().setVisibility(View.VISIBLE)
        val orientationUtils = OrientationUtils(this, videoPlayer)
        videoPlayer.getFullscreenButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //直接横屏
                orientationUtils.resolveByClick()
            }
        })
        videoPlayer.setIsTouchWiget(true)
        // When playback reaches its natural end, the share prompt opens. While the video prepares,
        // the loading image shows the cover over one background colour, which switches to black
        // once the video is prepared.
        videoPlayer.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onAutoComplete(url: String?, vararg objects: Any) {
                super.onAutoComplete(url, *objects)
                showShareDialog()
            }

            override fun onStartPrepared(url: String?, vararg objects: Any) {
                videoPlayer.getBackgroundView().setBackgroundResource(R.color.color_50000000)
                val coverUrl = if (playVideoObject != null) playVideoObject!!.cover else liveObject!!.cover
                ImageLoader.load(this@UserPreviewActivity, coverUrl, videoPlayer.imageLoading)
            }

            override fun onPrepared(url: String?, vararg objects: Any) {
                videoPlayer.getBackgroundView().setBackgroundResource(R.color.black)
            }
        })
        // Playback starts as soon as the screen is created, without waiting for a tap.
        videoPlayer.startPlayLogic()
    }

    /**
     * Needs playVideoObject for its cover and share URL. It only opens from playback completion,
     * and not for a live stream, which has no video to share.
     */
    private fun showShareDialog() {
        if (playVideoObject == null) {
            return
        }
        val view = LayoutInflater.from(this).inflate(R.layout.tip_share_video_dialog, null)
        val dialog = Dialog(this)
        val params = WindowManager.LayoutParams()
        val window = dialog.window
        params.copyFrom(window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)

        // 关闭弹框按钮
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val imgBtnClose = view.findViewById<ImageView>(R.id.img_close)
        val imgVideo = view.findViewById<RoundImageView>(R.id.img_video)
        val imgBtnFacebook = view.findViewById<ImageView>(R.id.img_facebook)
        val imgBtnTwitter = view.findViewById<ImageView>(R.id.img_twitter)
        ImageLoader.load(this, playVideoObject!!.cover, imgVideo)
        imgBtnClose.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        imgBtnFacebook.setOnClickListener(View.OnClickListener { view ->
            val shareContent = ShareLinkContent.Builder()
            if (playVideoObject!!.urlType == 1) {
                shareContent.setContentUrl(Uri.parse(playVideoObject!!.videoUrl))
            } else {
                if (playVideoObject!!.siteType == 1) {
                    shareContent.setContentUrl(Uri.parse("https://share-one.example/"))
                } else {
                    shareContent.setContentUrl(Uri.parse("https://share-two.example/"))
                }
            }
            shareDialog.show(shareContent.build())
            dialog.dismiss()
        })
        // Unlike the chooser in onClick, the Twitter button puts the chosen link into the tweet
        // text. The dialog closes after both success and failure.
        imgBtnTwitter.setOnClickListener(View.OnClickListener { view ->
            var url = ""
            if (playVideoObject!!.urlType == 1) {
                url = playVideoObject!!.videoUrl.toString()
            } else {
                if (playVideoObject!!.siteType == 1) {
                    url = "https://share-one.example/"
                } else {
                    url = "https://share-two.example/"
                }
            }
            try {
                val twitterCore = TwitterCore.getInstance()
                val session = twitterCore.sessionManager.activeSession as TwitterSession
                val intent = ComposerActivity.Builder(this)
                    .session(session)
                    .text(url)
                    .hashtags("#twitter")
                    .createIntent()
                startActivity(intent)
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showToast(this.getString(R.string.twitter_sharing_failed_please_authorize_login_first))
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * The pick is stored in payType, payWay and selectedGoods and passed to payUtils before pay()
     * runs. This way onPaySuccess finds selectedGoods already set when the payment completes.
     */
    private fun showPayDialog() {
        payChooserDialog = PayChooserDialog(this)
        payChooserDialog.setOnPayClickListener { type: Int, payWay: String, goods: Goods ->
            payType = type
            this.payWay = payWay
            this.selectedGoods = goods
            payUtils.setPayType(payType)
            payUtils.setSelectedGood(goods)
            payUtils.pay()
        }
        payChooserDialog.show()
    }


    /**
     * Stays -1 until a payment method is picked in showPayDialog.
     */
    private var payType = -1

    private var payWay = ""

    /**
     * Every result goes to both the Facebook callback manager and PayUtils, in that order,
     * whatever its request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        payUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A successful share shows a toast and reports share type 1. Cancel and error only show a
     * toast, and nothing is reported to the server.
     */
    private fun initFacebookShare() {
        shareDialog = ShareDialog(this)
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result?) {
                ToastUtils.showToast(this@UserPreviewActivity.getString(R.string.shared_success))
                reportShare(1)
            }

            override fun onCancel() {
                ToastUtils.showToast(this@UserPreviewActivity.getString(R.string.shared_cancel))
            }

            override fun onError(error: FacebookException?) {
                Logger2.debug(TAG, "onError")
                ToastUtils.showToast(this@UserPreviewActivity.getString(R.string.shared_fail))
            }
        })
    }

    /**
     * Fetches the channel by the video's comment URL. On failure commentChannel stays null, so the
     * next comment tap tries again. With openDialog true, the dialog opens as soon as the channel
     * arrives.
     */
    private fun loadCommentChannel(openDialog: Boolean) {
        SendBirdHelper.getGroupChannel(playVideoObject!!.commentChannelUrl, object : ChannelCallback() {
            override fun onResult(success: Boolean, channel: GroupChannel?) {
                if (success) {
                    commentChannel = channel!!
                    if (openDialog) {
                        showCommentDialog()
                    }
                }
            }
        })
    }

    private fun loadGiftChannel(openDialog: Boolean) {
        SendBirdHelper.getGroupChannel(playVideoObject!!.giftChannelUrl, object : ChannelCallback() {
            override fun onResult(success: Boolean, channel: GroupChannel?) {
                // Clickability comes back whatever the answer, so a tap after a failed load
                // tries again.
                giftImage.setClickable(true)
                if (success) {
                    giftChannel = channel!!
                    if (openDialog) {
                        showGiftDialog()
                    }
                }
            }
        })
    }

    /**
     * Same pattern as loadCommentChannel, but with openDialog true it runs likeVideo instead of
     * opening a dialog, so a single tap both loads the channel and likes the video.
     */
    private fun loadLikeChannel(openDialog: Boolean) {
        SendBirdHelper.getGroupChannel(playVideoObject!!.zanChannelUrl, object : ChannelCallback() {
            override fun onResult(success: Boolean, channel: GroupChannel?) {
                if (success) {
                    zanChannel = channel!!
                    if (openDialog) {
                        likeVideo()
                    }
                }
            }
        })
    }

    companion object {
        val TAG = "UserPreviewActivity"
        /**
         * The caller receives this screen's result under this request code, 1003.
         */
        val REQUEST_CODE = 1003
        fun start(activity: Activity, liveObject: LiveObject?, playVideoObject: PlayVideoObject?, position: Int) {
            val intent = Intent(activity, UserPreviewActivity::class.java)
            intent.putExtra("liveObject", liveObject)
            intent.putExtra("videoUrl", playVideoObject)
            intent.putExtra("position", position)
            // If an instance of this screen is already in the task, CLEAR_TOP closes the
            // activities above it before this one is delivered.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        /** The same, started by a fragment (the home feed), which then receives the result. */
        fun start(fragment: Fragment, liveObject: LiveObject?, playVideoObject: PlayVideoObject?, position: Int) =
            fragment.startActivityForResult(Intent(fragment.context, UserPreviewActivity::class.java).putExtra("liveObject", liveObject)
                .putExtra("videoUrl", playVideoObject).putExtra("position", position).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), REQUEST_CODE)
    }

    /**
     * Posted on EventBus. The function value picks the action in onShareEvent, and message is only
     * written to the log.
     */
    class ShareEvent(val function: Int) {
        var message: String = ""

        companion object
    }
}
