/*
 * Runs a live video room over an RTC worker thread, driven by Intent extras, engine callbacks and
 * EventBus messages. start() packs the channel id with either a LiveObject or an AudienceObject;
 * onCreate reads them, binds views, joins the channel once permissions are held, then subscribes
 * to EventBus. Engine callbacks add or remove video surfaces and post EventMessages, which
 * onEventMessage turns into chat lines, gift animations, billing and exit dialogs. Whether
 * liveObject is null picks the header, gift button, exit path, chat side and billing throughout.
 * onDestroy unregisters, cancels the timer and tears the engine down.
 */
package com.caldatia.funny.caldatia.module.live.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.event.EventMessage
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.live.activity.rtcwithfu.GiftKeyRule
import com.caldatia.funny.caldatia.module.live.activity.rtcwithfu.Values
import com.caldatia.funny.caldatia.module.live.adapter.ChatAdapter
import com.caldatia.funny.caldatia.module.live.adapter.GiftAdapterCallback
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.live.bean.AudienceObject
import com.caldatia.funny.caldatia.module.live.bean.ChatMessage
import com.caldatia.funny.caldatia.module.live.bean.GiftRecord
import com.caldatia.funny.caldatia.module.live.dialog.GiftDialog
import com.caldatia.funny.caldatia.module.live.dialog.input.InputDialog
import com.caldatia.funny.caldatia.module.live.model.AGEventHandler
import com.caldatia.funny.caldatia.module.live.model.RtcWorkerThread
import com.caldatia.funny.caldatia.module.main.services.LiveService
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.Canceller
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.caldatia.funny.caldatia.widget.CustomDialog
import com.caldatia.funny.caldatia.widget.giftlayout.model.GiftModel
import com.caldatia.funny.caldatia.widget.giftlayout.model.GiftUserInfo
import com.caldatia.funny.caldatia.widget.giftlayout.periscope.GiftAnimLayout
import com.golive.goo.R
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * As an AGEventHandler, this activity gets engine callbacks from the moment initWorkerThread calls
 * addEventHandler until leaveChannel and onDestroy remove it.
 */
class LiveActivity : BaseActivity(), AGEventHandler {
    companion object {
        private const val TAG = "LiveActivity"

        /**
         * Opens the room on the anchor's channel (a room carries its anchor's user id): a viewer
         * comes in with the anchor's [liveObject]; the anchor's own side ([isPreReview]: going live,
         * accepting a call) shows it as the room's AudienceObject.
         */
        fun start(context: Context, liveObject: LiveObject, isPreReview: Boolean) {
            // The channel id is the anchorId as text, so the same value serves as the RTC channel
            // and as the room name sent to LiveApi and GiftDialog.
            val intent = Intent(context, LiveActivity::class.java).putExtra("channelID", "" + liveObject.anchorId)
            // Only one of the two parcel extras is put, and readIntentExtras relies on that:
            // liveObject stays null whenever isPreReview is true.
            if (isPreReview) intent.putExtra("audience", AudienceObject(liveObject.nickname, "", liveObject.avatar, liveObject.roomId, liveObject.sex, liveObject.anchorId, ""))
            else intent.putExtra("LiveObject", liveObject)
            context.startActivity(intent)
        }
    }

    /**
     * Set only by initWorkerThread, so any use assumes the permissions were granted; onDestroy
     * checks isInitialized before touching it.
     */
    private lateinit var workerThread: RtcWorkerThread
    /**
     * Passed to configEngine unchanged; nothing in this class reassigns it, so every join uses the
     * broadcaster role.
     */
    private var clientRole = io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER
    private lateinit var roomName: String//房间名
    private var liveObject: LiveObject? = null
    private var audienceObject: AudienceObject? = null
    /**
     * Maps uid to its renderer surface; key 0 holds the local preview from setupLocalVideo, other
     * keys come from onUserJoined.
     */
    private val remoteViews = hashMapOf<Int, SurfaceView>()
    /**
     * Set on leave when liveObject is present, then read and reset by the finishLive success
     * callback, so notifyFinish is posted at most once for each time it is set.
     */
    private var shouldNotifyFinish = false
    private var shouldCloseLive = true

    /**
     * Backing list shared with chatAdapter; entries are only appended at the end, each followed by
     * notifyItemInserted on the last index.
     */
    private val messageList = mutableListOf<ChatMessage>()
    private lateinit var chatAdapter: ChatAdapter
    //礼物显示
    private val giftRecords = mutableListOf<GiftRecord>()
    /**
     * Points at the record last merged or created by updateGiftRecord; showGiftAnimation reads it
     * with !! and so needs it non-null.
     */
    private var currentGift: GiftRecord? = null

    //已消费的金币
    private var coinsConsumed: Double = 0.0

    /**
     * Built lazily on the first gift and then reused for every later animation.
     */
    private var giftUserInfo: GiftUserInfo? = null
    //计数器
    private val countdownTimer = Canceller()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        // The extras must be read before initViews, because refreshHeader uses liveObject or
        // audienceObject, and one of them must be non-null.
        readIntentExtras()
        // Views are bound here. setupChatList and setListeners use chatRecyclerView and the
        // buttons, so they must come after.
        initViews()
        setupChatList()
        if (PermissionUtils.hasPermission(this))
            // workerThread is lateinit: it is created, configured and joined once the permissions
            // are held, here or when they are granted (onRequestPermissionsResult).
            initWorkerThread()
        // Click listeners are attached after every view they touch is bound.
        setListeners()
        // The subscriber is sticky, so EventBus delivers the latest sticky EventMessage as soon as
        // this registers: it registers once the extras, views and chat list it reads are set.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()

        resumeLive()
    }

    override fun onDestroy() {
        Logger2.debug(TAG, "onDestroy")

        super.onDestroy()
        //关闭直播
        EventBus.getDefault().unregister(this)
        // Cancelling the Canceller stops billing ticks so none fire once the activity is being
        // destroyed.
        countdownTimer.cancel()
        // Without the permissions no worker thread was created.
        if (!::workerThread.isInitialized) return
        // leaveChannel reads engineConfig.mChannel, so it has to run before destroy releases the
        // worker.
        leaveChannel()
        workerThread.eventHandler().removeEventHandler(this)
        workerThread.destroy()
    }

    override fun onBackPressed() {
        if (audienceObject != null) {
            shouldCloseLive = true
        }
        // Back press does not finish directly; it opens the same confirm dialog as the finish
        // button.
        showExitDialog(getString(R.string.whether_to_close_the_live))
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so each branch may touch views directly; sticky
     * means an event posted before register is replayed on registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMessage(event: EventMessage) {
        Logger2.debug(TAG, "已经收到消息... event.functionID=" + event.type())
        when (event.type()) {
            // onUserOffline posts this event, so any remote user going offline opens the exit
            // dialog here.
            EventMessage.Type.leave() -> {
                if (liveObject != null) {
                    //告诉观众直播已结束
                    shouldNotifyFinish = true
                } else {
                    shouldCloseLive = false
                }
                showExitDialog(getString(R.string.other_side_has_withdrawn_whether_to_close_the_live))
            }
            //收到别人发送的消息 界面显示消息
            EventMessage.Type.receiveMessage() -> {
                chatAdapter?.let {
                    // Incoming text gets liveObject != null as its third argument, while locally
                    // sent text uses liveObject == null, so the two kinds of line get opposite
                    // values on the same side.
                    messageList.add(messageList.size, ChatMessage(
                            "Jack",
                            event.content(),
                            liveObject != null,
                            AppConfig.personCenter.avatar
                    ))
                    chatAdapter.notifyItemInserted(messageList.size - 1)
                    chatRecyclerView.scrollToPosition(messageList.size - 1)
                }

            }
            EventMessage.Type.giftReceived() -> {
                updateGiftRecord(event)
            }
            EventMessage.Type.liveFinished() -> {
                // Stops a late or replayed liveFinished from repeating the finish work once
                // finish() has started.
                if (isFinishing) {
                    return
                }
                if (null != liveObject) {
                    // The request is asynchronous and finish() below runs at once, so these
                    // callbacks run after this activity has begun finishing.
                    LiveApi.finishLive(roomName, object : ResponseCallback<String> {
                        override fun onSuccess(dataResponse: String) {
                            // The response string is handed to the next screen unchanged, with the
                            // room and the anchorId.
                            AudienceLiveFinishActivity.start(this@LiveActivity, roomName, liveObject!!.anchorId, dataResponse)
                            // Only a leave seen earlier on this side sets the flag, so only then
                            // is a notifyFinish event carrying the typeLiveFinish JSON posted.
                            if (shouldNotifyFinish) {
                                val eventMessage = EventMessage(EventMessage.Type.notifyFinish())
                                val jsonObj = JSONObject()
                                jsonObj.put(LiveService.keyType(), LiveService.typeLiveFinish())
                                eventMessage.setContent(jsonObj.toString())
                                eventMessage.setStatus(0)
                                EventBus.getDefault().post(eventMessage)
                                shouldNotifyFinish = false
                            }
                        }

                        // onFailure only defers to the base callback; onError adds a toast.
                        override fun onFailure(message: String?) {
                            super.onFailure(message)
                        }

                        override fun onError(t: Throwable) {
                            super.onError(t)
                            ToastUtils.showToast(getString(R.string.network_or_service_error))
                        }
                    })
                }
                finish()
            }
            // startCoinCountdown dereferences liveObject with !!, so this event expects the
            // liveObject side.
            EventMessage.Type.startBilling() -> {
                //开始计费
                startCoinCountdown()
            }
            // Sent and received gifts share one path, so both feed the same per-id totals and the
            // same animation.
            EventMessage.Type.giftSent() -> {
                //用户赠送礼物成功  执行一些更新操作
                updateGiftRecord(event)
            }
        }
    }

    /**
     * 更新礼物记录
     */
    private fun updateGiftRecord(event: EventMessage) {
        // Reset first so a record from an earlier gift is never reused when the incoming id is
        // new.
        currentGift = null//礼物
        giftRecords.forEach {
            //已有相同礼物时累加数量
            if (it.id == event.giftId()) {
                // Example: a record with id 7 and count 3 plus an event for id 7 with count 2
                // becomes count 5, and its name and icon take the event's values.
                it.setCount(it.count + event.giftCount())
                it.setName(event.giftName())
                it.setIcon(event.giftIcon())
                currentGift = it
            }
        }
        // No match means a new record; since records are added only here, giftRecords holds at
        // most one record per id.
        if (null == currentGift) {
            currentGift = GiftRecord()
            currentGift!!.setId(event.giftId())//礼物类别
            currentGift!!.setCount(event.giftCount())//总数量
            currentGift!!.setName(event.giftName())//礼物名称
            currentGift!!.setIcon(event.giftIcon())//礼物图标
            giftRecords.add(currentGift!!)
        }
        // The animation always gets the cumulative count for that id, not just this event's count.
        showGiftAnimation()
    }

    /**
     * 显示礼物动画
     *
     */
    private fun showGiftAnimation() {
        // Fixed after the first gift: the liveObject side shows the anchor's name, id and avatar,
        // the other side a fixed name, audienceObject's userId and an empty avatar.
        if (giftUserInfo == null) {
            giftUserInfo = GiftUserInfo()
            if (liveObject != null) {
                giftUserInfo!!.setName(liveObject!!.nickname)//设置主播
                giftUserInfo!!.setUserId("" + liveObject!!.anchorId)
                giftUserInfo!!.setAvatar(liveObject!!.avatar)
            } else {
                giftUserInfo!!.setName("Jack")//设置观众
                giftUserInfo!!.setUserId("" + audienceObject!!.userId)
                giftUserInfo!!.setAvatar("")//设置头像
            }
        }
        //设置动画
        val giftName = currentGift!!.name
        // A fresh GiftModel is built on each call from currentGift, so its count is the running
        // total, 5 in the example above.
        val model = GiftModel(giftName)
        model.setGiftId(currentGift!!.id)
        model.setGiftName(currentGift!!.name)
        model.setGiftPic(currentGift!!.icon)
        model.setGiftCount(currentGift!!.count)//连送数量
        Logger2.debug(TAG, " model.showcount = " + model.showcount)
        // Display limits and timing come from the options set in configureGiftLayout.
        giftAnimLayout.addGift(this, giftUserInfo, model)
    }

    private fun showExitDialog(text: String) {
        // Only the confirm action is handled here, and its two callback arguments are ignored.
        DialogUtils.showDialog(this@LiveActivity, "", text, "") { _, _ ->
            when (liveObject) {
                null -> {
                    AnchorLiveFinishActivity.start(this@LiveActivity)
                    finish()
                }
                else -> {
                    //发送通知给观众 退出直播间
                    EventBus.getDefault().post(EventMessage(EventMessage.Type.closeLive()))

                }

            }

        }
    }

    //退出渠道
    private fun leaveChannel() {
        // Read before leaving, so the channel that setupLocalVideo joined is the one passed back
        // to the worker.
        val channel = workerThread.engineConfig.mChannel

        workerThread.leaveChannel(channel)
        workerThread.eventHandler().removeEventHandler(this)
    }

    //检查权限
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The worker is created only when every result is granted and the request code is
        // PermissionUtils'; otherwise a toast shows and no video starts.
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            if (requestCode == PermissionUtils.requestCode()) {
                initWorkerThread()
            }
        } else {
            ToastUtils.showToast(getString(R.string.not_get_perssion))
        }
    }

    /**
     * 获取传过来的参数
     */
    private fun readIntentExtras() {

        // start() puts exactly one of these two extras, so one of them is null here.
        liveObject = intent.getParcelableExtra<LiveObject>("LiveObject")
        audienceObject = intent.getParcelableExtra<AudienceObject>("audience")
        // The !! throws if the extra is missing; start() always sets it.
        roomName = intent.getStringExtra("channelID")!!
    }

    //========================================================================
    private lateinit var videoFrame: FrameLayout
    private lateinit var ownFrame: FrameLayout
    private lateinit var headImage: CircleImageView
    private lateinit var nameText: TextView
    private lateinit var heatText: TextView
    private lateinit var addImage: ImageView
    private lateinit var finishImage: ImageView
    private lateinit var sendMessageImage: ImageView
    private lateinit var shareImage: ImageView
    private lateinit var giftImage: ImageView
    private lateinit var chatRecyclerView: RecyclerView
    private lateinit var giftAnimLayout: GiftAnimLayout

    /**
     * Each lateinit view above must be bound here before refreshHeader, configureGiftLayout,
     * setupChatList or setListeners touch it.
     */
    override fun initViews() {
        super.initViews()
        videoFrame = findViewById<FrameLayout>(R.id.video)
        ownFrame = findViewById<FrameLayout>(R.id.own)
        headImage = findViewById(R.id.head)
        addImage = findViewById(R.id.add)
        finishImage = findViewById(R.id.finish)
        nameText = findViewById(R.id.name)
        heatText = findViewById(R.id.heat)
        sendMessageImage = findViewById(R.id.send_message)
        shareImage = findViewById(R.id.share)
        giftImage = findViewById(R.id.gift)
        chatRecyclerView = findViewById(R.id.chat_record)
        giftAnimLayout = findViewById(R.id.giftlayout)
        // Vertical and not reversed, so the newest message sits at the bottom, where the
        // scrollToPosition calls go.
        chatRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        chatRecyclerView.addItemDecoration(SpaceItemDecoration(0, 0, DensityUtils.dp2px(this, 10F), 0))

        refreshHeader()
        configureGiftLayout()
    }

    private fun configureGiftLayout() {

        // The shared listener object only logs clicks on a gift bar face.
        giftAnimLayout.setOnGiftBarFaceClick(GiftBarFaceClickListener)

        giftAnimLayout.setGiftAdapterAndCallBack(GiftAdapterCallback(this))

        // At most three gift bars are requested at once.
        giftAnimLayout.setMaxShowCount(3)
        giftAnimLayout.setMustAnimHide(true)
        giftAnimLayout.setAllowAcrossAnimBug(false)
        giftAnimLayout.setThanQueueClearFirstAndNotAddQueue(false)
        giftAnimLayout.setAcrossDValue(1)
        //礼物隐藏动画
        giftAnimLayout.setHidenAnim(R.anim.follow_anim_from_left_vertical_hidden)
        //动画最长存活时间
        giftAnimLayout.setShowDuration(5000)
        giftAnimLayout.setKeyGenerationRuleHolder(GiftKeyRule())
        giftAnimLayout.setThanMaxShowClearZero(true)

    }

    private fun setupChatList() {

        // The adapter wraps the same messageList instance, so appends to the list are what the
        // notify calls report.
        chatAdapter = ChatAdapter(messageList)
        chatRecyclerView.adapter = chatAdapter
    }

    override fun setListeners() {
        super.setListeners()
        addImage.setOnClickListener { }
        finishImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The finish button repeats onBackPressed's logic.
                if (audienceObject != null) {
                    //观众主动退出直播间
                    shouldCloseLive = true
                }
                showExitDialog(getString(R.string.whether_to_close_the_live))
            }
        })
        sendMessageImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                InputDialog(this@LiveActivity).run {
                    // Each send posts a sendMessage event whose JSON holds the type and the text,
                    // and appends the same text locally without waiting for delivery.
                    setOnSendListener { msg ->
                        //通知发送消息，并在本地显示发送的内容
                        val eventMessage = EventMessage()
                        eventMessage.setType(EventMessage.Type.sendMessage())
                        val jsonObj = JSONObject()
                        jsonObj.put(LiveService.keyType(), LiveService.typeMessage())
                        jsonObj.put(LiveService.keyContent(), msg)
                        eventMessage.setContent(jsonObj.toString())
                        eventMessage.setStatus(0)
                        EventBus.getDefault().post(eventMessage)

                        messageList.add(messageList.size, ChatMessage(
                                "Jack",
                                msg,
                                liveObject == null,
                                AppConfig.personCenter.avatar
                        ))
                        chatAdapter.notifyItemInserted(messageList.size - 1)
                        chatRecyclerView.scrollToPosition(messageList.size - 1)
                    }
                    showDialog()
                }

            }
        })

        shareImage.setOnClickListener { }

        giftImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only the liveObject side opens the gift dialog, matching the visibility
                // refreshHeader gives the button.
                if (null != liveObject) {
                    val giftDialog = GiftDialog(this@LiveActivity)
                    giftDialog.setRoom(roomName)
                    giftDialog.showDialog()
                }
            }
        })
    }


    private fun refreshHeader() {
        // The header takes the name, heat and avatar from whichever extra was given; a heat of 120
        // shows as "120" followed by the heat string.
        when (liveObject) {
            null -> {
                //观众直播间显示
                nameText.text = audienceObject!!.nickname
                heatText.text = "${audienceObject!!.heat}" + getString(R.string.heat)
                ImageLoader.load(this, audienceObject!!.avatar, headImage)
                // The gift button is hidden on the audienceObject side and shown on the liveObject
                // side.
                giftImage.visibility = View.GONE
            }
            else -> {
                //主播直播间显示
                nameText.text = liveObject!!.nickname
                heatText.text = "${liveObject!!.heat}" + getString(R.string.heat)
                ImageLoader.load(this, liveObject!!.avatar, headImage)
                giftImage.visibility = View.VISIBLE
            }

        }
    }

    private fun initWorkerThread() {

        // The worker gets the application context, not this activity.
        workerThread = RtcWorkerThread(MyApp.context)
        workerThread.start()
        // The worker is started and awaited before the handler is registered and before the
        // engine is configured and the channel joined.
        workerThread.waitForReady()
        // Registered before the channel is joined, so onJoinChannelSuccess and every later
        // callback reach this activity.
        workerThread.eventHandler().addEventHandler(this)
        // The engine is configured before setupLocalVideo joins the channel.
        setVideoProfile()
        setupLocalVideo()

    }

    private fun setVideoProfile() {
        var index = DeviceUtils2.videoProfileIndex(this)
        // An index past the last entry is replaced by 4 before the lookup; indexes within range
        // are used as given.
        if (index > Values.VIDEO_PROFILES.size - 1) {
            index = 4
        }
        val profile = Values.VIDEO_PROFILES[index]

        workerThread.configEngine(clientRole, profile)
    }

    private fun setupLocalVideo() {
        val surface = RtcEngine.CreateRendererView(MyApp.context)
        // The local canvas uses uid 0, and the surface is kept under key 0 of remoteViews.
        workerThread.rtcEngine()!!.setupLocalVideo(VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0))
        // Z-order on top and media overlay place this surface above the window's other surfaces.
        surface.setZOrderOnTop(true)
        surface.setZOrderMediaOverlay(true)
        remoteViews[0] = surface
        // A View can have only one parent; addView throws IllegalStateException for a view that
        // still has one.
        removeFromParent(surface)
        ownFrame.addView(surface, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Joining is the last step, after the engine is configured and the local canvas set, and
        // uses the uid stored in engineConfig.
        workerThread.joinChannel(roomName, workerThread.engineConfig.mUid)
    }

    private fun removeFromParent(view: SurfaceView) {
        // A parent, when present, must be a FrameLayout or the cast throws.
        val parent = view.parent
        if (parent != null) {
            (parent as FrameLayout).removeView(view)
        }
    }

    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {

    }

    /**
     * Skipped when finishing; otherwise stores the engine-assigned uid so addRemoteView can tell
     * this user's own uid from others.
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        if (isFinishing) {
            return
        }
        workerThread.engineConfig.mUid = uid
        if (null != liveObject) {
            // The liveObject side tells the server the live started and posts liveStarted at once,
            // without waiting; a false reply is only logged.
            LiveApi.startLive(roomName, object : ResponseCallback<Boolean> {
                override fun onSuccess(dataResponse: Boolean) {
                    when (dataResponse) {
                        false -> {
                            Logger2.info(TAG, getString(R.string.join_channel_fail))

                        }
                        else -> {}
                    }
                }
            })

            EventBus.getDefault().post(EventMessage(EventMessage.Type.liveStarted()))
        } else {
            //观众通知已加入频道
            val eventMessage = EventMessage()
            eventMessage.setType(EventMessage.Type.joinChannel())
            // The event carries roomName, the channel id, as its room.
            eventMessage.setRoom(roomName)
            EventBus.getDefault().post(eventMessage)
        }

    }

    override fun onUserOffline(uid: Int, reason: Int) {
        Logger2.debug(TAG, "onUserOffline  uid = " + uid + ",reason = " + reason)
        //收到离开直播间的观众摧毁之
        removeRemoteView(uid)

        // Every offline user posts leave, and onEventMessage turns that into the exit dialog.
        val eventMessage = EventMessage()
        eventMessage.setType(EventMessage.Type.leave())
        EventBus.getDefault().post(eventMessage)
    }

    private fun removeRemoteView(uid: Int) {
        // The view change runs on the UI thread, and the finishing check inside skips it once
        // finish() has started.
        runOnUiThread {

            if (isFinishing) {
                return@runOnUiThread
            }
            remoteViews.remove(uid)
            // Every child of videoFrame is removed, while only this uid leaves the map.
            videoFrame.removeAllViews()
        }

    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        addRemoteView(uid)
    }

    private fun addRemoteView(uid: Int) {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            // A new surface on each call; a uid that joins again replaces its earlier entry in
            // remoteViews.
            val surface = RtcEngine.CreateRendererView(applicationContext)
            surface.setZOrderOnTop(true)
            surface.setZOrderMediaOverlay(true)
            remoteViews[uid] = surface
            // mUid is the value saved in onJoinChannelSuccess; a matching uid is rendered as local
            // video, any other as remote.
            if (workerThread.engineConfig.mUid == uid)
                workerThread.rtcEngine()!!.setupLocalVideo(VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid))
            else
                workerThread.rtcEngine()!!.setupRemoteVideo(VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid))
            removeFromParent(surface)
            // Each surface is appended to videoFrame after any already there.
            videoFrame.addView(surface)
        }

    }


    override fun onCameraReady() {

    }

    /**
     * 获取计数器
     */
    fun getCountdownTimer(): Canceller {
        // The same Canceller that onDestroy cancels; the tick lambda below uses this accessor to
        // stop itself.
        return countdownTimer
    }

    /**
     * 开始进行重复计数
     */
    private fun startCoinCountdown() {
        // Each minute adds the room's price to coinsConsumed (billing starts only in the room that
        // has the anchor's liveObject). onDestroy cancels the same Canceller, and so does the
        // low-balance check below.
        countdownTimer.start(0, 1000, 60) {
            // Each tick charges liveObject's price, and the !! throws on the side without
            // liveObject.
            coinsConsumed += liveObject!!.price
            Logger2.debug(TAG, " ====== 当前消费了" + coinsConsumed + " 金币  ======")
            // Stops when the balance left equals exactly one price: with 100 coins and price 10,
            // the ninth tick makes coinsConsumed 90, 100 minus 90 is 10, so the timer is cancelled
            // and the dialog shown.
            if (AppConfig.personCenter.coins.minus(coinsConsumed) == liveObject!!.price) {
                getCountdownTimer().cancel()
                showCoinsNotEnoughDialog()
            }

        }
    }

    /**
     * Built and shown fresh on each call; the countdown calls it right after cancelling itself.
     */
    private fun showCoinsNotEnoughDialog() {
        val dialog = CustomDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_coins_not_enought, null)
        val message = view.findViewById<TextView>(R.id.message)

        // The middle string is wrapped in a font tag so Html.fromHtml renders it in that color
        // between the two plain parts.
        message.text = (Html.fromHtml(getString(R.string.your_gold_coins_will_be_used) + "<font color='#FC496A'>" + getString(R.string.after_5_minutes) + "</font>" + getString(R.string.please_recharge_in_time)))
        val no = view.findViewById<TextView>(R.id.no)
        val yes = view.findViewById<TextView>(R.id.yes)
        // Both buttons only dismiss the dialog.
        no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.setContentView(view)
        dialog.showDialog()
    }

}
