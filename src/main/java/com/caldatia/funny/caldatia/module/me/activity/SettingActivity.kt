/*
 * Builds the settings screen, where each row opens another screen, shows a message, or logs the
 * user out. Views are looked up lazily, so onCreate must call setContentView before initViews and
 * setListeners first touch them. One onClick routes every row tap by view id. Logout runs a
 * confirm dialog, then a loading dialog, then AccountApi.logout, and clears the stored login state
 * only when the server confirms. The two switches report their state through their own toggle
 * listeners.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.AccessToken
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.login.activity.LoginActivity
import com.caldatia.funny.caldatia.module.login.activity.RegisterActivity
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.widgets.WechatSwitch
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdConnectionManager
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import com.sendbird.android.SendBird

class SettingActivity : BaseActivity(), View.OnClickListener {


    /**
     * Each lazy view is found on first access; reading one before setContentView would give a null
     * for a non-null type and throw.
     */
    private val titleView: TextView by lazy {
        findViewById<TextView>(R.id.tv_title)
    }

    private val contentView: View by lazy {
        findViewById<View>(R.id.view)
    }

    private val imgBack: ImageView by lazy {
        findViewById<ImageView>(R.id.img_back)
    }

    private val securityLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ly_security)
    }

    private val accountText: TextView by lazy {
        findViewById<TextView>(R.id.tv_account)
    }

    private val notificationLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ly_notification)
    }

    /**
     * WechatSwitch reports its state through setOnToggleListener, not through the shared onClick
     * dispatcher.
     */
    private val soundSwitch: WechatSwitch by lazy {
        findViewById<WechatSwitch>(R.id.switch_sound)
    }

    private val shockSwitch: WechatSwitch by lazy {
        findViewById<WechatSwitch>(R.id.switch_shock)
    }

    private val helpLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ly_help)
    }

    private val suggestionLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ly_suggestion)
    }

    private val aboutLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ly_about)
    }

    private val quitLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ly_quit)
    }


    /**
     * The order is required: the layout must exist before initViews and setListeners resolve the
     * lazy views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initViews()
        setListeners()
    }

    /**
     * Running this in onResume rather than onCreate reapplies the transparent status bar every
     * time the screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun initViews() {
        super.initViews()
        titleView.setText(R.string.setting)
        setHeightToStatusBar(contentView)
        // If no account is stored, the text is null and the field shows empty.
        accountText.text = DeviceUtils2.getAccount(this)
    }

    override fun setListeners() {
        super.setListeners()
        imgBack.setOnClickListener(this)
        securityLayout.setOnClickListener(this)
        notificationLayout.setOnClickListener(this)
        helpLayout.setOnClickListener(this)
        suggestionLayout.setOnClickListener(this)
        aboutLayout.setOnClickListener(this)
        quitLayout.setOnClickListener(this)
        soundSwitch.setOnToggleListener(SoundSwitchListener())
        shockSwitch.setOnToggleListener(ShockSwitchListener())
    }

    /**
     * A null view matches no branch, so the tap is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.ly_security -> {
                // The emptiness check on the first read guards the !! on the second read; a null
                // or empty account sends the user to registration instead.
                if (!TextUtils.isEmpty(DeviceUtils2.getAccount(this))) {
                    AccountSecurityActivity.start(this, DeviceUtils2.getAccount(this)!!, "")
                } else {
                    try {
                        // A failure to launch registration is printed and swallowed, leaving the
                        // user on this screen.
                        RegisterActivity.launch(this, false, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            R.id.ly_notification -> {
                // 通知管理
                ToastUtils.showToast("ly_notification")
            }
            R.id.ly_help -> {
                startActivity(Intent(this, HelpActivity::class.java))
            }
            R.id.ly_suggestion -> {
                // 意见反馈
                ToastUtils.showToast("ly_suggestion")
            }
            R.id.ly_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.ly_quit -> {
                // 退出当前账号
                DialogUtils.showConfirmDialog(this,
                        getString(R.string.prompt),
                        getString(R.string.log_out_of_the_current_account),
                        "",
                        "", { _, isCancel: Boolean ->
                    if (!isCancel) {
                        // Both callbacks dismiss this dialog, so it closes whether logout
                        // succeeds, is refused or fails.
                        val loading = DialogUtils.createLoadingDialog(this@SettingActivity, getString(R.string.logout_ing), false)
                        AccountApi.logout(object : ResponseCallback<Boolean> {
                            override fun onSuccess(loggedOut: Boolean) {
                                DialogUtils.dismissDialog(loading)
                                // A false result leaves every stored login value untouched and
                                // only shows the failure message.
                                if (loggedOut == true) {
                                    AppConfig.personCenter = PersonCenterObject()
                                    // The user id is read before clearLoginInfo and written back
                                    // afterwards, so it survives logout while the rest of the
                                    // login info is wiped.
                                    val userId = DeviceUtils2.getUserId(this@SettingActivity)
                                    DeviceUtils2.clearLoginInfo(this@SettingActivity)
                                    DeviceUtils2.setUserId(this@SettingActivity, userId)
                                    AppConfig.personCenter = PersonCenterObject()
                                    // Setting the login state to -1 and emptying the token,
                                    // session and account ids leaves AppConfig holding no
                                    // credentials.
                                    AppConfig.setLoginState(-1)
                                    AppConfig.setToken("")
                                    AppConfig.setSessionId("")
                                    AppConfig.setAccountId("")

                                    // The login screen is started before the Facebook and SendBird
                                    // sign-outs, and finish comes last to remove this screen from
                                    // the back stack.
                                    LoginActivity.start(this@SettingActivity, null)

                                    // Facebook is signed out only when its access token is still
                                    // active.
                                    if (AccessToken.isCurrentAccessTokenActive()) {
                                        com.facebook.login.LoginManager.getInstance().logOut()
                                    }
                                    // The disconnect handler is empty, so the code does not wait
                                    // for disconnection to complete.
                                    SendBirdConnectionManager.disconnect(SendBird.DisconnectHandler { })
                                    finish()
                                } else {
                                    ToastUtils.showToast(getString(R.string.logout_fail))
                                }
                            }

                            // On a network or service error, nothing is cleared and the user stays
                            // logged in.
                            override fun onError(e: Throwable) {
                                DialogUtils.dismissDialog(loading)
                                ToastUtils.showToast(getString(R.string.network_or_service_error))
                            }
                        })
                    }
                })
            }
        }
    }

    /**
     * As a nested class rather than an inner class, it holds no reference to the activity; isRight
     * true shows "开" and false shows "关".
     */
    class SoundSwitchListener : WechatSwitch.OnToggleListener {
        override fun onClick(isRight: Boolean) {
            if (isRight) {
                ToastUtils.showToast("开")
            } else {
                ToastUtils.showToast("关")
            }
        }
    }

    /**
     * Shows the same two messages as SoundSwitchListener, with no state stored for the shock
     * switch.
     */
    class ShockSwitchListener : WechatSwitch.OnToggleListener {
        override fun onClick(isRight: Boolean) {
            if (isRight) {
                ToastUtils.showToast("开")
            } else {
                ToastUtils.showToast("关")
            }
        }
    }
}
