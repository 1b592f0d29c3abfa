/*
 * Runs a single screen in one of three modes chosen by intent extras: phone registration, password
 * recovery, or binding an account by phone or by a third-party sign-in. Typing a valid phone
 * number enables the send-code button. A sent SMS starts a countdown that runs on a Handler. The
 * sign button branches by mode: register and log in, verify the code and open password setting, or
 * bind. Login tiles fetched for the selected country start Facebook, Line, Twitter or Snapchat
 * sign-in. Each success writes into shared fields such as mUserId and mLoginType and calls
 * registerAccount, which binds and then logs in without a dialog. SDK and country-picker results
 * return through onActivityResult.
 */
package com.caldatia.funny.caldatia.module.login.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginResult
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.live.activity.TermsActivity
import com.caldatia.funny.caldatia.module.login.adapter.LoginTypeAdapter
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.login.bean.CountryObject
import com.caldatia.funny.caldatia.module.login.bean.LoginData
import com.caldatia.funny.caldatia.module.login.bean.LoginType
import com.caldatia.funny.caldatia.module.login.bean.RegisterResult
import com.caldatia.funny.caldatia.module.main.activity.MainActivity
import com.caldatia.funny.caldatia.module.main.activity.SplashActivity
import com.caldatia.funny.caldatia.module.me.activity.AccountSecurityActivity
import com.caldatia.funny.caldatia.module.sqlites.GreenDaoHelper
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccount
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.AppUtils
import com.caldatia.funny.caldatia.utils.DeviceUtils
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.utils.LoginUtils.SnapChatUtils.SnapChatLoginUtils
import com.caldatia.funny.caldatia.utils.LoginUtils.facebook.FacebookLoginCallback
import com.caldatia.funny.caldatia.utils.LoginUtils.facebook.FacebookLoginHelper
import com.caldatia.funny.caldatia.utils.LoginUtils.line.LineLoginHelper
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

/**
 * Implements View.OnClickListener, so every clickable view registered in setListeners is routed to
 * onClick and told apart by view id.
 */
class RegisterActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mImageBack: ImageView
    private lateinit var mLinearCountry: LinearLayout
    private lateinit var mTextCountryName: TextView
    private lateinit var mTextAreaCode: TextView
    private lateinit var mEditPhone: EditText
    private lateinit var mTextSendVerification: TextView
    private lateinit var mEditVerification: EditText
    private lateinit var mEditPassword: EditText
    private lateinit var mImagePasswordVisible: ImageView
    private lateinit var mTextSign: TextView
    private lateinit var mTextTitle: TextView
    private lateinit var mTextTip: TextView
    private lateinit var mTextTerm: TextView
    private lateinit var mLinearPassword: LinearLayout
    /**
     * Filled from DeviceUtils.getMacAddress in registerAccount just before each bind call.
     */
    private var mMac: String? = null
    /**
     * Stays -1 until registerAccount reads the current network type for the bind request.
     */
    private var mNetworkType = -1
    private lateinit var mLine1: View
    private lateinit var mLine2: View
    private lateinit var mLine3: View
    private lateinit var mView: View
    private lateinit var mLinearRegister: LinearLayout
    private lateinit var mLinearBind: LinearLayout
    private lateinit var mRecyclerViewLogin: RecyclerView
    private var mTwitterLoginButton: TwitterLoginButton? = null
    /**
     * Holds the trimmed phone text. The phone watcher updates it, and the sign branches re-read
     * it. Tapping a login tile resets it to "", so a bind after a third-party sign-in sends an
     * empty phone.
     */
    private var mPhone: String? = null
    private var mPassword: String? = null
    private var mAuthCode: String? = null
    /**
     * Filled only by third-party sign-in callbacks and sent with the login request. Phone
     * registration leaves it empty.
     */
    private var mNickName = ""
    private var mAvatarUrl = ""
    /**
     * Passed to AccountApi.login. The only code that writes it is the Snapchat success path, and
     * it writes 1.
     */
    private var mLoginTypeValue = 1
    /**
     * Stays -1 for plain phone registration. Every third-party success path sets it to 1 before
     * binding.
     */
    private var mLoginType = -1
    /**
     * The external account id from the last third-party sign-in. Login stores it as thirdPartyId,
     * and bind mode clears it so that a phone-only bind sends "".
     */
    private var mUserId = ""
    /**
     * Sent as the register type in bindAccount. The Facebook and Snapchat success paths set it to
     * 1 again.
     */
    private var mRegisterType = 1
    private var mCountry: CountryObject? = null
    /**
     * Reset to 59 after each successful SMS send. CountdownTask counts it down once per second.
     */
    private var mCountdownSeconds = 59
    private var mIsForgetPassword = false
    private var mIsBind = false
    /**
     * Sent with sendSms: 1 for registration and binding, 2 in forgot-password mode.
     */
    private var mSmsType = 1
    /**
     * Replaced by a fresh list on each fetch. It is the same instance handed to the adapter, so
     * tile positions index it directly.
     */
    private var mLoginTypeList: List<LoginType> = listOf()
    private lateinit var mLoginTypeAdapter: LoginTypeAdapter

    /**
     * The name of the last tapped login type. It is passed to AccountSecurityActivity after a
     * successful bind, and bind mode clears it.
     */
    private var mBindCode = ""
    /**
     * setupFacebook recreates this on each Facebook tap. onActivityResult forwards every result to
     * it once it exists.
     */
    private var mCallbackManager: CallbackManager? = null
    private var mFaceBookLoginUtils: FacebookLoginHelper? = null
    /**
     * Created lazily on the first Snapchat tap and reused after that.
     */
    private var mSnapChatLoginUtils: SnapChatLoginUtils? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        mCountry = DeviceUtils2.getCountry(this)
        mIsForgetPassword = intent.getBooleanExtra("isForgetPassword", false)
        mIsBind = intent.getBooleanExtra("isBind", false)
        // In forgot-password mode a different SMS type is sent; both the register and bind flows
        // keep type 1.
        if (mIsForgetPassword) {
            mSmsType = 2
        }
        // The order matters. mCountry is set first because updateViews reads it. initViews
        // binds the views before setListeners attaches listeners to them. loadLoginTypes does
        // nothing when mCountry is null.
        initViews()
        setListeners()
        loadLoginTypes()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, not only on creation.
        setStatusBarTransparent()
    }

    /**
     * Handles three kinds of result: the country picker, results forwarded to the Facebook and
     * Twitter SDKs, and Line sign-in under request code 1002.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SelectorCountryActivity.requestCode && Activity.RESULT_OK == resultCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The picker's result holds the whole CountryObject parcel under the key
                // "countryId". The non-null assertion relies on the picker always returning an
                // Intent with RESULT_OK.
                mCountry = data!!.getParcelableExtra("countryId")
                // recreate() runs onCreate again, which reads the country from DeviceUtils2 and
                // fetches the login types for it. Otherwise the country labels and visibility
                // are refreshed and the chosen country's login types fetched.
                if (DeviceUtils2.isLanguageChanged(this)) {
                    recreate()
                } else {
                    updateViews()
                    loadLoginTypes()
                }
            }
        }
        // Facebook and Twitter results are forwarded before the RESULT_OK check, so cancelled or
        // failed sign-ins still reach their callbacks.
        if (mCallbackManager != null) {
            mCallbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        mTwitterLoginButton?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // Past this point only RESULT_OK results are handled, which limits the Line branch below
        // to OK results.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // 1002 is the request code that LoginTypeClick passes to LineLoginHelper.login.
        if (requestCode == 1002) {
            val result = LineLoginApi.getLoginResultFromIntent(data)
            when {
                result.responseCode == LineApiResponseCode.SUCCESS -> {
                    // A Line success without a profile does nothing. With a profile, its user id,
                    // display name and picture URL fill the shared fields before the bind.
                    if (result.isSuccess && result.lineProfile != null) {
                        mUserId = result.lineProfile!!.userId
                        mNickName = result.lineProfile!!.displayName
                        mAvatarUrl = result.lineProfile!!.pictureUrl.toString()
                        mLoginType = 1
                        registerAccount()
                    }
                }
                result.responseCode == LineApiResponseCode.CANCEL -> ToastUtils.showLong(getString(R.string.login_cancel))
                else -> {
                    Logger2.e("ERROR", "Login FAILED!")
                    Logger2.e("ERROR", result.errorData.toString())
                    ToastUtils.showToast(getString(R.string.login_fail))
                }
            }
        }
    }

    /**
     * finishWithResult sets RESULT_OK before the activity finishes. The back key therefore
     * reports OK to the caller, just like the back icon.
     */
    override fun onBackPressed() {
        finishWithResult()
        super.onBackPressed()
    }

    /**
     * Shared by the back icon and the back key, so the caller sees RESULT_OK however the screen is
     * left.
     */
    fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun initViews() {
        mLinearCountry = findViewById(R.id.ll_country)
        mLinearPassword = findViewById(R.id.ll_password)
        mTextCountryName = findViewById(R.id.country_name)
        mTextAreaCode = findViewById(R.id.area_code)
        mEditPhone = findViewById(R.id.phone)
        mTextSendVerification = findViewById(R.id.send_verification)
        mEditVerification = findViewById(R.id.edit_verification)
        mEditPassword = findViewById(R.id.edit_password)
        mTextSign = findViewById(R.id.sign)
        mTextTitle = findViewById(R.id.title)
        mTextTip = findViewById(R.id.tip)
        mTextTerm = findViewById(R.id.term)
        mImageBack = findViewById(R.id.back)
        mImagePasswordVisible = findViewById(R.id.password_visible)
        mLine1 = findViewById(R.id.line1)
        mLine2 = findViewById(R.id.line2)
        mLine3 = findViewById(R.id.line3)
        mView = findViewById(R.id.view)
        mLinearRegister = findViewById(R.id.ll_register)
        mLinearBind = findViewById(R.id.ll_bind)
        mRecyclerViewLogin = findViewById(R.id.recyclerView)
        mTwitterLoginButton = findViewById(R.id.twitter_button)
        // This is the default title; updateViews may replace it for forgot-password or bind mode.
        mTextTitle.text = getString(R.string.register)
        updateViews()
        setStatusBarView(mView)
    }

    /**
     * Called from initViews and again after a country is picked without a language change. Country
     * labels change only when mCountry is non-null. Bind mode sets its title and button text after
     * forgot-password mode does, so when both flags are true the screen shows safe_guard and bind.
     */
    private fun updateViews() {
        if (mCountry != null) {
            mTextCountryName.text = mCountry!!.countryName
            // The area code is shown with a "+" prefix; for example, areaCode "44" displays "+44".
            mTextAreaCode.text = "+${mCountry!!.areaCode}"
        }
        if (mIsForgetPassword) {
            mLine3.visibility = View.GONE
            mLinearPassword.visibility = View.GONE
            mTextTerm.visibility = View.GONE
            mTextTip.visibility = View.GONE
            mTextTitle.text = getText(R.string.find_password)
            mTextSign.text = getText(R.string.next)
        }
        if (mIsBind) {
            mLinearRegister.visibility = View.GONE
            mLinearBind.visibility = View.VISIBLE
            mTextTitle.text = getString(R.string.safe_guard)
            mTextSign.text = getString(R.string.bind)
        } else {
            mLinearRegister.visibility = View.VISIBLE
            mLinearBind.visibility = View.GONE
        }
    }

    override fun setListeners() {
        mImageBack.setOnClickListener(this)
        mLinearCountry.setOnClickListener(this)
        mTextSign.setOnClickListener(this)
        mTextSendVerification.setOnClickListener(this)
        mTextSign.setOnClickListener(this)
        mImagePasswordVisible.setOnClickListener(this)
        mTextTerm.setOnClickListener(this)
        // Each edit updates mPhone and sets the send button's selected and clickable state from
        // AppUtils.isPhoneValid. While mCountry is null the watcher returns early, so mPhone keeps
        // its last value.
        mEditPhone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, after: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (mCountry == null) {
                    return
                }
                mPhone = editable.toString().trim()
                if (AppUtils.isPhoneValid(mPhone)) {
                    mTextSendVerification.isSelected = true
                    mTextSendVerification.isClickable = true
                } else {
                    mTextSendVerification.isSelected = false
                    mTextSendVerification.isClickable = false
                }
            }
        })
        // Only the underline of the focused field is selected. Losing focus needs no handling
        // because the field that gains focus resets all three lines.
        mEditPhone.setOnFocusChangeListener { _, isGain ->
            if (isGain) {
                mLine1.isSelected = true
                mLine2.isSelected = false
                mLine3.isSelected = false
            }
        }
        mEditVerification.setOnFocusChangeListener { _, isGain ->
            if (isGain) {
                mLine1.isSelected = false
                mLine2.isSelected = true
                mLine3.isSelected = false
            }
        }
        mEditPassword.setOnFocusChangeListener { _, isGain ->
            if (isGain) {
                mLine1.isSelected = false
                mLine2.isSelected = false
                mLine3.isSelected = true
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> finishWithResult()
            R.id.ll_country ->
                SelectorCountryActivity.start(this, false)
            // Toggles plain and masked password input. The cursor is then moved back to the end of
            // the text after the input type changes.
            R.id.password_visible -> {
                mImagePasswordVisible.isSelected = !mImagePasswordVisible.isSelected
                if (mImagePasswordVisible.isSelected) {
                    mEditPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    mEditPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or
                            InputType.TYPE_CLASS_TEXT
                }
                mEditPassword.setSelection(mEditPassword.text.toString().length)
            }
            R.id.send_verification -> {
                // Needs a phone number from the watcher and a country. The number is then checked
                // again against the selected country's rules before any request is made.
                if (TextUtils.isEmpty(mPhone) || mCountry == null) {
                    return
                }
                hideKeyboard(mEditVerification)
                if (!AppUtils.isPhoneValid(mCountry!!.countryId, mPhone, applicationContext)) {
                    ToastUtils.showToast(getString(R.string.please_input_the_correct_phone_number))
                    return
                }
                val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.sending_area_code), false)
                dialog.show()
                // The number is sent as area code plus phone, with no separator; for example, "44"
                // and "7700" become "447700".
                AccountApi.sendSms(mCountry!!.areaCode + mPhone!!, mSmsType, object : ResponseCallback<Boolean> {
                    override fun onSuccess(data: Boolean) {
                        TCAgent.onEvent(this@RegisterActivity, "注册界面_验证码按钮点击并成功接收")
                        DialogUtils.dismissDialog(dialog)
                        // false means the server did not send the code. On true, the first
                        // countdown tick runs one second later and the button stays unclickable
                        // until the countdown ends.
                        if (!data) {
                            ToastUtils.showToast(getString(R.string.area_code_send_fail))
                            return
                        }
                        ToastUtils.showToast(getString(R.string.send_success))
                        mCountdownSeconds = 59
                        mHandler.postDelayed(mCountdownTask, 1000)
                        mTextSendVerification.isClickable = false
                    }

                    // A failure only closes the dialog; no toast is shown from here.
                    override fun onFailure(message: String?) {
                        DialogUtils.dismissDialog(dialog)
                    }

                    override fun onError(t: Throwable) {
                        ToastUtils.showToast(getString(R.string.network_or_service_error))
                        Logger2.e(TAG, " onError +" + t.message)
                        DialogUtils.dismissDialog(dialog)
                    }

                    override fun onForbidden() {
                        ToastUtils.showToast(getString(R.string.access_restriction))
                        DialogUtils.dismissDialog(dialog)
                    }
                })
            }
            // The checks run in order: forgot-password, then bind, then registration. Each mode
            // returns before reaching the next.
            R.id.sign -> {
                if (mCountry == null) {
                    return
                }
                hideKeyboard(mEditPassword)
                if (mIsForgetPassword) {
                    // Phone and code are read straight from the fields here. On success,
                    // SetPasswordActivity opens with the phone and area code, and this screen
                    // stays open.
                    mPhone = mEditPhone.text.toString().trim()
                    mAuthCode = mEditVerification.text.toString().trim()
                    if (mPhone == null || TextUtils.isEmpty(mAuthCode) || TextUtils.isEmpty(mPhone)) {
                        return
                    }
                    val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.in_the_validation), false)
                    dialog.show()

                    AccountApi.verifyPhoneCode(mCountry!!.areaCode + mPhone!!, mCountry!!.areaCode,
                            mAuthCode!!,
                            object : ResponseCallback<String> {
                                override fun onSuccess(data: String) {
                                    DialogUtils.dismissDialog(dialog)
                                    SetPasswordActivity.start(this@RegisterActivity, mPhone!!, mCountry!!.areaCode)
                                }

                                override fun onFailure(message: String?) {
                                    DialogUtils.dismissDialog(dialog)
                                }

                                override fun onError(t: Throwable) {
                                    DialogUtils.dismissDialog(dialog)
                                }

                                override fun onForbidden() {
                                    DialogUtils.dismissDialog(dialog)
                                    ToastUtils.showToast(getString(R.string.access_restriction))
                                }
                            })
                    return
                }
                if (mIsBind) {
                    // Clearing these makes the bind a phone-only bind. registerAccount reads the
                    // password and code from the fields itself.
                    mBindCode = ""
                    mUserId = ""
                    mPhone = mEditPhone.text.toString().trim()
                    registerAccount()
                    return
                }
                if (mCountry == null) {
                    return
                }
                // Registration uses mPhone as the watcher last set it, not a fresh read of the
                // phone field.
                mPassword = mEditPassword.text.toString().trim()
                mAuthCode = mEditVerification.text.toString().trim()
                if (mPhone == null || TextUtils.isEmpty(mAuthCode) || TextUtils.isEmpty(mPassword)) {
                    return
                }
                val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.registering), false)
                dialog.show()
                // Any "+" is removed from the area code, and the password is passed for both
                // password parameters. On success, login runs with the returned phone, area code
                // and externalId, with a dialog.
                AccountApi.register(mCountry!!.areaCode.replace("+", ""), mPhone!!, mAuthCode!!, "",
                        mPassword!!, mPassword!!, mCountry!!.countryId, object : ResponseCallback<RegisterResult> {
                    override fun onSuccess(data: RegisterResult) {
                        ToastUtils.showToast(getString(R.string.register_success))
                        DialogUtils.dismissDialog(dialog)
                        TCAgent.onEvent(this@RegisterActivity, "注册界面_注册按钮点击并成功注册")
                        login(data.phone, data.areaCode!!, data.externalId, true)
                    }

                    override fun onFailure(message: String?) {
                        DialogUtils.dismissDialog(dialog)
                    }

                    override fun onError(t: Throwable) {
                        ToastUtils.showToast(getString(R.string.network_or_service_error))
                        Logger2.e(TAG, "onFail " + t.message)
                        DialogUtils.dismissDialog(dialog)
                    }

                    override fun onForbidden() {
                        ToastUtils.showToast(getString(R.string.access_restriction))
                        DialogUtils.dismissDialog(dialog)
                    }
                })
            }
            R.id.term -> TermsActivity.start(this, getString(R.string.title_terms_of_service))

        }
    }

    /**
     * Requires mPassword to be set, because of the non-null assertion. The registration branch and
     * registerAccount both set it first. With showDialog true, a loading dialog is shown and
     * success opens MainActivity. With false, the login runs without a dialog and success finishes
     * this screen.
     */
    private fun login(phone: String?, areaCode: String, externalId: String?, showDialog: Boolean) {
        if (mCountry == null) {
            return
        }
        val mac = DeviceUtils.getMacAddress()
        var dialog: Dialog? = null
        if (showDialog) {
            dialog = DialogUtils.createLoadingDialog(this, getString(R.string.loging), false)
            dialog.show()
        }

        AccountApi.login(phone, areaCode, externalId, mPassword!!, "", mac, 1, 0, 1, 1, 1, 2, mNickName, mAvatarUrl, mLoginTypeValue,
                mLoginType, object : ResponseCallback<LoginData> {
            // dialog is non-null exactly when showDialog is true, which the non-null assertions
            // here and below rely on.
            override fun hideLoading() {
                if (showDialog) {
                    DialogUtils.dismissDialog(dialog!!)
                }
            }

            override fun onSuccess(data: LoginData) {
                ToastUtils.showToast(getString(R.string.login_success))
                // For phone registration mUserId is still "", so the stored thirdPartyId is empty.
                data.thirdPartyId = mUserId
                DeviceUtils2.saveLoginData(data, mCountry!!, false)
                AppConfig.setToken(data.token)
                AppConfig.setUserId(data.userId)
                // The non-null assertions require the server to return a nickname and an avatar.
                AppConfig.setNickname(data.nickName!!)
                AppConfig.setAvatar(data.avatar!!)
                GreenDaoHelper.getDaoSession().loginAccountDao.saveLogin(LoginAccount(null, data.phone, null, data.nickName, null,
                        data.userId, null, data.avatar, null, null, null, null, null))
                if (showDialog) {
                    startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
                } else {
                    finish()
                }
            }

            // The account-error dialog appears on failure even for the silent login after a bind.
            // onError shows it only when showDialog is true.
            override fun onFailure(message: String?) {
                showAccountError()
            }

            override fun onError(t: Throwable) {
                Logger2.e(TAG, "登录出错！" + t.message)
                if (showDialog) {
                    showAccountError()
                    DialogUtils.dismissDialog(dialog!!)
                }
            }

            override fun onForbidden() {
                if (showDialog) {
                    DialogUtils.dismissDialog(dialog!!)
                }
                ToastUtils.showToast(getString(R.string.access_restriction))
            }
        })
    }

    private fun hideKeyboard(text: EditText) {
        // The soft keyboard is hidden through the given field's window token; any attached view in
        // the window would serve.
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(text.windowToken, 0)
    }

    /**
     * Shows a prompt with a single acknowledge button whose click handler does nothing.
     */
    private fun showAccountError() {
        DialogUtils.showDialog(this, getString(R.string.prompt),
                getString(R.string.account_or_password_error), getString(R.string.i_known), false,
                { _, _ -> })
    }

    private var mCountdownTask: CountdownTask = CountdownTask()
    /**
     * Created during construction on the main thread, so it uses the main looper, and the
     * countdown can update views directly.
     */
    private val mHandler = Handler()

    /**
     * Each tick shows the counter, reposts itself and then decrements. The first tick, at 59,
     * deselects the button and shows "59s". The tick at 0 shows "0s" and reposts. The tick at -1
     * restores the label, clickability and selection and stops, leaving the counter at -2, about
     * 61 seconds after the first tick.
     */
    private inner class CountdownTask : Runnable {
        override fun run() {
            if (mCountdownSeconds == 59) {
                mTextSendVerification.isSelected = false
            }
            mTextSendVerification.text = mCountdownSeconds.toString() + "s"
            if (mCountdownSeconds < 0) {
                mTextSendVerification.isClickable = true
                mTextSendVerification.isSelected = true
                mTextSendVerification.text = getString(R.string.verification_code)
            } else {
                mHandler.postDelayed(this, 1000)
            }
            mCountdownSeconds--
        }
    }

    /**
     * Without a country nothing is fetched. Each success replaces mLoginTypeList and rebuilds the
     * tile grid.
     */
    private fun loadLoginTypes() {
        val country = mCountry ?: return
        AccountApi.fetchLoginTypes(country.countryId, object : ResponseCallback<List<LoginType>> {
            override fun onSuccess(data: List<LoginType>) {
                mLoginTypeList = ArrayList()
                (mLoginTypeList as ArrayList<LoginType>).addAll(data)
                setupLoginList()
            }

            // A country without login types (code 1001) gets an empty tile list.
            override fun onEmpty() = onSuccess(emptyList())
        })
    }

    /**
     * Shared by the bind button and every third-party success. The password and code are read from
     * the fields at call time, and mPhone is "" after a tile tap. Both the silent login and
     * AccountSecurityActivity start at the same moment. The login's success then finishes this
     * screen.
     */
    private fun registerAccount() {
        if (mCountry == null) {
            return
        }
        mMac = DeviceUtils.getMacAddress()
        mNetworkType = DeviceUtils2.getNetworkType(this)
        mPassword = mEditPassword.text.toString().trim()
        mAuthCode = mEditVerification.text.toString().trim()
        // The loading dialog uses the bind label.
        val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.bind), false)
        dialog.show()
        AccountApi.bindAccount(mNetworkType, mMac!!, mPhone, mPassword!!, mUserId, mRegisterType, mAuthCode!!, mCountry!!.countryId,
                mCountry!!.areaCode, object : ResponseCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
                DialogUtils.dismissDialog(dialog)
                login(mPhone, mCountry!!.areaCode, mUserId, false)
                AccountSecurityActivity.start(this@RegisterActivity, if (TextUtils.isEmpty(mPhone)) "" else mPhone!!, mBindCode)
            }

            override fun onFailure(message: String?) {
                super.onFailure(message)
                DialogUtils.dismissDialog(dialog)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                DialogUtils.dismissDialog(dialog)
            }
        })
    }

    /**
     * Positions index mLoginTypeList, which is the list the adapter was built with. Types 1, 2, 3
     * and 5 start Facebook, Twitter, Line and Snapchat sign-in. Type 4 only records an event.
     */
    private inner class LoginTypeClick : (Int) -> Unit {
        override fun invoke(position: Int) {
            val loginType = mLoginTypeList[position]
            mBindCode = loginType.name
            mPhone = ""
            when (loginType.type) {
                1 -> {
                    // Each tap builds a new callback manager and helper, replacing any callback
                    // from an earlier tap.
                    setupFacebook()//facebook
                    TCAgent.onEvent(this@RegisterActivity, "注册界面_facebook注册点击")
                    // When AccessToken.isCurrentAccessTokenActive() is true, the helper's loginWithCurrentToken runs and no
                    // new login screen is opened.
                    if (AccessToken.isCurrentAccessTokenActive()) {
                        mFaceBookLoginUtils!!.loginWithCurrentToken()
                        return
                    } else {
                        mFaceBookLoginUtils!!.login(this@RegisterActivity)
                    }
                }
                3 -> {
                    // The Line result returns to onActivityResult under request code 1002.
                    LineLoginHelper.login(this@RegisterActivity, 1002)
                    TCAgent.onEvent(this@RegisterActivity, "注册界面_Line注册点击")
                }
                2 -> {
                    // The Twitter button must exist in the layout. Its click starts the SDK flow,
                    // and its result is forwarded to it from onActivityResult.
                    if (mTwitterLoginButton == null) {
                        return
                    }
                    setupTwitter()
                    mTwitterLoginButton!!.performClick()
                    TCAgent.onEvent(this@RegisterActivity, "注册界面_twitter注册点击")
                }
                5 -> {
                    TCAgent.onEvent(this@RegisterActivity, "注册界面__Snapchat注册点击")
                    if (mSnapChatLoginUtils == null) {
                        mSnapChatLoginUtils = SnapChatLoginUtils(this@RegisterActivity)
                    }
                    // An existing Snapchat session is logged out first, so each tap starts a fresh
                    // sign-in, and the listener is set again each time.
                    if (mSnapChatLoginUtils!!.isUserLoggedIn()) {
                        mSnapChatLoginUtils!!.logout()
                    }
                    mSnapChatLoginUtils!!.setLoginListener(object : SnapChatLoginUtils.SnapChatLoginListener {
                        override fun onLogout() {
                            Logger2.e(SplashActivity.TAG, "登出成功!")
                        }

                        override fun onLoginFailed() {
                            ToastUtils.showToast(getString(R.string.login_fail))
                        }

                        override fun onLoginSucceeded(externalId: String, nickName: String, userHeadUrl: String) {
                            ToastUtils.showToast(getString(R.string.login_success))
                            mRegisterType = 1
                            mUserId = externalId
                            mNickName = nickName
                            mAvatarUrl = userHeadUrl
                            mLoginTypeValue = 1
                            mLoginType = 1
                            registerAccount()
                        }
                    })
                    mSnapChatLoginUtils!!.login()
                }
                4 -> {
                    TCAgent.onEvent(this@RegisterActivity, "注册界面__kakao注册点击")
                }
            }
        }
    }

    private fun setupTwitter() {
        // Sign-in runs in two steps: a session, then verifyCredentials to fetch the user. The
        // success toast appears as soon as the user request is queued, but registerAccount runs
        // only after the user arrives. The numeric id becomes a string by concatenation.
        mTwitterLoginButton!!.callback = object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                TwitterCore.getInstance().apiClient.accountService.verifyCredentials(false, false, false)
                        .enqueue(object : Callback<User>() {
                            override fun success(userResult: Result<User>?) {
                                if (userResult == null) {
                                    return
                                }
                                Logger2.e(TAG, " twitter user.name=" + userResult.data.name + ",user.headUrl=" + userResult.data.profileImageUrl)
                                mUserId = "" + userResult.data.id
                                mNickName = userResult.data.name
                                mAvatarUrl = userResult.data.profileImageUrl
                                mLoginType = 1
                                registerAccount()
                            }

                            override fun failure(exception: TwitterException?) {
                                Logger2.e(TAG, exception.toString())
                                ToastUtils.showToast(getString(R.string.get_twitter_user_info_fail))
                            }
                        })
                ToastUtils.showToast(getString(R.string.login_success))
            }

            override fun failure(exception: TwitterException?) {
                Logger2.e(TAG, exception.toString())
                ToastUtils.showToast(getString(R.string.login_fail))
            }
        }
    }

    /**
     * onLoginSuccess sets only the user id, register type and login type. The nickname comes only
     * from onProfileLoaded, and this path never sets an avatar.
     */
    private fun setupFacebook() {
        mCallbackManager = CallbackManager.Factory.create()
        mFaceBookLoginUtils = FacebookLoginHelper(mCallbackManager!!)
        mFaceBookLoginUtils!!.setLoginCallback(object : FacebookLoginCallback {
            override fun onLoginSuccess(loginResult: LoginResult) {
                mRegisterType = 1
                mUserId = loginResult.accessToken.userId
                mLoginType = 1
                registerAccount()
                ToastUtils.showToast(getString(R.string.login_success))
            }

            override fun onLoginCancel() {
                ToastUtils.showToast(getString(R.string.login_cancel))
            }

            override fun onLoginError(error: FacebookException?) {
                ToastUtils.showToast(getString(R.string.login_fail))
            }

            override fun onProfileLoaded(profile: Profile?) {
                if (profile != null) {
                    mNickName = profile.name
                }
            }
        })
    }

    private fun setupLoginList() {
        // The span count equals the number of types (at least 1), so all tiles share a single row.
        mRecyclerViewLogin.layoutManager = GridLayoutManager(this, maxOf(1, mLoginTypeList.size))
        mLoginTypeAdapter = LoginTypeAdapter(mLoginTypeList)
        mRecyclerViewLogin.adapter = mLoginTypeAdapter
        mLoginTypeAdapter.setOnItemClickListener(LoginTypeClick())
    }

    /**
     * launch wraps the caller in a SoftReference, sets both mode extras and starts the screen for
     * a result. It reuses SelectorCountryActivity.requestCode, so the caller receives
     * finishWithResult's RESULT_OK under that code. isBind defaults to false.
     */
    companion object Navigator {
        private const val TAG = "RegisterActivity"

        fun launch(activity: Activity, isForgetPassword: Boolean, isBind: Boolean = false) {
            val activityRef = SoftReference<Activity>(activity)
            val intent = Intent(activityRef.get(), RegisterActivity::class.java)
            intent.putExtra("isForgetPassword", isForgetPassword)
            intent.putExtra("isBind", isBind)
            activityRef.get()!!.startActivityForResult(intent, SelectorCountryActivity.requestCode)
        }
    }
}
