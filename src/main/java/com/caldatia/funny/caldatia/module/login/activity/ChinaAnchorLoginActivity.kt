/*
 * Lets a phone account either log in or reset its password and then log in. Tapping the forget
 * text swaps between the login panel and the password-edit panel and flips forgetMode, which tells
 * the shared button which path to take. On a successful reset, the new password is copied into
 * password and login() is called, so both paths end in login(). On success, login() stores the
 * returned user in DeviceUtils2, AppConfig and the local account table, opens MainActivity and
 * finishes. initViews fetches the account DAO and uses it to prefill the phone field; onCreate
 * fetches it again afterwards.
 */
package com.caldatia.funny.caldatia.module.login.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.login.bean.CountryObject
import com.caldatia.funny.caldatia.module.login.bean.LoginData
import com.caldatia.funny.caldatia.module.main.activity.MainActivity
import com.caldatia.funny.caldatia.module.sqlites.GreenDaoHelper
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccount
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccountDao
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DeviceUtils
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.Logger
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R

/**
 * 重置密码、登录页面
 */
class ChinaAnchorLoginActivity : BaseActivity()
{
    /**
     * Read and trimmed from the phone field on every button click, in both modes, and sent by both
     * the reset and the login request.
     */
    private var phone: String? = null
    private var password: String? = null
    private lateinit var userAccount: String
    private lateinit var mac: String
    private var loginType = 1
    private var loginMode = 0
    private var registerType = 1
    private var smsType = 1
    private var loginSource = -1
    private var countryId = 2
    private var nickname = ""
    private var avatar = ""
    private var loginTypeValue = 1

    /**
     * These three are filled only in forget mode, and the reset request sends all three.
     */
    private var oldPassword = ""
    private var newPassword = ""
    private var confirmPassword = ""

    private var forgetMode = false //是否在忘记密码模式下
    /**
     * Assigned inside initViews and again in onCreate. A failure in either place is only printed.
     */
    lateinit var loginAccountDao: LoginAccountDao

    private lateinit var linearLogin: LinearLayout
    private lateinit var loginText: TextView
    private lateinit var forgetText: TextView
    private lateinit var phoneEdit: EditText
    private lateinit var passwordEdit: EditText

    private lateinit var linearEditPassword: LinearLayout
    private lateinit var oldPasswordEdit: EditText
    private lateinit var newPasswordEdit: EditText
    private lateinit var confirmPasswordEdit: EditText

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_china_anchor_login)
        initViews()
        setListeners()

        // initViews has already assigned the DAO at this point, so this second fetch just replaces
        // it.
        try {
            loginAccountDao = GreenDaoHelper.getDaoSession().loginAccountDao
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onResume()
    {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun initViews()
    {
        linearLogin = findViewById(R.id.linear_login)
        phoneEdit = findViewById(R.id.phone)
        passwordEdit = findViewById(R.id.edit_password)
        loginText = findViewById(R.id.login)
        forgetText = findViewById(R.id.forget)

        linearEditPassword = findViewById(R.id.linear_edit_password)
        oldPasswordEdit = findViewById(R.id.edit_old_password)
        newPasswordEdit = findViewById(R.id.edit_new_password)
        confirmPasswordEdit = findViewById(R.id.edit_confirm_password)

        // The DAO is fetched here because onCreate calls initViews before its own fetch, and the
        // query below needs it.
        try {
            loginAccountDao = GreenDaoHelper.getDaoSession().loginAccountDao
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        //查询手机账号信息，默认获取下标为最后一位账号信息
        val index = loginAccountDao.queryBuilder().count()
        Logger.log("TAG", "当前下标为 = $index")
        // Looks up the row whose Id equals the row count. For example, three saved rows with Ids
        // 1, 2 and 3 give a count of 3, so row 3's account is prefilled. If no row has that Id,
        // the result is null and the field stays empty.
        val phoneObject = loginAccountDao.queryBuilder().where(LoginAccountDao.Properties.Id.eq(index)).unique()
        if (phoneObject != null) {
            phoneEdit.setText(phoneObject.account)
        }
    }

    override fun setListeners()
    {
        //忘记密码的点击事件
        forgetText.setOnClickListener {
            //切换显示内容
            if (linearLogin.visibility == View.VISIBLE) {
                // Shows the edit panel and relabels the two controls, so the forget text now
                // switches back to login and the main button submits the reset.
                forgetMode = true
                linearLogin.visibility = View.GONE
                linearEditPassword.visibility = View.VISIBLE
                forgetText.text = getString(R.string.login)
                loginText.text = getString(R.string.confirm)

            } else {
                // Restores the login panel and the original labels, so the next button tap logs
                // in.
                forgetMode = false
                linearLogin.visibility = View.VISIBLE
                linearEditPassword.visibility = View.GONE
                forgetText.text = getString(R.string.forget_password)
                loginText.text = getString(R.string.login)
            }
        }

        loginText.setOnClickListener {
            if (forgetMode) {//忘记密码后，重新编辑
                // All four values are read again on each click, so edits made after a failed
                // attempt are picked up.
                phone = phoneEdit.text.toString().trim()
                oldPassword = oldPasswordEdit.text.toString().trim()
                newPassword = newPasswordEdit.text.toString().trim()
                confirmPassword = confirmPasswordEdit.text.toString().trim()

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(getString(R.string.please_input_the_correct_phone_number))
                    return@setOnClickListener
                }

                // The trimmed new password needs at least 8 characters. A 7-character entry shows
                // a dialog and sends nothing. The old password is not checked here.
                if (newPassword.length < 8) {
                    val prompt = getString(R.string.password_too_short_please_input_again)
                    val confirm = getString(R.string.confirm)
                    DialogUtils.showDialog(this, "", prompt, confirm) { _, _ -> }
                    return@setOnClickListener
                }
                // The comparison is exact and case-sensitive, and it runs after trimming, so
                // trailing spaces do not matter.
                if (newPassword != confirmPassword) {
                    val prompt = getString(R.string.password_not_fit)
                    val confirm = getString(R.string.confirm)
                    DialogUtils.showDialog(this, "", prompt, confirm) { _, _ -> }
                    return@setOnClickListener
                }
                resetPassword()
            } else {//点击登录
                phone = phoneEdit.text.toString().trim()
                password = passwordEdit.text.toString().trim()
                // If either field is empty the click returns silently, with no toast and no
                // request.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    return@setOnClickListener
                }
                login()

                // The event is tracked as soon as the request is started, before any result comes
                // back.
                val eventMap = mapOf("login_model" to "phone")
                trackEvent(this@ChinaAnchorLoginActivity, "登录主页_登录login按钮点击", eventMap)
            }
        }
    }

    private fun resetPassword()
    {
        // This loading dialog is closed only through hideLoading in the callback below.
        val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.editting), false)
        dialog.show()
        // phone was assigned by the click handler just before this call. The area code is fixed at
        // 86.
        AccountApi.resetPassword(phone!!, "86", newPassword, confirmPassword, oldPassword, object : ResponseCallback<String> {
            override fun hideLoading() = DialogUtils.dismissDialog(dialog)
            override fun onSuccess(s: String)
            {
                // Making the new password the login password lets login() sign in with it right
                // away.
                password = newPassword
                login()
            }
        })
    }

    private fun login()
    {
        // Each call resets userAccount to empty, sets countryId to 1 and reads the MAC address
        // again.
        userAccount = ""
        countryId = 1
        mac = DeviceUtils.getMacAddress()

        val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.loging), false)
        dialog.show()
        AccountApi.login(phone, "86", userAccount, password, "", mac, loginType, loginMode, registerType, smsType, loginSource, countryId, nickname, avatar, loginTypeValue, -1, object : ResponseCallback<LoginData> {
            override fun onSuccess(user: LoginData) {
                ToastUtils.showToast(getString(R.string.login_success))

                // The typed phone is copied onto the response because the account row saved below
                // takes its phone from user.phone.
                user.phone = phone
                /*添加国家信息*/
                val countryObject = CountryObject()
                // The country record is fixed to values that match the 86 area code and countryId
                // 1 used in the request.
                countryObject.setLanguage("zh_CN")
                countryObject.setAreaCode("86")
                countryObject.setSort(1)
                countryObject.setCountryId(1)
                countryObject.setCountryName("China")
                countryObject.setCurrencyCode("RMB")
                countryObject.setCurrencySymbol("￥")
                DeviceUtils2.saveLoginData(user, countryObject)
                // The session data goes into AppConfig. nickName and avatar are asserted non-null
                // here.
                AppConfig.setToken(user.token)
                AppConfig.setUserId(user.userId)
                AppConfig.setNickname(user.nickName!!)
                AppConfig.setAvatar(user.avatar!!)
                //缓存账号到数据库
                val insertResult = loginAccountDao.saveLogin(LoginAccount(null, user.phone, null, user.nickName, null, user.userId, null, user.avatar, user.sex, null, null, null, null))
                Logger.log("TAG", "插入数据返回的结果 = $insertResult")
                // Finishing this screen after starting MainActivity keeps it out of the back
                // stack.
                startActivity(Intent(this@ChinaAnchorLoginActivity, MainActivity::class.java))
                finish()
            }

            // The raw server code is passed along, and showLoginError turns it into a message.
            override fun onFailure(code: String?) {
                showLoginError(code)
            }

            // This branch dismisses the loading dialog itself before showing the restriction
            // toast.
            override fun onForbidden() {
                DialogUtils.dismissDialog(dialog)
                ToastUtils.showToast(getString(R.string.access_restriction))
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                Logger.log("TAG", "登录出错！" + e.message)
                DialogUtils.dismissDialog(dialog)
            }

            override fun hideLoading() {
                DialogUtils.dismissDialog(dialog)
            }
        })
    }

    /**
     * 展示登录错误
     *
     * @param code:原始错误码
     */
    private fun showLoginError(code: String?)
    {
        // This is the generic text used whenever the code cannot be mapped to a message.
        var description = getString(R.string.account_or_password_error)
        try {
            // A null or non-numeric code throws here, and the catch below falls back to the
            // generic text. For example, "abc" gives a NumberFormatException and the
            // account-or-password message is shown.
            description = ErrorMessageUtils.getErrorMessage(code!!.toInt(), this)
        } catch (ex: Exception) {
            ex.printStackTrace()
            description = getString(R.string.account_or_password_error)
        }

        val prompt = getString(R.string.prompt)
        val confirm = getString(R.string.i_known)
        // The button listener is empty, so tapping it only closes the dialog.
        DialogUtils.showDialog(this, prompt, description, confirm) { _, _ -> }
    }

    companion object
}
