/*
 * Hosts the main screen: a four-tab pager (home, friends, messages, me), a record button that
 * opens a live or video dialog, and a search/avatar header. On create it checks for an app update
 * on a background thread, builds the tabs, then fetches the user's person center. Only a
 * successful fetch binds LiveService, logs in to SendBird and uploads device login info.
 * personCenterObject gates both the anchor flow and unbinding the service. It also talks to other
 * screens through EventBus and shares the person center and live service through AppConfig.
 */
package com.caldatia.funny.caldatia.module.main.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.draft.DraftVideo
import com.caldatia.funny.caldatia.module.event.EventMessage
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.home.event.HomeRefreshEvent
import com.caldatia.funny.caldatia.module.live.activity.VideoRecordActivity
import com.caldatia.funny.caldatia.module.live.activity.AnchorLiveWaitActivity
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.live.bean.LiveStatus
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.login.bean.LoginData
import com.caldatia.funny.caldatia.module.main.adapter.TabPagerAdapter
import com.caldatia.funny.caldatia.module.main.api.FavoriteApi
import com.caldatia.funny.caldatia.module.main.bean.CertificationObject
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.module.main.fragment.FriendsFragment
import com.caldatia.funny.caldatia.module.main.fragment.HomeFragment
import com.caldatia.funny.caldatia.module.main.fragment.MeFragment
import com.caldatia.funny.caldatia.module.main.fragment.MessageFragment
import com.caldatia.funny.caldatia.module.main.services.LiveService
import com.caldatia.funny.caldatia.module.me.activity.AuthenticationActivity
import com.caldatia.funny.caldatia.module.me.activity.LiveInfoActivity
import com.caldatia.funny.caldatia.module.me.activity.MyVideoActivity
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.update.UpdateActivity
import com.caldatia.funny.caldatia.update.VersionResponse
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.FileUtils
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdConnectionManager
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.caldatia.funny.caldatia.widget.CustomDialog
import com.caldatia.funny.caldatia.widget.ViewPagerSilder
import com.golive.goo.R
import com.google.gson.Gson
import com.sendbird.android.BaseChannel
import com.sendbird.android.UserMessage
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class MainActivity : BaseActivity() {

    /**
     * Tab fragments in pager order: home, friends, message, me. Set in initFragments. The tab
     * click handlers rely on this order for their page indexes.
     */
    private lateinit var fragments: List<Fragment>
    private var meFragment: MeFragment? = null
    private var friendsFragment: FriendsFragment? = null
    private var homeFragment: HomeFragment? = null
    private var messageFragment: MessageFragment? = null
    private lateinit var context: Context
    /**
     * Null until fetchPersonCenter succeeds. handleAnchorStatus, showHeadImage and onDestroy check
     * it, and fillLoginInfo dereferences it, so that method must only run after a successful
     * fetch.
     */
    private var personCenterObject: PersonCenterObject? = null
    private var uploadFile: File? = null
    /**
     * fetchPersonCenter treats -1, or an empty token, as not logged in and stops before any
     * network call.
     */
    private var loginType = -1
    private var accountToken = ""
    private var userId = ""
    /**
     * Assigned only in onServiceConnected. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var liveService: LiveService
    /**
     * Passed to HomeFragment.uploadImage with the file returned from VideoRecordActivity.
     */
    private var cropHead: Boolean = false

    private val serviceConnection = object : ServiceConnection {
        // Unbinds this connection and binds again with BIND_AUTO_CREATE, so the system recreates
        // the service and onServiceConnected runs again.
        override fun onServiceDisconnected(componentName: ComponentName?) {
            Logger2.debug(TAG, "onServiceDisconnected ")
            unbindService(this)
            bindLiveService()
        }

        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            Logger2.debug(TAG, "onServiceConnected ")
            // The binder is the service's own MyBind, so the LiveService instance is used
            // directly. It is also published in AppConfig for code that has no reference to this
            // activity.
            liveService = (iBinder as LiveService.MyBind).getService()
            AppConfig.liveService = liveService
            showHeadImage()
            try {
                // Any exception from listener registration is printed and swallowed. This keeps
                // the connected event below from being skipped.
                registerLiveMessageListener()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val eventMessage = EventMessage()
            // Subscribers learn from this event that AppConfig.liveService is now set.
            eventMessage.setType(EventMessage.liveServiceConnectedType())
            EventBus.getDefault().post(eventMessage)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must be set before checkAppVersion, because its worker thread passes context to
        // UpdateActivity.start.
        context = this@MainActivity
        checkAppVersion()
        addActivity(this)
        // Views have to be found before setListeners and initFragments use the lateinit view
        // fields.
        initViews()
        setListeners()
        initFragments()
        fetchPersonCenter()
        // Registered last. The sticky DraftVideo subscription may be delivered during
        // registration, and by then all views exist.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
        showHeadImage()
        try {
            // The handler added here is removed in onPause, so it is registered only while the
            // activity is in the foreground.
            SendBirdConnectionManager.addHandler(object : SendBirdConnectionManager.ConnectionManagementHandler {
                override fun onConnected(reconnect: Boolean) {

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Both the down and up events of Back are consumed so the system never finishes the
        // activity itself. The prompt is shown only on ACTION_UP, once per press.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        val title = getString(R.string.prompt)
        val messageString = getString(R.string.exit_the_app)
        DialogUtils.showConfirmDialog(this@MainActivity, title,
                messageString, "", "", { _, it ->
            if (!it) {
                finishAllActivities()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        try {
            SendBirdConnectionManager.removeHandler()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStop() {
        super.onStop()
        Logger2.debug(TAG, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.debug(TAG, "onDestroy")
        val eventMessage = EventMessage()
        // Listeners are told the main screen is going away before this activity stops receiving
        // events.
        eventMessage.setType(EventMessage.mainDestroyedType())
        EventBus.getDefault().post(eventMessage)
        EventBus.getDefault().unregister(this)
        // The service is bound only after a successful person center fetch, so a null object means
        // there is nothing to unbind. The try/catch covers unbindService throwing when the
        // connection is not registered.
        if (personCenterObject != null) {
            try {
                unbindService(serviceConnection)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                // Recreating first lets a language change apply. The home tab is then selected and
                // the person center is fetched again for the returning user.
                if (DeviceUtils2.isLanguageChanged(this@MainActivity)) {
                    recreate()
                }
                homeTextView.performClick()
                fetchPersonCenter()
            }
        } else if (requestCode == VideoRecordActivity.getRequestCode()) {
            if (resultCode == RESULT_OK) {
                // The recorded file arrives as a Serializable extra named "uploadFile". It is
                // uploaded through HomeFragment with the crop target cacheDir + "crop_head.jpg".
                uploadFile = data!!.getSerializableExtra("uploadFile") as File?
                if (homeFragment != null && uploadFile != null) {
                    homeFragment!!.uploadImage(uploadFile!!, FileUtils.cacheDir + "crop_head.jpg", cropHead, null)
                }
            }
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Same refresh as a successful result in onActivityResult: recreate on a language change,
        // jump to home, refetch the person center.
        if (DeviceUtils2.isLanguageChanged(this@MainActivity)) {
            recreate()
        }
        homeTextView.performClick()
        fetchPersonCenter()
    }

    /**
     * View fields, all assigned in initViews.
     */
    private lateinit var viewPager: ViewPagerSilder
    private lateinit var homeTextView: TextView
    private lateinit var friendsTextView: TextView
    private lateinit var messageTextView: TextView
    private lateinit var messageTipTextView: TextView
    private lateinit var meTextView: TextView
    private lateinit var recordImageView: ImageView
    private lateinit var searchFrame: FrameLayout
    private lateinit var headImageView: CircleImageView
    private lateinit var titleView: View

    override fun initViews() {
        viewPager = findViewById(R.id.viewPager)
        homeTextView = findViewById(R.id.home)
        friendsTextView = findViewById(R.id.favorite)
        messageTextView = findViewById(R.id.message)
        messageTipTextView = findViewById(R.id.tv_message_tip)
        meTextView = findViewById(R.id.me)
        recordImageView = findViewById(R.id.record)
        searchFrame = findViewById(R.id.frame_search)
        headImageView = findViewById(R.id.head)
        titleView = findViewById(R.id.title)
    }


    /**
     * Checks the server for a newer app version and opens the update screen when one is forced.
     */
    private fun checkAppVersion() {

        Thread(Runnable {
            try {
                // versionName, the package name and the TD_CHANNEL_ID meta-data value are sent as
                // form fields. If the meta-data key is missing, the !! throws and the catch below
                // ends the check silently.
                val mVersionName = applicationContext.packageManager
                        .getPackageInfo(applicationContext.packageName, 0).versionName
                        .toString()
                val appInfo = packageManager
                        .getApplicationInfo(packageName,
                                PackageManager.GET_META_DATA)
                val mChannel = appInfo.metaData.getString("TD_CHANNEL_ID")!!
                val okHttpClient = OkHttpClient()
                val header = FormBody.Builder().add(
                        "app_name", applicationContext.packageName)
                        .add("app_version", mVersionName).add("app_channel", mChannel)
                        .build()
                val request: Request = Request.Builder()
                        .url(AppConfig.getBaseUrl() + "checkAppVersion")
                        .post(header)
                        .build()
                // execute() blocks, which is why this runs on its own Thread and not on the UI
                // thread.
                val response: Response = okHttpClient.newCall(request).execute()
                var result: String? = null
                if (response.body() != null) {
                    val responseBody: ResponseBody = response.body()!!
                    result = responseBody.string()
                }
                val gson = Gson()
                // With a null body, result stays null, Gson returns null, and the following
                // getCode() call throws into the catch. No update screen is shown.
                val data = gson.fromJson(result, VersionResponse::class.java)
                val code = data.getCode()
                val url = data.getData().getUrl()
                val desc = data.getData().getDescription()
                val version = data.getData().getVersion()
                // Both conditions must hold: response code 1000 and update type "2". Every other
                // combination leaves the user on the main screen.
                if (code == 1000) {
                    if (data.getData().getUpdateType() == "2") {
                        UpdateActivity.start(context, url, desc, version)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }


        }).start()

    }

    override fun setListeners() {
        // Each tab handler selects exactly one of the four tab views and moves the pager to the
        // matching index in fragments.
        homeTextView.setOnClickListener {
            homeTextView.isSelected = true
            friendsTextView.isSelected = false
            messageTextView.isSelected = false
            meTextView.isSelected = false
            viewPager.setCurrentItem(0)
        }

        friendsTextView.setOnClickListener {
            homeTextView.isSelected = false
            friendsTextView.isSelected = true
            messageTextView.isSelected = false
            meTextView.isSelected = false
            viewPager.setCurrentItem(1)
        }

        messageTextView.setOnClickListener {
            homeTextView.isSelected = false
            friendsTextView.isSelected = false
            messageTextView.isSelected = true
            meTextView.isSelected = false
            viewPager.setCurrentItem(2)
            // Hides the unread badge that onLiveMessageReceived shows.
            if (messageTipTextView.visibility == View.VISIBLE) {
                messageTipTextView.visibility = View.GONE
            }

        }

        meTextView.setOnClickListener {
            homeTextView.isSelected = false
            friendsTextView.isSelected = false
            messageTextView.isSelected = false
            meTextView.isSelected = true
            viewPager.setCurrentItem(3)
        }

        recordImageView.setOnClickListener {
            val view = LayoutInflater.from(this@MainActivity)
                    .inflate(R.layout.dialog_record_tip, null)
            val coinsDialog = CustomDialog
                    .CoinsDialog(this@MainActivity)
            val dialog = coinsDialog.setView(view).build()
            val live = view.findViewById<TextView>(R.id.live)
            val video = view.findViewById<TextView>(R.id.video)
            val dismiss = view
                    .findViewById<ImageView>(R.id.dismiss)
            // Live closes the dialog before starting the anchor flow. Video opens MyVideoActivity
            // and leaves the dialog showing.
            live.setOnClickListener {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                handleAnchorStatus()
            }
            video.setOnClickListener {
                startActivity(Intent(this@MainActivity, MyVideoActivity::class.java))
            }
            dismiss.setOnClickListener {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            dialog.show()
        }

        // Tapping the search header asks the server to hide it (mode 2).
        searchFrame.setOnClickListener { setSearchFrameVisible(2) }
    }


    /**
     * 初始化fragment
     */
    private fun initFragments() {
        meFragment = MeFragment()
        friendsFragment = FriendsFragment()
        homeFragment = HomeFragment()
        messageFragment = MessageFragment()
        // The list order fixes the page index of each tab. The !! calls cannot fail, because all
        // four fields were assigned just above.
        fragments = listOf(homeFragment!!, friendsFragment!!, messageFragment!!, meFragment!!)
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, fragments)
        //默认选中首页
        homeTextView.performClick()
    }

    private fun handleAnchorStatus() {
        // Without a person center the tap only starts a refetch and shows a toast. The user has to
        // tap Live again once it arrives.
        if (personCenterObject == null) {
            fetchPersonCenter()
            ToastUtils.showToast(getString(R.string.person_center_is_null))
            return
        } else {
            // Anchor status 1 goes through a certification lookup first, and status 2 goes live
            // directly. Any other status does nothing.
            if (personCenterObject!!.getAnchorStatus() == 1) {
                checkCertification()
            } else if (personCenterObject!!.getAnchorStatus() == 2) {
                startLiveStream()
            }
        }
    }

    private fun startLiveStream() {
        // Without the permission nothing happens here. The live object is built from
        // AppConfig.personCenter, so a person center fetch must already have succeeded.
        if (PermissionUtils.hasPermission(this@MainActivity)) {
            val liveObject = LiveObject()
            liveObject.setAvatar(AppConfig.personCenter.getAvatar())
            liveObject.setViewerCount(0)
            liveObject.setNickname(AppConfig.personCenter.getNickname())
            liveObject.setAnchorId(AppConfig.getUserId())
            liveObject.setCover(AppConfig.personCenter.getLiveCover())
            liveObject.setLiveTitle(AppConfig.personCenter.getLiveTitle())
            // The live begins on the server (a call live in the anchor's own room), so viewers see the anchor
            // free to call while the waiting screen waits for their invites; its dismiss ends the live.
            liveObject.setRoomId(AppConfig.getLiveId())
            liveObject.setLiveType(1)
            // The loading dialog is dismissed in both callbacks. The waiting screen opens only
            // after the server accepts the status change.
            val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.the_live_is_opening), false)
            LiveApi.updateLiveStatus(liveObject.anchorId, "" + liveObject.roomId, liveObject.liveType, true, object : ResponseCallback<LiveStatus?> {
                override fun onSuccess(dataResponse: LiveStatus?) {
                    DialogUtils.dismissDialog(dialog)
                    AnchorLiveWaitActivity.start(this@MainActivity, liveObject)
                }

                override fun onFailure(message: String?) = DialogUtils.dismissDialog(dialog)
            })
        }
    }

    /**
     * 获取主播认证信息
     */
    private fun checkCertification() {
        FavoriteApi.getCertificationInfo(AppConfig.getUserId(), object : ResponseCallback<CertificationObject> {
            override fun onSuccess(dataResponse: CertificationObject) {
                // The reply can arrive after the activity starts finishing, and then no toast or
                // screen is opened.
                if (isFinishing) {
                    return
                }
                // The returned certification fields overwrite the shared AppConfig.personCenter
                // before the status is acted on.
                AppConfig.personCenter.setLiveCover(dataResponse.getLiveCover())
                AppConfig.personCenter.setAnchorStatus(dataResponse.getStatus())
                AppConfig.personCenter.setRealName(dataResponse.getRealName())
                AppConfig.personCenter.setCallPrice(dataResponse.getCallPrice())
                AppConfig.personCenter.setLiveIntro(dataResponse.getLiveIntro())
                // Status 2 goes live right away. Status 3 also opens AuthenticationActivity with
                // false, while 1 and 4 only show a toast.
                when (dataResponse.getStatus()) {
                    1 -> {
                        ToastUtils.showToast(getString(R.string.certificate))
                    }
                    3 -> {
                        ToastUtils.showToast(getString(R.string.certification_failed))
                        AuthenticationActivity
                                .start(this@MainActivity, false)
                    }
                    4 -> {
                        ToastUtils.showToast(getString(R.string.the_anchor_function_was_banned))
                    }
                    2 -> startLiveStream()
                }
            }

            override fun onFailure(msg: String?) {
                // Any failure of the lookup sends the user to LiveInfoActivity.
                LiveInfoActivity.start(this@MainActivity)
            }
        })
    }


    /**
     * 设置搜索框显隐
     */
    fun setSearchFrameVisible(mode: Int) {
        // Resets cropHead before the request is sent.
        cropHead = false
        FavoriteApi.setSearchVisibility(mode, object : ResponseCallback<Boolean> {
            override fun onSuccess(dataResponse: Boolean) {

                // The local view and the stored flag change only when the server returns true.
                // Mode 1 shows the header and mode 2 hides it. HomeRefreshEvent is posted for any
                // mode the server accepts.
                if (dataResponse) {
                    if (mode == 1) {
                        searchFrame.visibility = View.VISIBLE
                        DeviceUtils2.setSearchVisible(this@MainActivity, true)
                    } else if (mode == 2) {
                        searchFrame.visibility = View.GONE
                        DeviceUtils2.setSearchVisible(this@MainActivity, false)
                    }
                    EventBus.getDefault().post(HomeRefreshEvent())
                }
            }
        })
    }

    private fun showHeadImage() {
        // Also called from onServiceConnected, which can arrive after the activity is destroyed.
        // The guard keeps the image loader off a dead activity.
        if (isDestroyed) {
            return
        }
        // Shows the avatar and header only when both the person center and the saved search flag
        // are present. This method never hides the header.
        if (personCenterObject != null && DeviceUtils2.isSearchVisible(this@MainActivity)) {
            val avatar = personCenterObject!!.getAvatar()
            ImageLoader.load(this@MainActivity, avatar, headImageView)
            searchFrame.visibility = View.VISIBLE
        }

    }

    private fun bindLiveService() {
        try {
            // BIND_AUTO_CREATE starts LiveService if it is not running. The result arrives through
            // serviceConnection.
            bindService(Intent(this@MainActivity,
                    LiveService::class.java),
                    serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 获取个人中心信息
     */
    private fun fetchPersonCenter() {
        // The login type and token are re-read on every call, so a logout or login since the last
        // fetch is respected.
        loginType = DeviceUtils2.getLoginType(MyApp.instance)
        accountToken = AppConfig.getToken()
        userId = AppConfig.getUserId().toString()
        if (loginType == -1 || TextUtils.isEmpty(accountToken)) {
            ToastUtils.showToast(getString(R.string.current_account_not_logged_in))
            return
        }
        FavoriteApi.getPersonCenter(AppConfig.getUserId(), object : ResponseCallback<PersonCenterObject> {
            override fun onSuccess(dataResponse: PersonCenterObject) {

                Logger2.debug("MainActivity", "personCenter onSuccess!")
                personCenterObject = dataResponse
                AppConfig.personCenter = personCenterObject!!
                // String concatenation, not addition: a user id of 42 gives the chat id "421".
                AppConfig.setChatUserId("" + personCenterObject!!.getUserId() + 1 + "")
                // Binding happens on every successful fetch, and fetchPersonCenter runs again from
                // onNewIntent and onActivityResult.
                bindLiveService()
                // fillLoginInfo runs once the SendBird connection is confirmed. A reconnect
                // callback skips it, and an already connected client runs it at once.
                if (!DeviceUtils2.isSendBirdConnected()) {
                    SendBirdConnectionManager.login(dataResponse.getUserId(), object : SendBirdConnectionManager.ConnectionManagementHandler {
                        override fun onConnected(reconnect: Boolean) {
                            Logger2.debug(TAG, "成功登录SendBird")
                            if (!reconnect) {
                                fillLoginInfo()
                            }
                        }
                    })
                } else {
                    fillLoginInfo()
                }

            }

            override fun onFailure(msg: String?) {
                // Resets the shared object but leaves personCenterObject unchanged. Storing login
                // type -1 makes later fetchPersonCenter calls stop at the login check.
                AppConfig.personCenter = PersonCenterObject()
                ToastUtils.showToast(getString(R.string.get_user_center_object_fail))
                DeviceUtils2.setLoginType(this@MainActivity, -1)
            }

            override fun onError(e: Throwable) {
                // Unlike onFailure, a network error keeps the login type, so a later fetch is
                // retried.
                AppConfig.personCenter = PersonCenterObject()
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                e.printStackTrace()
                Logger2.debug("MainActivity", "personCenter onError e = $e")
            }

        })
    }

    private fun fillLoginInfo() {
        val loginData = LoginData()
        // Called only after onSuccess has stored personCenterObject, so the !! holds on that path.
        loginData.setUserId(personCenterObject!!.getUserId())
        loginData.setDeviceToken(DeviceUtils2.getDeviceToken())
        loginData.setDeviceModel(DeviceUtils2.getDeviceModel())
        loginData.setDeviceId(DeviceUtils2.getDeviceId())
        // The upload is skipped unless the device id, model and token are all non-empty.
        if (!TextUtils.isEmpty(loginData.getDeviceId()) && !TextUtils.isEmpty(loginData.getDeviceModel())
                && !TextUtils.isEmpty(loginData.getDeviceToken())) {
            AccountApi.uploadLoginInfo(loginData)
        }
    }


    /**
     * Sticky delivery on the main thread: a DraftVideo posted before this activity registered is
     * still received at registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceiveMainEvent(mainEvent: DraftVideo) {
        val action = mainEvent.getAction()
        when (action) {
            DraftVideo.ACTION_DRAFT -> {
            }
        }
    }

    override fun onLiveMessageReceived(customMessage: UserMessage,
                                       baseChannel: BaseChannel?) {
        // The badge stays visible until the message tab is clicked. The channel is forwarded with
        // false here, while onLiveChannelChanged forwards it with true.
        if (messageTipTextView.visibility == View.GONE) {
            messageTipTextView.visibility = View.VISIBLE
        }
        if (messageFragment != null) {
            messageFragment!!.updateChannel(baseChannel, false)
        }
    }

    override fun onLiveChannelChanged(baseChannel: BaseChannel) {
        Logger2.debug(TAG, "  onChannelChanged  ")
        if (messageFragment != null) {
            messageFragment!!.updateChannel(baseChannel, true)
        }
    }


    companion object {

        /**
         * Log tag shared by the service connection and lifecycle logs.
         */
        private val TAG = "MainActivity"
    }
}
