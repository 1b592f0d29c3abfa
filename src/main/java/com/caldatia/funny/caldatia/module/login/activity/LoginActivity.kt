/*
 * Runs a sign-in screen that offers a phone-and-password login, several third-party logins and a
 * device-based fast login. The country comes from DeviceUtils2, or from the country picker. It
 * drives the area code shown on screen and which login tiles AccountApi.fetchLoginTypes returns.
 * Each third-party path fills the shared fields (userAccount, nickName, avatarUrl, bindCode) and
 * then calls login(), which sends all of them in one AccountApi.login request. SDK flows that
 * return through another activity come back via onActivityResult, which forwards to Facebook and
 * Twitter and handles LINE and the country picker itself. On success, login() and fastLogin() both
 * store the session in DeviceUtils2 and AppConfig, save a LoginAccount row, open MainActivity and
 * finish.
 */
package com.caldatia.funny.caldatia.module.login.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.Profile
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.login.adapter.LoginTypeAdapter
import com.caldatia.funny.caldatia.module.login.bean.LoginType
import com.caldatia.funny.caldatia.module.login.bean.CountryObject
import com.caldatia.funny.caldatia.module.login.bean.LoginData
import com.caldatia.funny.caldatia.module.login.bean.LoginResponse
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.main.activity.MainActivity
import com.caldatia.funny.caldatia.module.main.activity.SplashActivity
import com.caldatia.funny.caldatia.module.sqlites.GreenDaoHelper
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccount
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccountDao
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.LoginUtils.facebook.FacebookLoginHelper
import com.caldatia.funny.caldatia.utils.LoginUtils.facebook.FacebookLoginCallback
import com.caldatia.funny.caldatia.utils.LoginUtils.line.LineLoginHelper
import com.caldatia.funny.caldatia.utils.LoginUtils.SnapChatUtils.SnapChatLoginUtils
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.DeviceUtils
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.auth.LineLoginApi
import com.tendcloud.tenddata.TCAgent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterLoginButton
import com.twitter.sdk.android.core.models.User
import java.lang.ref.SoftReference
import java.util.ArrayList

/**
 * 登录
 */
class LoginActivity : BaseActivity() {

    /** 国家信息 */
    private var countryObject: CountryObject? = null
    /**
     * Only the login button and fastLogin assign it; every other login path sends whatever value
     * it holds at that moment.
     */
    private var phone: String? = null
    /** 第三方账号 */
    private lateinit var userAccount: String
    /**
     * Set only by the login button, so it stays null for third-party logins unless that button was
     * pressed earlier.
     */
    private var password: String? = null
    /**
     * Reset to "" at the start of every login() call, before the request is built.
     */
    private lateinit var code: String
    /** 手机唯一标示 */
    private lateinit var mac: String
    /**
     * loginType, loginMode, registerType and smsType are never reassigned here, so
     * AccountApi.login always receives 1, 0, 1 and 1 for them.
     */
    private var loginType: Int = 1
    private var loginMode: Int = 0
    /**
     * Facebook and Snapchat success set this to 1, which is also its starting value.
     */
    private var loginSource: Int = 1
    private var registerType: Int = 1
    private var smsType: Int = 1
    /** 国家ID */
    private var countryId = 2
    /** 昵称 */
    private var nickName = ""
    /** 头像 */
    private var avatarUrl = ""

    /**
     * Only the Snapchat path assigns it, and always to 1, which is also its starting value.
     */
    private var loginTypeValue = 1

    /**
     * -1 marks a phone-and-password request; LINE, Facebook, Twitter and Snapchat set it to 1
     * before calling login(), and a successful login() puts it back to -1.
     */
    private var bindCode = -1

    /**
     * Holds DeviceUtils2.getLoginType only for a fast login and goes back to -1 once that login
     * succeeds.
     */
    private var loginTypeCode = -1

    /** 登录方式列表 */
    private lateinit var loginTypeList: MutableList<LoginType>

    private var dialog: Dialog? = null

    /**
     * 适配器
     */
    private lateinit var loginTypeAdapter: LoginTypeAdapter

    /**
     * Assigned in onCreate inside a try block; initViews and both success handlers then use it
     * directly.
     */
    lateinit var loginAccountDao: LoginAccountDao

    /** Facebook 登录回调 */
    private var callbackManager: CallbackManager? = null

    /** Facebook 登录工具类 */
    private lateinit var faceBookLoginUtils: FacebookLoginHelper

    /** Snapchat 登录工具类 */
    private var snapChatLoginUtils: SnapChatLoginUtils? = null

    /**
     * Looked up in initViews, which must run before setListeners and updateCountryViews touch
     * these views.
     */
    private lateinit var linearCountry: LinearLayout
    private lateinit var textCountryName: TextView
    private lateinit var textAreaCode: TextView
    private lateinit var textLogin: TextView
    private lateinit var textForget: TextView
    private lateinit var textRegister: TextView
    private lateinit var editPhone: EditText
    private lateinit var editPassword: EditText
    private lateinit var line1: View
    private lateinit var line2: View
    private lateinit var recyclerViewLogin: RecyclerView
    /**
     * Nullable so that the Twitter tile and onActivityResult can both skip their work when the
     * layout has no such button.
     */
    private var twitterButton: TwitterLoginButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The DAO must exist before initViews, which queries it for the last saved account.
        try {
            loginAccountDao = GreenDaoHelper.getDaoSession().loginAccountDao
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The country is resolved before initViews because updateCountryViews, called from there,
        // reads it; when no country is found, countryId keeps its current value.
        countryObject = DeviceUtils2.getCountry(this)
        countryId = countryObject?.countryId ?: countryId

        //需要时提示未登录
        if (intent.getBooleanExtra("toast", false)) {
            // start() sets this extra when it launches from a plain context; the country-picker
            // branch clears it before recreate(), so the message is not shown a second time.
            ToastUtils.showToast(getString(R.string.you_are_not_logged_in_please_login_first))
        }
        initViews()

        setListeners()

        // Tiles are requested last, after the RecyclerView has been looked up, because the
        // response handler fills it.
        loadLoginTypes()
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded before the RESULT_OK check, so the Facebook and Twitter SDKs also see
        // cancelled and failed results.
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }

        if (twitterButton != null) {
            twitterButton!!.onActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)

        // Only LINE and country-picker results that carry RESULT_OK reach the branches below.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // 1002 is the request code the LINE tile passes to LineLoginHelper.login.
        if (requestCode == 1002) {
            val result = LineLoginApi.getLoginResultFromIntent(data)

            when (result.responseCode) {
                LineApiResponseCode.SUCCESS -> {
                    if (result.isSuccess&&result.lineProfile!=null){
                        // The LINE user id becomes userAccount, and bindCode 1 marks the request
                        // as third-party before login() sends it.
                        userAccount = result.lineProfile!!.userId
                        nickName = result.lineProfile!!.displayName
                        avatarUrl = result.lineProfile!!.pictureUrl.toString()
                        bindCode = 1
                        login()
                    }
                }
                LineApiResponseCode.CANCEL -> ToastUtils.showToast(getString(R.string.login_cancel))
                else -> {
                    Logger2.log("ERROR", "Login FAILED!")
                    Logger2.log("ERROR", result.errorData.toString())
                    ToastUtils.showToast(getString(R.string.login_fail))
                }
            }
            // LINE Login Callback
        } else if (requestCode == SelectorCountryActivity.requestCode) { //国家选择
            if (data == null) return
            // The picker returns a whole CountryObject under the "countryId" key; login() and
            // fastLogin() later refresh the countryId field from it.
            countryObject = data.getParcelableExtra<CountryObject>("countryId")
            // After a language change, recreate() rebuilds the screen so its strings reload, and
            // onCreate reads the country again from DeviceUtils2.
            if (DeviceUtils2.isLanguageChanged(this)) {
                intent.putExtra("toast", false)
                recreate()
            } else {
                updateCountryViews()
                loadLoginTypes() // the tiles of the chosen country
            }
        }
    }

    /**
     * Both the down and up events of the back key are consumed, but onBackPressed runs only on
     * ACTION_UP, so one press closes the screen once.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // A caller that used start() with an activity receives RESULT_CANCELED under request code
        // 1002 when the user backs out.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // faceBookLoginUtils is lateinit and is assigned only after the Facebook tile is tapped;
        // reading it earlier throws, and the catch absorbs that.
        try {
            faceBookLoginUtils.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 初始化控件
     */
    override fun initViews() {
        linearCountry = findViewById<LinearLayout>(R.id.ll_country)
        textCountryName = findViewById<TextView>(R.id.country_name)
        editPhone = findViewById<EditText>(R.id.phone)
        editPassword = findViewById<EditText>(R.id.edit_password)
        textAreaCode = findViewById<TextView>(R.id.area_code)
        textLogin = findViewById<TextView>(R.id.login)
        textForget = findViewById<TextView>(R.id.forget)
        textRegister = findViewById<TextView>(R.id.register)
        line1 = findViewById<View>(R.id.line1)
        line2 = findViewById<View>(R.id.line2)
        recyclerViewLogin = findViewById<RecyclerView>(R.id.recyclerView)
        twitterButton = findViewById<TwitterLoginButton>(R.id.twitter_button)

        // If row ids run from 1 without gaps, the row count equals the highest id: for example, 3
        // saved rows select id 3. When no row matches, unique() returns null and the phone field
        // stays empty.
        val index = loginAccountDao.queryBuilder().count()
        Logger2.log(TAG, "当前下标为 = $index")

        val lastAccount = loginAccountDao.queryBuilder().where(LoginAccountDao.Properties.Id.eq(index)).unique()
        if (lastAccount != null)
            editPhone.setText(lastAccount.account)

        // Shows the country name and its "+code" when onCreate found a country.
        updateCountryViews()

    }

    /**
     * 快速登录
     */
    private fun fastLogin() {
        // The loading dialog cannot be cancelled, and every callback path below dismisses it.
        val waitingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loging), false)
        waitingDialog.show()

        // A fast login carries no phone and no third-party account, and these blanks are what the
        // LoginData below stores.
        phone = ""
        userAccount = ""
        loginTypeCode = DeviceUtils2.getLoginType(this)
        // countryObject is non-null here, because the Fast login tile exists only after
        // loadLoginTypes has passed its null check.
        countryId = countryObject!!.countryId
        mac = DeviceUtils.getMacAddress()

        AccountApi.fastLogin(loginTypeCode, mac, AppConfig.channel(), countryId, object : ResponseCallback<LoginResponse> {
            override fun onSuccess(dataResponse: LoginResponse) {
                DialogUtils.dismissDialog(waitingDialog)
                ToastUtils.showToast(getString(R.string.login_success))

                // LoginData is built by hand from the response's userId, token, userSig and
                // userType, plus the blank phone and account.
                val loginData = LoginData()
                loginData.accountToken = phone
                loginData.userAccount = userAccount
                loginData.userId = dataResponse.userId
                loginData.token = dataResponse.token
                loginData.userSig = dataResponse.userSig
                loginData.userType = dataResponse.userType

                // Only this path passes true as the extra argument; login() calls saveLogin
                // without it.
                DeviceUtils2.saveLoginData(loginData, countryObject!!, true)

                // 保存关键数据
                AppConfig.setLoginKey("")
                // The login key above is stored as "", whereas login() stores the server's key;
                // token and userSig must be present in the response, because !! throws otherwise.
                AppConfig.setUserId(dataResponse.userId)
                AppConfig.setToken(dataResponse.token!!)
                AppConfig.setUserSig(dataResponse.userSig!!)

                loginTypeCode = -1

                // 插入数据库
                val loginAccount = LoginAccount(null, null, null, null, dataResponse.userSig, dataResponse.userId, dataResponse.token, null, null, null, null, null, null)
                // The row keeps only userSig, userId and token, so if initViews later picks this
                // row, its null account leaves the phone field empty.
                val result = loginAccountDao.saveLogin(loginAccount)
                Logger2.log(TAG, "插入数据返回的结果 = $result")

                // MainActivity starts and this screen finishes, so pressing back does not return
                // to login.
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                finish()
            }

            override fun onFailure(error: String?) {
                DialogUtils.dismissDialog(waitingDialog)
                showError(error)
            }

            override fun onError(throwable: Throwable) {
                // Unlike onFailure, a network error only shows a toast and never opens the error
                // dialog.
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                Logger2.log(TAG, "登录出错！" + throwable.message)
                DialogUtils.dismissDialog(waitingDialog)
            }
        })
    }

    /**
     * 设置Facebook登录回调监听
     */
    private fun setupFacebook() {
        // 初始化Facebook回调
        callbackManager = CallbackManager.Factory.create()
        // 初始化Facebook登录工具类
        faceBookLoginUtils = FacebookLoginHelper(callbackManager!!)
        // login() runs only from onProfileLoaded and sends whatever userAccount and bindCode hold
        // at that moment, which onLoginSuccess sets; a null profile still triggers login() with
        // the previous nickName.
        faceBookLoginUtils.setLoginCallback(object : FacebookLoginCallback {
            override fun onProfileLoaded(profile: Profile?) {
                if (profile != null)
                    nickName = profile.name
                login()
            }

            override fun onLoginSuccess(loginResult: LoginResult) {
                if (dialog != null) {
                    DialogUtils.dismissDialog(dialog!!)
                }
                loginSource = 1
                // The Facebook user id taken from the access token is the account sent to the
                // server.
                userAccount = loginResult.accessToken.userId
                bindCode = 1
                ToastUtils.showToast(getString(R.string.login_success))
            }

            override fun onLoginCancel() {
                ToastUtils.showToast(getString(R.string.login_cancel))
            }

            override fun onLoginError(exception: FacebookException?) {
                ToastUtils.showToast(getString(R.string.login_fail))
            }
        })
    }

    /**
     *  加载登录方式
     */
    private fun loadLoginTypes() {
        // Without a country, no request is made, so the tile list stays unset and setupLoginList
        // is never reached.
        if (countryObject == null) return

        AccountApi.fetchLoginTypes(countryObject!!.countryId, object : ResponseCallback<List<LoginType>> {
            override fun onSuccess(dataResponse: List<LoginType>) {
                // A fresh list is built on each load, so reloading after a country change does not
                // stack tiles; the local Fast login tile (type 6) always comes first, followed by
                // the server's types in their original order.
                loginTypeList = ArrayList()
                loginTypeList.add(LoginType().apply {
                    name = "Fast login"
                    type = 6
                })
                loginTypeList.addAll(dataResponse)

                setupLoginList()
            }

            // A country without sign-in ways (code 1001) still gets Fast login.
            override fun onEmpty() = onSuccess(emptyList())
        })
    }

    private fun setupLoginList() {
        // The span count equals the tile count, so all tiles sit in one row: for example, two
        // server types plus Fast login gives 3 columns. Fast login is always added, so the span is
        // never below 1.
        recyclerViewLogin.layoutManager = GridLayoutManager(this, loginTypeList.size)
        // Each load creates a new adapter, which replaces the old adapter and its click listener.
        loginTypeAdapter = LoginTypeAdapter(loginTypeList)
        recyclerViewLogin.adapter = loginTypeAdapter
        // Clicks dispatch on the tile's numeric type, not on its position, so the server's order
        // does not matter; a type without a branch does nothing.
        loginTypeAdapter.setOnItemClickListener { position ->
            when (loginTypeList[position].type) {
                1//Facebook登录
                -> {
                    // The Facebook objects are rebuilt on every tap, and the new callbackManager
                    // is the one onActivityResult forwards to.
                    setupFacebook()
                    TCAgent.onEvent(this@LoginActivity, "登录主页_facebook登录点击")
                    // With an active token, the helper's loginWithCurrentToken path is used
                    // instead of starting a login from this activity.
                    if (AccessToken.isCurrentAccessTokenActive()) {
                        faceBookLoginUtils.loginWithCurrentToken()
                    } else {
                        faceBookLoginUtils.login(this@LoginActivity)
                    }
                }
                2//Twitter登录
                -> {
                    // 初始化Twitter
                    if (twitterButton == null) return@setOnItemClickListener
                    // The callback is attached before performClick starts the button's own flow,
                    // whose result arrives through onActivityResult.
                    setupTwitter()
                    twitterButton!!.performClick()
                    TCAgent.onEvent(this@LoginActivity, "登录主页_twitter登录点击")
                }
                3//LINE登录
                -> {
                    // Request code 1002 here matches the LINE branch in onActivityResult.
                    LineLoginHelper.login(this@LoginActivity, 1002)
                    TCAgent.onEvent(this@LoginActivity, "登录主页_Line登录点击")
                }
                4//Kakao登录
                -> {
                    TCAgent.onEvent(this@LoginActivity, "登录主页_kakao登录点击")
                }
                5//Snapchat登录
                -> {
                    TCAgent.onEvent(this@LoginActivity, "登录主页_Snapchat登录点击")
                    // The helper is created once and then reused on later taps.
                    if (snapChatLoginUtils == null) {
                        snapChatLoginUtils = SnapChatLoginUtils(this@LoginActivity)
                    }

                    //已登录时先登出
                    if (snapChatLoginUtils!!.isUserLoggedIn()) {
                        snapChatLoginUtils!!.logout()
                    }

                    // The listener is replaced on every tap, so only the latest one receives
                    // results.
                    snapChatLoginUtils!!.setLoginListener(object : SnapChatLoginUtils.SnapChatLoginListener {
                        override fun onLogout() {
                            Logger2.log(SplashActivity.TAG, "登出成功!")
                        }

                        override fun onLoginFailed() {
                            ToastUtils.showToast(getString(R.string.login_fail))
                        }

                        override fun onLoginSucceeded(externalId: String, nickName: String, userHeadUrl: String) {
                            ToastUtils.showToast(getString(R.string.login_success))
                            loginSource = 1
                            userAccount = externalId
                            // The nickName parameter shadows the field, so the field must be
                            // qualified with this@LoginActivity.
                            this@LoginActivity.nickName = nickName
                            avatarUrl = userHeadUrl
                            loginTypeValue = 1
                            bindCode = 1
                            login()
                        }
                    })
                    snapChatLoginUtils!!.login()
                }
                6//快速登录
                -> {
                    fastLogin()
                }
            }
        }
    }


    /**
     * 设置Twitter登录回调监听
     */
    private fun setupTwitter() {
        // Login runs in two steps: the session callback only confirms the Twitter sign-in, then
        // verifyCredentials fetches the user whose id, name and image URL feed login().
        twitterButton!!.setCallback(object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                val twitterApiClient = TwitterCore.getInstance().apiClient
                twitterApiClient.accountService.verifyCredentials(false, false, false).enqueue(object : Callback<User>() {
                    override fun success(result: Result<User>?) {
                        // A null result ends the flow with no login() call and no message.
                        if (result == null) return
                        Logger2.log(TAG, " twitter user.name=" + result.data.name + ",user.headUrl=" + result.data.profileImageUrl)
                        // Concatenating with "" turns the numeric Twitter id into the String that
                        // userAccount needs.
                        userAccount = "" + result.data.id
                        nickName = result.data.name//昵称
                        avatarUrl = result.data.profileImageUrl//头像
                        bindCode = 1
                        login()
                    }

                    override fun failure(exception: TwitterException?) {
                        Logger2.log(TAG, exception.toString())
                        ToastUtils.showToast(getString(R.string.get_twitter_user_info_fail))
                    }
                })

                // This toast appears as soon as the user request is queued, before the profile
                // arrives or login() runs.
                ToastUtils.showToast(getString(R.string.login_success))
            }

            override fun failure(exception: TwitterException?) {
                Logger2.log(TAG, exception.toString())

                ToastUtils.showToast(getString(R.string.login_fail))
            }
        })
    }

    override fun setListeners() {
        //选择国家
        linearCountry.setOnClickListener {
            // The picker answers through onActivityResult under
            // SelectorCountryActivity.requestCode.
            SelectorCountryActivity.start(this@LoginActivity)
            TCAgent.onEvent(this@LoginActivity, "登录主页_国家按钮点击")
        }
        //注册
        textRegister.setOnClickListener { RegisterActivity.launch(this@LoginActivity, false) }
        //忘记密码
        textForget.setOnClickListener { RegisterActivity.launch(this@LoginActivity, true) }

        // Focus toggles which underline view is selected; only gaining focus changes the state, so
        // losing focus leaves it as it was.
        editPhone.setOnFocusChangeListener({ view, hasFocus ->
            if (hasFocus) {
                line1.isSelected = true
                line2.isSelected = false
            }
        })
        editPassword.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                line1.isSelected = false
                line2.isSelected = true
            }
        }
        textLogin.setOnClickListener {
            // Both fields are trimmed, and if either one is empty nothing happens and no message
            // is shown.
            phone = editPhone.text.toString().trim()
            password = editPassword.text.toString().trim()
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                // Clearing userAccount and bindCode drops any values a previous third-party
                // attempt left behind, so the request goes out as a plain phone login.
                userAccount = ""
                bindCode = -1
                login()
                TCAgent.onEvent(this@LoginActivity, "登录主页_登录login按钮点击")
            }
        }
    }

    /**
     * Every login path except fast login ends here, sending all the shared fields together in one
     * AccountApi.login call.
     */
    private fun login() {
        // Without a country, nothing is sent and no dialog is shown.
        if (countryObject == null) return

        countryId = countryObject!!.countryId

        code = ""

        mac = DeviceUtils.getMacAddress()
        val loginDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loging), false)
        loginDialog.show()
        // The area code is sent without its plus sign, so "+44" becomes "44"; updateCountryViews
        // adds the sign only for display.
        AccountApi.login(phone, countryObject!!.areaCode.replace("+", ""), userAccount, password, code, mac, loginType, loginMode, registerType, smsType, loginSource, countryId, nickName, avatarUrl, loginTypeValue, bindCode, object : ResponseCallback<LoginData> {
            override fun onForbidden() {
                DialogUtils.dismissDialog(loginDialog)
                ToastUtils.showToast(getString(R.string.access_restriction))
            }

            override fun hideLoading() {
                DialogUtils.dismissDialog(loginDialog)
            }

            override fun onSuccess(dataResponse: LoginData) {
                ToastUtils.showToast(getString(R.string.login_success))

                // The account the client sent is written into the response before it is saved, so
                // the stored row holds the third-party id, or "" for a password login.
                dataResponse.userAccount = userAccount
                // 保存用户数据
                DeviceUtils2.saveLoginData(dataResponse, countryObject!!)
                // 保存关键数据
                AppConfig.setLoginKey(dataResponse.loginKey)
                AppConfig.setUserId(dataResponse.userId)
                AppConfig.setToken(dataResponse.token!!)
                AppConfig.setUserSig(dataResponse.userSig!!)

                // Reset so that a later password login does not carry the third-party flag.
                bindCode = -1

                // 插入数据库
                val loginAccount = LoginAccount(null, dataResponse.userAccount, dataResponse.accountToken, dataResponse.nickName, dataResponse.userSig, dataResponse.userId, dataResponse.token, dataResponse.avatar, dataResponse.sex, dataResponse.signature, null, null, null)
                // saveLogin stores the profile fields from the response, and its return value is
                // only logged.
                val result = loginAccountDao.saveLogin(loginAccount)
                Logger2.log(TAG, "插入数据返回的结果 = $result")

                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                finish()
            }

            // onFailure does not dismiss loginDialog itself; only hideLoading, onForbidden and
            // onError call dismissDialog.
            override fun onFailure(error: String?) {
                showError(error)
            }

            override fun onError(throwable: Throwable) {
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                Logger2.log(TAG, "登录出错！" + throwable.message)
                DialogUtils.dismissDialog(loginDialog)
            }

        })
    }

    private fun showError(error: String?) {
        // The error text is expected to be an integer code. Null or non-numeric text, such as
        // "timeout", throws in parseInt, and the message falls back to the account-or-password
        // one; the same happens for any exception from ErrorMessageUtils.
        val errorTip = getString(R.string.account_or_password_error)
        var errorString = errorTip
        try {
            errorString = ErrorMessageUtils.getErrorMessage(Integer.parseInt(error!!), this)
        } catch (e: Exception) {
            e.printStackTrace()
            errorString = errorTip
        }

        // The dialog's button listener is empty, so pressing it only closes the dialog.
        DialogUtils.showDialog(this, getString(R.string.prompt), errorString, getString(R.string.i_known)) { _, _ -> }
    }

    /**
     * 更新国家视图
     */
    private fun updateCountryViews() {
        // Nothing changes when no country is known; the area code is shown with a "+" prefix, so
        // "44" is displayed as "+44".
        if (countryObject != null) {
            textCountryName.text = countryObject!!.countryName
            textAreaCode.text = "+" + countryObject!!.areaCode
        }
    }

    companion object {

        private val TAG = "LoginActivity"

        /**
         * With an activity, the screen opens for a result under request code 1002; otherwise
         * context must be non-null, and NEW_TASK is added because that context may not be an
         * activity.
         */
        fun start(activity: FragmentActivity?, context: Context?) {
            if (activity != null) {
                // The SoftReference is read right after it is created, while the activity
                // parameter still holds the activity strongly.
                val activityRef = SoftReference<Activity>(activity)
                val intent = Intent(activityRef.get(), LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activityRef.get()!!.startActivityForResult(intent, 1002)
            } else {
                val intent = Intent(context!!, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Only this path asks onCreate to show the "not logged in" toast.
                intent.putExtra("toast", true)
                context.startActivity(intent)
            }
        }
    }
}
