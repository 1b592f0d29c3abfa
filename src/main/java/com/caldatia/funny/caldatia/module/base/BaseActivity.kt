/*
 * Base activity for the app's screens that wraps the context in a stored locale, offers status bar
 * layout helpers, and keeps one activity stack shared by all instances. On resume, every screen
 * except login, register and splash starts a Canceller and sets a message listener on
 * AppConfig.liveService; that listener feeds subclass hooks and drives a video call flow through
 * invite, accept and cancel message types. On pause, the invite dialog is dismissed and release is
 * called on the live service, so listening runs only between onResume and onPause. Subclasses
 * override the empty open hooks to react to channel events.
 */
package com.caldatia.funny.caldatia.module.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.appsflyer.AppsFlyerLib
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.live.activity.AnchorLiveWaitActivity
import com.caldatia.funny.caldatia.module.live.activity.CallActivity
import com.caldatia.funny.caldatia.module.live.activity.rtcwithfu.FURenderToNV21ImageExampleActivity
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.live.bean.AudienceObject
import com.caldatia.funny.caldatia.module.login.activity.LoginActivity
import com.caldatia.funny.caldatia.module.login.activity.RegisterActivity
import com.caldatia.funny.caldatia.module.main.activity.SplashActivity
import com.caldatia.funny.caldatia.module.main.services.LiveService
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.Canceller
import com.caldatia.funny.caldatia.utils.ContextWrapperHelper
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import com.sendbird.android.AdminMessage
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.OpenChannel
import com.sendbird.android.User
import com.sendbird.android.UserMessage
import org.json.JSONObject
import java.util.Stack

abstract class BaseActivity : FragmentActivity() {
    /**
     * Log tag used by the message listener when it logs user and admin messages.
     */
    private val tag = BaseActivity::class.java.simpleName
    /**
     * Holds the invite dialog for the current invite, so a second invite is ignored while it is
     * showing and the cancel branch and onPause can dismiss it.
     */
    private var inviteDialog: Dialog? = null
    /**
     * Nothing is pushed onto activityStack here; entries are added only through addActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Any exception from starting the timer or registering the listener is printed and
        // swallowed, so resume still completes.
        try {
            // These three screens return before the timer and listener are set up, yet onPause
            // still runs stopCountDownTimer and release for them.
            if (this is RegisterActivity || this is LoginActivity || this is SplashActivity) {
                return
            }
            startCountDownTimer()
            registerLiveMessageListener()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        stopCountDownTimer()
        if (inviteDialog != null && inviteDialog!!.isShowing) {
            inviteDialog!!.dismiss()
        }
        // release is called on every pause, whether or not this activity registered a listener.
        if (AppConfig.liveService != null) {
            AppConfig.liveService!!.release()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal matches by equality and does nothing if this activity was never added or the
        // stack was already cleared.
        activityStack.remove(this)
    }

    protected override fun attachBaseContext(newBase: Context?) {
        // newBase!! throws if the framework passes null; the wrapped context, not newBase, becomes
        // this activity's base context.
        val localeToSwitchTo = DeviceUtils2.getLocale(newBase!!)
        val context = ContextWrapperHelper.wrap(newBase, localeToSwitchTo)
        super.attachBaseContext(context)
    }

    /**
     * Only on API 21 and above: content is laid out behind the status bar, and the translucent
     * flags are cleared first so the transparent statusBarColor takes effect; on older versions
     * the window is left unchanged.
     */
    protected fun setStatusBarTransparent() {
        val window: Window? = this.window
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.statusBarColor = Color.TRANSPARENT
            }
        }
    }

    protected fun setTopMarginToStatusBar(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This adds FLAG_TRANSLUCENT_STATUS, which setStatusBarTransparent clears, so the
            // later of the two calls decides the flag.
            this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val statusBarHeight = getStatusBarHeight(baseContext)
            // The cast throws ClassCastException if the view's parent gives it layout params
            // without margins.
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = statusBarHeight
            // The params are assigned back so the view requests a new layout with the changed
            // margin.
            view.layoutParams = params
        }
    }

    protected fun setHeightToStatusBar(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val statusBarHeight = getStatusBarHeight(baseContext)
            val layoutParams = view.layoutParams
            // The view spans the full width and takes exactly the status bar height, e.g. a 72 px
            // bar gives a 72 px tall view.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = statusBarHeight
            view.layoutParams = layoutParams
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // getIdentifier returns 0 when the platform dimen is not found, so the result stays 0 and
        // callers set a zero margin or height.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun finishAllActivities() {
        val size = activityStack.size
        // Activities are finished in insertion order; finish does not run onDestroy at once, so
        // their later remove calls find the stack already cleared.
        for (i in 0 until size) {
            if (activityStack[i] != null) {
                activityStack[i].finish()
            }
        }
        activityStack.clear()
    }

    /**
     * Per-instance Canceller that onResume starts and onPause cancels, under the same login
     * condition.
     */
    val countDownTimer = Canceller()

    private fun startCountDownTimer() {
        // Starts only when the stored login state is not -1 and the stored user id is negative;
        // the block passed in cancels this same Canceller.
        if (DeviceUtils2.getLoginState(MyApp.context) != -1 && DeviceUtils2.getUserId(this) < 0) {
            Logger2.debug("BaseActivity", "开始计时")
            countDownTimer.start(0, 180000L, 1) { countDownTimer.cancel() }
        }
    }

    private fun stopCountDownTimer() {
        if (DeviceUtils2.getLoginState(MyApp.context) != -1 && DeviceUtils2.getUserId(this) < 0) {
            countDownTimer.cancel()
        }
    }

    protected fun trackEvent(context: Context, eventName: String, eventValues: Map<String, String>) {
        // Forwards the event name and values to the AppsFlyer singleton.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues)
    }

    /**
     * No method in this class calls initViews, setListeners, initData, refreshData, onPageResume
     * or resumeLive; they are empty defaults for subclasses.
     */
    protected open fun initViews() {

    }

    protected open fun setListeners() {

    }

    protected open fun initData() {}

    protected open fun refreshData() {}

    protected open fun onPageResume() {}

    protected open fun resumeLive() {}

    /** Makes the placeholder view as high as the status bar. */
    protected fun setStatusBarView(view: View) = setHeightToStatusBar(view)

    /**
     * SendBird
     * 消息监听
     */

    protected fun registerLiveMessageListener() {
        // Without a live service no listener is set, and none of the message hooks below are
        // called.
        if (AppConfig.liveService == null) {
            return
        }
        // Each resume sets a new listener bound to this activity; every callback forwards to the
        // matching open hook.
        AppConfig.liveService!!.setMessageReceiveListener(object : LiveService.MessageReceiveListener {
            override fun onMessageReceived(channel: BaseChannel?, message: BaseMessage?) {
                if (message == null) {
                    return
                }
                // onBaseMessageReceived sees every non-null message, admin messages included,
                // before dispatch; only UserMessage reaches handleLiveMessage, while AdminMessage
                // is only logged.
                onBaseMessageReceived(message, channel)
                //分发消息
                if (message is UserMessage) {
                    Logger2.debug(tag, "收到消息 message=" + message.message + ",data =" + message.data)
                    handleLiveMessage(message, channel)
                } else if (message is AdminMessage) {
                    Logger2.debug(tag, "收到消息 AdminMessage=" + message.message + ",data =" + message.data)
                }
            }

            override fun onMessageDeleted(channel: BaseChannel?, msgId: Long) {
                onLiveMessageDeleted(channel, msgId)
            }

            override fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) {
                onLiveMessageUpdated(channel, message)
            }

            override fun onReadReceiptUpdated(channel: GroupChannel) {
                onLiveReadReceiptUpdated(channel)
            }

            override fun onOpenChannelUserEnter(channel: OpenChannel?, user: User?) {
                onLiveChannelUserEnter(channel, user)
            }

            override fun onOpenChannelUserExit(channel: OpenChannel?, user: User?) {
                onLiveChannelUserExit(channel, user)
            }

            override fun onChannelChanged(channel: BaseChannel) {
                onLiveChannelChanged(channel)
            }
        })
    }

    /**
     * Receives each UserMessage before handleLiveMessage runs its invite, accept or cancel logic.
     */
    protected open fun onLiveMessageReceived(message: UserMessage, channel: BaseChannel?) {

    }

    protected open fun onLiveMessageDeleted(channel: BaseChannel?, msgId: Long) {

    }

    protected open fun onLiveChannelUserEnter(channel: OpenChannel?, user: User?) {

    }

    protected open fun onLiveChannelUserExit(channel: OpenChannel?, user: User?) {}

    protected open fun onLiveReadReceiptUpdated(channel: GroupChannel) {

    }

    protected open fun onLiveMessageUpdated(channel: BaseChannel, message: BaseMessage) {

    }

    protected open fun onLiveChannelChanged(channel: BaseChannel) {

    }

    protected open fun onBaseMessageReceived(baseMessage: BaseMessage, channel: BaseChannel?) {
    }

    /**
     * The subclass hook runs first; the call flow then acts only on group channels, so user
     * messages in open channels reach only onLiveMessageReceived.
     */
    private fun handleLiveMessage(message: UserMessage, channel: BaseChannel?) {
        onLiveMessageReceived(message, channel)
        if (channel is GroupChannel) {
            val type = message.customType
            if (type == LiveService.typeInvite()) {
                // 收到视频邀请会话
                if (inviteDialog != null && inviteDialog!!.isShowing) {
                    return
                }
                // A new invite is dropped while a previous invite dialog is still showing.
                inviteDialog = DialogUtils.showInviteDialog(this@BaseActivity, object : DialogUtils.InviteDialogListener {
                    override fun onClickDetail() {
                        // message.data must be JSON with the room id key, otherwise getInt throws;
                        // the sender's userId must be numeric or toInt throws
                        // NumberFormatException.
                        val data = JSONObject(message.data)
                        val userName = message.sender.nickname
                        val userAccount = message.sender.userId
                        val userHead = message.sender.profileUrl
                        val roomId = data.getInt(LiveService.keyRoomId())
                        val audienceUserId = message.sender.userId.toInt()
                        val audienceObject = AudienceObject(userName, userAccount, userHead, roomId, 0, audienceUserId, message.data)
                        val channelUrl = channel.url
                        CallActivity.start(this@BaseActivity, null, audienceObject, channelUrl)
                        // Only AnchorLiveWaitActivity finishes itself after opening CallActivity;
                        // other screens stay on the back stack.
                        if (this@BaseActivity is AnchorLiveWaitActivity) {
                            this@BaseActivity.finish()
                        }
                    }

                    override fun onClickInvite() {
                        // Replies in the same group channel with empty text, the invite's original
                        // data and the accept type, so a receiver running this class handles it in
                        // the accept branch.
                        SendBirdUtils.SendBirdHelper.sendMessage(
                            channel,
                            "",
                            message.data,
                            LiveService.typeAccept(),
                            object : ChannelCallback() {
                                override fun onResult(success: Boolean, baseMessage: BaseMessage?) {
                                    // The live screen opens only if sending succeeded and the
                                    // echoed message is a UserMessage; this side passes true to
                                    // start, the accept receiver passes false.
                                    if (success && baseMessage is UserMessage) {
                                        val data = JSONObject(baseMessage.data)
                                        val liveObject = LiveObject()
                                        liveObject.anchorId = data.getInt(LiveService.keyAnchorId())
                                        liveObject.roomId = data.getInt(LiveService.keyRoomId())
                                        liveObject.liveType = 0
                                        liveObject.price = data.getDouble(LiveService.keyPrice())
                                        liveObject.price = AppConfig.coinBalance
                                        liveObject.nickname = AppConfig.personCenter.nickname
                                        liveObject.avatar = AppConfig.personCenter.avatar
                                        liveObject.replayStatus = 0
                                        liveObject.channelUrl = channel.url
                                        liveObject.liveType = 1
                                        FURenderToNV21ImageExampleActivity.start(this@BaseActivity, liveObject, true)
                                        if (this@BaseActivity is AnchorLiveWaitActivity) {
                                            this@BaseActivity.finish()
                                        }
                                    }
                                }
                            }
                        )
                    }
                })
                inviteDialog!!.show()
            } else if (type == LiveService.typeAccept()) {
                // Accept branch: data must hold anchor id, room id and price keys, or
                // JSONException is thrown.
                ToastUtils.showToast(getString(R.string.anchor_has_agreed_your_video_request))
                val data = JSONObject(message.data)
                val anchorId = data.getInt(LiveService.keyAnchorId())
                val roomId = data.getInt(LiveService.keyRoomId())
                val coin = data.getDouble(LiveService.keyPrice())
                val liveObject = LiveObject()
                liveObject.anchorId = anchorId
                liveObject.roomId = roomId
                liveObject.price = coin
                // The anchor id taken from data is replaced by the sender's numeric user id, so
                // the final anchorId is always the sender's.
                liveObject.anchorId = message.sender.userId.toInt()
                liveObject.nickname = message.sender.nickname
                liveObject.avatar = message.sender.profileUrl
                liveObject.replayStatus = 0
                liveObject.channelUrl = channel.url
                liveObject.liveType = 1
                // Joins the room as the current user with liveType 1 and the parsed price; the
                // screen opens only if the server reports joined and PermissionUtils allows it,
                // and CallActivity then finishes itself.
                LiveApi.joinLive(AppConfig.getUserId(), liveObject.roomId, liveObject.liveType, liveObject.price, true, object : ResponseCallback<Boolean> {
                    override fun onSuccess(joined: Boolean) {
                        if (joined && PermissionUtils.hasPermission(this@BaseActivity)) {
                            FURenderToNV21ImageExampleActivity.start(this@BaseActivity, liveObject, false)
                            if (this@BaseActivity is CallActivity) {
                                this@BaseActivity.finish()
                            }
                        }
                    }
                })
            } else if (type == LiveService.typeCancel()) {
                // 关闭会话
                if (inviteDialog != null) {
                    // Cancel only dismisses a showing invite dialog; the reference is kept, and
                    // the next invite replaces it.
                    if (inviteDialog!!.isShowing) inviteDialog!!.dismiss()
                }
            }
        }
    }

    companion object {
        /**
         * This stack is shared by every activity instance and holds strong references. Entries are
         * removed when their activity is destroyed, or all by the clear in finishAllActivities.
         */
        private val activityStack = Stack<Activity>() //Activity栈
    }
}
