/*
 * Lets the user set a new password for the phone number and area code passed to `start`,
 * optionally giving the old one, and sends all of it to AccountApi. `onCreate` reads both values
 * from the "phone" and "phoneCode" extras before the views and listeners are set up. Each confirm
 * tap reads the three inputs, rejects empty or mismatched new passwords locally, then shows a
 * loading dialog that every callback branch closes. On success it opens LoginActivity.
 */
package com.caldatia.funny.caldatia.module.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import java.lang.ref.SoftReference

class SetPasswordActivity : BaseActivity() {

    private lateinit var confirmButton: TextView
    private lateinit var textTitle: TextView
    private lateinit var passwordInput: EditText
    private lateinit var reinputInput: EditText
    private lateinit var oldPasswordInput: EditText
    private lateinit var imageBack: ImageView
    /**
     * Filled in onCreate from the "phone" extra, which start always puts.
     */
    private lateinit var phone: String
    private lateinit var areaCode: String
    /**
     * These three are overwritten from the inputs on every confirm tap, so they hold the last
     * submitted values.
     */
    private lateinit var password: String
    private lateinit var reinput: String
    private lateinit var oldPassword: String

    companion object {
        private const val TAG = "SetPasswordActivity"

        fun start(activity: Activity, phone: String, areaCode: String) {
            val activityRef = SoftReference(activity)
            val intent = Intent(activityRef.get(), SetPasswordActivity::class.java)
            intent.putExtra("phone", phone)
            // The key "phoneCode" is what onCreate reads back into areaCode.
            intent.putExtra("phoneCode", areaCode)
            activityRef.get()!!.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password)
        phone = intent.getStringExtra("phone")
        areaCode = intent.getStringExtra("phoneCode")
        // Views are bound first because setListeners attaches listeners to imageBack and
        // confirmButton.
        initViews()
        setListeners()
    }

    override fun initViews() {
        // The base-class setup runs first, then this class binds its own views.
        super.initViews()
        confirmButton = findViewById(R.id.confirm)
        passwordInput = findViewById(R.id.password)
        reinputInput = findViewById(R.id.reInput)
        textTitle = findViewById(R.id.title)
        imageBack = findViewById(R.id.back)
        oldPasswordInput = findViewById(R.id.edit_old_password)

        textTitle.text = getString(R.string.set_password)
    }

    override fun setListeners() {
        super.setListeners()
        imageBack.setOnClickListener { finish() }
        confirmButton.setOnClickListener {
            // Trimming means input made only of spaces counts as empty and is rejected below.
            password = passwordInput.text.toString().trim()
            reinput = reinputInput.text.toString().trim()
            oldPassword = oldPasswordInput.text.toString().trim()
            // For example "abc123" and "abc124" show the mismatch toast and return before any
            // request; the old password is not checked and is sent as an empty string if left
            // blank.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(reinput) || password != reinput) {
                ToastUtils.showToast(getString(R.string.entered_passwords_differ))
                return@setOnClickListener
            }
            hideKeyboard(passwordInput)
            // The dialog is dismissed in each of the four callbacks, so any outcome removes it.
            val tipDialog = DialogUtils.createLoadingDialog(this@SetPasswordActivity, getString(R.string.password_reseting), false)
            tipDialog.show()
            // The repeated entry is sent as well, even though it has just been checked to equal
            // password.
            AccountApi.resetPassword(phone, areaCode, password, reinput, oldPassword, object : ResponseCallback<String> {
                override fun onSuccess(dataResponse: String) {
                    DialogUtils.dismissDialog(tipDialog)
                    ToastUtils.showToast(getString(R.string.reset_success))
                    // LoginActivity is opened with a null second argument, and this activity is
                    // not finished here, so it stays on the back stack.
                    LoginActivity.start(this@SetPasswordActivity, null)
                }

                override fun onError(e: Throwable) {
                    DialogUtils.dismissDialog(tipDialog)
                    ToastUtils.showToast(getString(R.string.network_or_service_error))
                }

                override fun onForbidden() {
                    DialogUtils.dismissDialog(tipDialog)
                    ToastUtils.showToast(getString(R.string.access_restriction))
                }

                // A failure only closes the progress dialog; AccountApi has already shown the error's message.
                override fun onFailure(message: String?) {
                    DialogUtils.dismissDialog(tipDialog)
                }
            })
        }
    }

    private fun hideKeyboard(textView: EditText) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 hides the keyboard with no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(textView.windowToken, 0)
    }
}
