package com.caldatia.funny.caldatia.module.live.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.event.MessageEvent
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.home.video.VideoRepository
import com.caldatia.funny.caldatia.module.live.activity.rtcwithfu.FURenderToNV21ImageExampleActivity
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.live.bean.AudienceObject
import com.caldatia.funny.caldatia.module.main.services.LiveService
import com.caldatia.funny.caldatia.module.me.activity.AccountActivity
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.caldatia.funny.caldatia.widget.hiframeanimation.FrameAnimationItem
import com.caldatia.funny.caldatia.widget.hiframeanimation.FrameAnimationView
import com.golive.goo.R
import com.sendbird.android.BaseChannel
import com.sendbird.android.GroupChannel
import java.io.IOException
import java.lang.ref.SoftReference
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class CallActivity : BaseActivity(), View.OnClickListener {

    private lateinit var textRefuse: TextView
    private lateinit var textAccept: TextView
    private lateinit var textCancel: TextView
    private lateinit var textName: TextView
    private lateinit var textTime: TextView

    private lateinit var linearHost: LinearLayout
    private lateinit var callingAnimation: FrameAnimationView
    private lateinit var imageSex: ImageView
    private lateinit var imageHead: CircleImageView
    private lateinit var frameCall: FrameLayout
    private lateinit var frameRefuse: FrameLayout
    private lateinit var linearRefuse: LinearLayout
    private lateinit var textCallAgain: TextView
    private lateinit var textMaybeLater: TextView

    private lateinit var imageCaller1: CircleImageView
    private lateinit var imageCaller2: CircleImageView
    private lateinit var imageCaller3: CircleImageView

    private var countdown = 0

    private var anchor: LiveObject? = null
    private var audience: AudienceObject? = null
    private var caller1: LiveObject? = null
    private var caller2: LiveObject? = null
    private var caller3: LiveObject? = null

    private var groupChannel: GroupChannel? = null
    private val handler = CallHandler(this)

    private var imChannel = ""

    /**
     * Counts the remaining call time down once a second and closes the screen when it reaches zero.
     */
    class CallHandler constructor(activity: CallActivity) : Handler() {
        private val activityRef: SoftReference<CallActivity>

        init {
            this.activityRef = SoftReference(activity)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_COUNTDOWN) {
                // Each tick takes one second off, so with countdown 30 the screen shows "00:29"
                // after the first second.
                activityRef.get()!!.countdown = activityRef.get()!!.countdown - 1
                // Single digits are padded by hand: 9 shows as "00:09" and 12 as "00:12". Values
                // of 60 or more are not turned into minutes.
                if (activityRef.get()!!.countdown < 10) {
                    activityRef.get()!!.textTime.text = "00:0" + activityRef.get()!!.countdown
                } else {
                    activityRef.get()!!.textTime.text = "00:" + activityRef.get()!!.countdown
                }
                // At zero the tick chain ends: no further message is posted, the animation stops
                // and the screen closes. Starting from 0, the first tick gives -1 and closes the
                // screen at once.
                if (activityRef.get()!!.countdown <= 0) {
                    activityRef.get()!!.stopCallAnimation()
                    activityRef.get()!!.offerOtherLives()
                    activityRef.get()!!.finish()
                } else {
                    activityRef.get()!!.handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        anchor = intent.getParcelableExtra<LiveObject>("anchor")
        audience = intent.getParcelableExtra<AudienceObject>("audience")
        imChannel = intent.getStringExtra("im_channel") ?: ""

        SendBirdUtils.SendBirdHelper.getGroupChannel(imChannel, object : ChannelCallback() {
            override fun onResult(isSucceed: Boolean, result: GroupChannel?) {
                if (isSucceed) {
                    groupChannel = result
                }
            }

        })

        // Order matters: initViews binds the views and calls updateCallView(true), which
        // reads the anchor and audience extras set above. setListeners then attaches click
        // listeners to those bound views.
        initViews()
        setListeners()
        // Registering delivers any sticky MessageEvent now, after the first calling view is built.
        // The callers it stores are only used by the refused view.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // updateCallView(true) posts the countdown and onPause removes it, so after a pause the
        // animation restarts here and, while the calling view shows, so does the timer.
        startCallAnimation()
        if (textTime.visibility == View.VISIBLE && !handler.hasMessages(MSG_COUNTDOWN)) handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000)
    }

    override fun onPause() {
        super.onPause()
        stopCallAnimation()
        handler.removeMessages(MSG_COUNTDOWN)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(messageEvent: MessageEvent) {
        // Type 2 carries three suggested callers, and all three must be non-null or the assertions
        // throw.
        if (messageEvent.getType() == 2) {
            caller1 = messageEvent.getFirstLive()!!
            caller2 = messageEvent.getSecondLive()!!
            caller3 = messageEvent.getThirdLive()!!
        }
    }

    override fun initViews() {
        super.initViews()
        textRefuse = findViewById(R.id.refuse)
        textAccept = findViewById(R.id.accept)
        textCancel = findViewById(R.id.cancel)
        textName = findViewById(R.id.name)
        linearHost = findViewById(R.id.ll_host)
        callingAnimation = findViewById(R.id.calling)
        imageSex = findViewById(R.id.sex)
        imageHead = findViewById(R.id.head)
        textTime = findViewById(R.id.time)
        frameCall = findViewById(R.id.frame)
        frameRefuse = findViewById(R.id.fl_refuse)
        linearRefuse = findViewById(R.id.ll_refuse)
        textCallAgain = findViewById(R.id.call_again)
        textMaybeLater = findViewById(R.id.maybe_later)
        imageCaller1 = findViewById(R.id.img1)
        imageCaller2 = findViewById(R.id.img2)
        imageCaller3 = findViewById(R.id.img3)
        updateCallView(true)
    }

    private fun updateCallView(isCalling: Boolean) {
        if (isCalling) {
            val drawSex = R.mipmap.icon_women
            // Anchor wins when both extras are present, and this side gets the cancel button and
            // 30 seconds. With neither extra, countdown keeps its old value.
            if (anchor != null) {
                countdown = 30
                linearHost.setVisibility(View.GONE)
                frameRefuse.setVisibility(View.GONE)
                textCancel.setVisibility(View.VISIBLE)
                textName.text = anchor!!.getNickname()
                // Sex 1 selects the man icon, and any other value selects the women icon.
                imageSex.setImageResource(if (anchor!!.getSex() == 1) R.mipmap.icon_man else drawSex)
                ImageLoader.load(this, anchor!!.getAvatar(), imageHead)
            } else if (audience != null) {
                countdown = 15
                linearHost.setVisibility(View.VISIBLE)
                textCancel.setVisibility(View.GONE)
                textName.text = audience!!.getNickname()
                imageSex.setImageResource(if (audience!!.getSex() == 1) R.mipmap.icon_man else drawSex)
                ImageLoader.load(this, audience!!.getAvatar(), imageHead)
            }

            textTime.setVisibility(View.VISIBLE)
            frameCall.setVisibility(View.VISIBLE)
            callingAnimation.setVisibility(View.VISIBLE)
            linearRefuse.setVisibility(View.GONE)

            // Restarts the animation, then posts the first tick one second later.
            startCallAnimation()
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000)
        } else {
            textCancel.setVisibility(View.GONE)
            linearHost.setVisibility(View.GONE)
            frameCall.setVisibility(View.GONE)
            textTime.setVisibility(View.GONE)
            linearRefuse.setVisibility(View.VISIBLE)
            frameRefuse.setVisibility(View.VISIBLE)
            // Caller slots without a suggested caller keep their layout image.
            if (caller1 != null) {
                ImageLoader.load(this, caller1!!.getAvatar(), imageCaller1)
            }
            if (caller2 != null) {
                ImageLoader.load(this, caller2!!.getAvatar(), imageCaller2)
            }
            if (caller3 != null) {
                ImageLoader.load(this, caller3!!.getAvatar(), imageCaller3)
            }

            stopCallAnimation()
            callingAnimation.setVisibility(View.GONE)

            handler.removeMessages(MSG_COUNTDOWN)
        }
    }

    /**
     * Loads the frame images from the "call" assets folder, sorts them by
     * number and starts the calling animation looping, each frame with a duration of 80. It runs
     * from onResume and each time the calling view is shown, replacing the frame list every time.
     */
    private fun startCallAnimation() {
        var list: MutableList<String>? = null
        //加载assets数据
        try {
            list = assets.list(CALL_ASSET_DIR)?.toMutableList()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (list != null) {
            Collections.sort(list, FileNameComparator())
        }
        //将图片集存到集合中
        val frameList = arrayListOf<FrameAnimationItem>()
        for (img in list!!) {
            frameList.add(FrameAnimationItem(CALL_ASSET_DIR + "/" + img, 80))
        }
        callingAnimation.setOneShot(false)
        callingAnimation.setFrames(frameList)
        callingAnimation.setOnFrameListener(CallFrameListener())
        callingAnimation.startFrameAnimation()
    }

    /**
     * A call from this side that got no answer: the anchor is not online, so up to two other anchors
     * from the lives list (the home's, as loadHomeVideos asks for it) are offered instead.
     */
    private fun offerOtherLives() {
        val called = anchor ?: return
        VideoRepository.loadLiveList(1, 3, AppConfig.countryId, object : ResponseCallback<List<LiveObject>> {
            override fun onSuccess(dataResponse: List<LiveObject>) {
                val others = dataResponse.filter { it.anchorId != called.anchorId }
                startActivity(Intent(this@CallActivity, AnchorNotOnlineActivity::class.java)
                        .putExtra("live1", others.getOrNull(0)).putExtra("live2", others.getOrNull(1)))
            }
        })
    }

    private fun stopCallAnimation() {
        callingAnimation.stopFrameAnimation()
        callingAnimation.setOnFrameListener(null)
    }

    override fun setListeners() {
        super.setListeners()
        textCancel.setOnClickListener(this)
        textAccept.setOnClickListener(this)
        textRefuse.setOnClickListener(this)
        textCallAgain.setOnClickListener(this)
        textMaybeLater.setOnClickListener(this)
        imageCaller1.setOnClickListener(this)
        imageCaller2.setOnClickListener(this)
        imageCaller3.setOnClickListener(this)
    }

    /**
     * 点击事件，处理不同控件的点击跳转
     *
     * @param view
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel -> {
                if (groupChannel == null) return
                // The screen closes only once the cancel message is sent. On failure it stays
                // open.
                SendBirdUtils.SendBirdHelper.sendMessage(groupChannel!!, "", "", LiveService.typeCancel(), object : ChannelCallback() {
                    override fun onResult(isSucceed: Boolean, result: com.sendbird.android.BaseMessage?) {
                        if (isSucceed) {
                            finish()
                        }
                    }
                })
            }
            R.id.accept -> {
                if (groupChannel != null && audience != null) {
                    SendBirdUtils.SendBirdHelper.sendMessage(groupChannel!!, "", audience!!.getInviteData(), LiveService.typeAccept(), object : ChannelCallback() {
                        override fun onResult(isSucceed: Boolean, result: com.sendbird.android.BaseMessage?) {
                            // The sent message's data must hold the room id, audience id and
                            // price, because getInt and getDouble throw JSONException when a key
                            // is missing.
                            if (isSucceed && result is com.sendbird.android.UserMessage) {
                                val jsonObject = JSONObject(result.data)
                                val liveObject = LiveObject()
                                liveObject.setRoomId(jsonObject.getInt(LiveService.keyRoomId()))
                                liveObject.setAudienceId(jsonObject.getInt(LiveService.keyAudienceId()))
                                // Builds the live session for this user with status 0, type 1, sex
                                // 0, the current user's name and avatar, and this channel's url.
                                liveObject.setStatus(0)
                                liveObject.setPrice(jsonObject.getDouble(LiveService.keyPrice()))
                                liveObject.setAnchorId(AppConfig.getUserId())
                                liveObject.setNickname(AppConfig.personCenter.getNickname())
                                liveObject.setAvatar(AppConfig.personCenter.getAvatar())
                                liveObject.setSex(0)
                                liveObject.setChannelUrl(groupChannel!!.url)
                                liveObject.setLiveType(1)
                                FURenderToNV21ImageExampleActivity.start(this@CallActivity, liveObject, true)
                                finish()
                            }
                        }
                    })
                }
            }
            R.id.refuse -> {
                if (groupChannel == null) return
                SendBirdUtils.SendBirdHelper.sendMessage(groupChannel!!, "", "", LiveService.typeRefuse(), object : ChannelCallback() {
                    override fun onResult(isSucceed: Boolean, result: com.sendbird.android.BaseMessage?) {
                        if (isSucceed) {
                            finish()
                        }
                    }
                })
            }

            R.id.call_again -> {
                if (anchor == null) return
                requestCall(anchor!!)
            }
            R.id.maybe_later -> {
                finish()
            }
            R.id.img1 -> {
                if (caller1 != null) {
                    requestCall(caller1!!)
                }
            }
            R.id.img2 -> {
                if (caller2 != null) {
                    requestCall(caller2!!)
                }
            }
            R.id.img3 -> {
                if (caller3 != null) {
                    requestCall(caller3!!)
                }
            }
        }
    }

    private fun showInviteDialog(id: Int, name: String, content: String, callback: (channel: GroupChannel?) -> Unit) {
        val dialog = DialogUtils.createLoadingDialog(this, content, false)
        dialog.show()
        // The channel holds the other user and the current user, both as uid strings.
        val members = listOf<String>(id.toString(), AppConfig.getUserId().toString())
        SendBirdUtils.SendBirdHelper.createGroupChannel(members, false, null, name, false, true, InviteDialogCallback(dialog, callback))
    }

    private class InviteDialogCallback(private val dialog: Dialog?, private val callback: (channel: GroupChannel?) -> Unit) : ChannelCallback() {

        override fun onResult(isSucceed: Boolean, result: GroupChannel?) {
            // The dialog is dismissed before the callback runs. A failed result is passed on as
            // null, so callers only need to check for null.
            dialog?.let { DialogUtils.dismissDialog(it) }
            callback.invoke(if (isSucceed) result else null)
        }

    }

    fun requestCall(liveObject: LiveObject) {
        // Calls to the current user's own uid are ignored.
        if (liveObject.anchorId == AppConfig.getUserId()) return
        if (liveObject.getLiveType() == 1) {
            // For type 1, status 1 shows a busy toast and status 3 sends an invite. Other statuses
            // do nothing.
            if (liveObject.status == 1) {
                ToastUtils.showToast(getString(R.string.the_anchor_is_talking_someone_please_call_back_later))
            } else if (liveObject.status == 3) {
                val channelJsonObject = JSONObject()
                channelJsonObject.put(LiveService.keyAudienceId(), AppConfig.personCenter.getUserId())
                channelJsonObject.put(LiveService.keyAnchorId(), liveObject.anchorId)
                channelJsonObject.put(LiveService.keyRoomId(), liveObject.roomId)
                channelJsonObject.put(LiveService.keyPrice(), liveObject.getPrice())
                // This dialog stays up across both channel creation and sending. showInviteDialog
                // shows its own dialog and dismisses it when the channel result arrives; this one
                // is dismissed when the channel is null or the send finishes.
                val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.inviting_the_anchor), false)
                dialog.show()

                showInviteDialog(liveObject.anchorId, liveObject.getNickname(), getString(R.string.inviting_the_anchor)) { channel ->
                    if (channel == null) {
                        dialog.dismiss()
                    } else {
                        SendBirdUtils.SendBirdHelper.sendMessage(channel, "", channelJsonObject.toString(), LiveService.typeInvite(), object : ChannelCallback() {
                            override fun onResult(isSucceed: Boolean, result: com.sendbird.android.BaseMessage?) {
                                dialog.dismiss()
                                if (isSucceed) {
                                    // A sent invite switches this screen back to the calling view
                                    // of the newly called anchor (cancel then reaches its channel),
                                    // which restarts the animation and the countdown.
                                    groupChannel = channel; anchor = liveObject
                                    updateCallView(true)
                                }
                            }
                        })
                    }
                }
            }
        } else if (liveObject.getLiveType() == 2) {
            startCall(liveObject)
        } else if (liveObject.getLiveType() == 3) {
            // Coins below the price open the buy prompt instead of the confirm dialog.
            if (AppConfig.personCenter.getCoins() < liveObject.getPrice()) {
                showNotEnoughCoinsDialog()
                return
            }
            DialogUtils.showConfirmDialog(
                    this,
                    getString(R.string.gold_show_in_progress),
                    getString(R.string.gold_show_tip),
                    getString(R.string.confirm)
            ) { view: View, isleft: Boolean ->
                if (!isleft) {
                    startCall(liveObject)
                }
            }

        }
    }

    private fun showNotEnoughCoinsDialog() {
        DialogUtils.showConfirmDialog(
                this,
                getString(R.string.not_enough_coins),
                getString(R.string.go_and_buy_enough_coins_to_enjoy_crazy),
                getString(R.string.buy_now)
        ) { view, isleft ->
            if (!isleft) {
                startActivity(Intent(this, AccountActivity::class.java))
            }
        }
    }

    private fun startCall(liveObject: LiveObject) {
        val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.loading), false)
        dialog.show()
        LiveApi.joinLive(
                AppConfig.getUserId(),
                liveObject.roomId,
                liveObject.getLiveType(),
                liveObject.getPrice(),
                true,
                object : ResponseCallback<Boolean> {
                    override fun onSuccess(result: Boolean) {
                        DialogUtils.dismissDialog(dialog)
                        if (result) {
                            // The live screen opens only if joinLive returns true and permissions
                            // are granted. Otherwise only the dialog closes.
                            if (PermissionUtils.hasPermission(this@CallActivity)) {
                                FURenderToNV21ImageExampleActivity.start(this@CallActivity, liveObject, false)
                            }
                        }
                    }
                })
    }

    /**
     * 处理消息
     *
     * @param liveMessage
     * @param channel
     */
    override fun onLiveMessageReceived(liveMessage: com.sendbird.android.UserMessage, channel: BaseChannel?) {
        // Only group channel messages are handled. Cancel closes the screen, and refuse switches
        // to the refused view with the suggested callers.
        if (channel is GroupChannel) {
            val subject = liveMessage.customType
            if (subject == LiveService.typeCancel()) {
                finish()
            } else if (subject == LiveService.typeRefuse()) {
                ToastUtils.showToast(getString(R.string.anchor_refuse_your_video_request))
                updateCallView(false)
                handler.removeMessages(MSG_COUNTDOWN)
            }
        }
    }

    /**
     * Orders the frame images of the calling animation by the number in their file names.
     */
    private class FileNameComparator : Comparator<String> {
        override fun compare(first: String, second: String): Int {
            // All digits in each name are read as one number, so "frame2.png" sorts before
            // "frame10.png", while plain string order would put "frame10.png" first. Names without
            // digits, or whose digits overflow Int, fall back to string order.
            val firstNumber = first.filter { it.isDigit() }.toIntOrNull()
            val secondNumber = second.filter { it.isDigit() }.toIntOrNull()
            if (firstNumber != null && secondNumber != null) {
                return firstNumber.compareTo(secondNumber)
            }
            return first.compareTo(second)
        }
    }

    class CallFrameListener : FrameAnimationView.OnFrameListener {
        override fun onFrameStart() {
            Logger2.debug("CallActivity", "帧动画开始")
        }

        override fun onFrameEnd() {
            Logger2.debug("CallActivity", "帧动画结束")
        }
    }

    companion object {
        private val MSG_COUNTDOWN = 1
        private val CALL_ASSET_DIR = "call"

        fun start(context: Context, anchor: LiveObject?, audience: AudienceObject?, imChannel: String) {
            val intent = Intent(context, CallActivity::class.java)
            // This flag is needed to start the screen from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // These keys must match the ones read in onCreate.
            intent.putExtra("anchor", anchor)
            intent.putExtra("audience", audience)
            intent.putExtra("im_channel", imChannel)
            context.startActivity(intent)
        }
    }
}
