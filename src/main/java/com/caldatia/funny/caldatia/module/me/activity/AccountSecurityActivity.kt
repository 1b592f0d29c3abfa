/*
 * Displays which login credential is bound to the account: a phone number or a linked account's
 * avatar. The choice comes from two string extras that start passes in. onCreate reads the extras,
 * binds the views, wires the back button, then fills the shared image and the two tip texts for
 * each panel whose extra is non-empty. The back button only finishes the activity. initViews also
 * sets the title and passes a placeholder view to setHeightToStatusBar.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.golive.goo.R

class AccountSecurityActivity : BaseActivity(), View.OnClickListener {
    private lateinit var backImg: ImageView
    private lateinit var titleTv: TextView
    private lateinit var phoneTv: TextView
    private lateinit var statusBarView: View
    private lateinit var tip: TextView
    private lateinit var tip2: TextView
    private lateinit var img: ImageView
    private var phone: String = ""
    private var imgUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_security)
        // start always puts both extras. An empty string means that panel is skipped below.
        phone = intent.getStringExtra("phoneNumber")
        imgUrl = intent.getStringExtra("imgUrl")
        // initViews must run first: it assigns the lateinit views, and every later call here
        // reads them. Reading one earlier throws UninitializedPropertyAccessException.
        initViews()
        // Needs backImg, which initViews has just assigned.
        setListeners()
        // The two checks are independent. If both extras are non-empty, showLinkedAccount runs
        // second, overwrites the image and both tips, and hides the phone text. If both are empty,
        // neither runs and the layout's own defaults stay.
        if (!TextUtils.isEmpty(phone)) {
            showPhone()
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            showLinkedAccount()
        }
    }

    // Shows the bound phone number
    private fun showPhone() {
        img.setImageResource(R.drawable.icon_phone_bind)
        tip2.text = getString(R.string.tip9)
        phoneTv.text = "" + phone
        tip.text = getString(R.string.you_can_login_with_phone_number_and_password_next_time)
    }


    // Shows the linked account's avatar instead of a phone number
    private fun showLinkedAccount() {
        // Writes to the same ImageView that showPhone fills with the phone icon, so whichever
        // panel runs last decides the picture.
        ImageLoader.load(this, imgUrl, img)
        tip2.text = getString(R.string.account_has_been_registered)
        // GONE rather than INVISIBLE, so the phone row also gives up its space.
        phoneTv.visibility = View.GONE
        tip2.text = getString(R.string.account_has_been_registered)
        tip.text = getString(R.string.you_can_login_with_this_account_next_time)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only in onCreate, so the setting is applied again whenever the
        // screen comes back to the foreground.
        setStatusBarTransparent()
    }


    override fun initViews() {
        super.initViews()
        backImg = findViewById(R.id.img_back)
        titleTv = findViewById(R.id.tv_title)
        phoneTv = findViewById(R.id.tv_phone)
        statusBarView = findViewById(R.id.view)
        tip = findViewById(R.id.tip)
        tip2 = findViewById(R.id.tv_tip)
        img = findViewById(R.id.img)
        setHeightToStatusBar(statusBarView)
        titleTv.text = getString(R.string.account_security)
    }

    override fun setListeners() {
        super.setListeners()
        backImg.setOnClickListener(this)
    }

    /**
     * Only backImg gets this listener, so any other id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
        }
    }

    companion object {
        /**
         * Both strings must be non-null. Pass an empty string for the panel that should not be
         * shown.
         */
        fun start(activity: Activity, phoneNumber: String, imgUrl: String) {
            val intent = Intent(activity, AccountSecurityActivity::class.java)
            intent.putExtra("phoneNumber", phoneNumber)
            intent.putExtra("imgUrl", imgUrl)
            activity.startActivity(intent)
        }
    }


}
