/*
 * Shows one of two states: an "auditing" panel, or an "unqualified" panel that offers a resubmit
 * button. The state is chosen by a boolean extra that start passes in. onCreate reads the flag,
 * binds the views and both click listeners in initViews, then toggles the two layouts' visibility.
 * Back finishes the screen. Resubmit opens LiveInfoActivity and finishes this one.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.golive.goo.R

class AuthenticationActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read once in onCreate. When the extra is missing it defaults to false, which selects the
     * unqualified panel.
     */
    private var auditting: Boolean = false

    companion object {

        fun start(activity: Activity, auditting: Boolean) {
            val intent = Intent(activity, AuthenticationActivity::class.java)
            intent.putExtra("auditting", auditting)
            activity.startActivity(intent)
        }

    }

    private var backImg: ImageView? = null
    private var titleTv: TextView? = null
    private var sureBtn: Button? = null
    private lateinit var statusBarView: View
    private var unqualifiedLayout: LinearLayout? = null
    private var auditingLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        auditting = intent.getBooleanExtra("auditting", false)
        // Must precede showAuditState. That method dereferences the views with !! and would
        // throw a NullPointerException before findViewById has run.
        initViews()
        showAuditState()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    // Shows either the "auditing" or the "unqualified" panel
    private fun showAuditState() {
        // getText keeps any styling in the string resource, unlike getString.
        titleTv!!.text = baseContext.getText(R.string.live_info)
        // Sets both layouts on each branch, so exactly one is visible afterwards, whatever the
        // layout file declares.
        if (auditting) {
            auditingLayout!!.visibility = View.VISIBLE
            unqualifiedLayout!!.visibility = View.GONE
        } else {
            auditingLayout!!.visibility = View.GONE
            unqualifiedLayout!!.visibility = View.VISIBLE
        }
    }


    override fun initViews() {
        super.initViews()
        backImg = findViewById(R.id.img_back)
        titleTv = findViewById(R.id.tv_title)
        // sureBtn holds the btnReSubmit view that onClick matches by id.
        sureBtn = findViewById(R.id.btnReSubmit)
        unqualifiedLayout = findViewById(R.id.lyUnqualified)
        auditingLayout = findViewById(R.id.lyAuditing)
        statusBarView = findViewById(R.id.view)
        // The listeners are set here rather than in setListeners. onClick tells the two apart by
        // view id.
        backImg!!.setOnClickListener(this)
        sureBtn!!.setOnClickListener(this)
        setHeightToStatusBar(statusBarView)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.btnReSubmit -> {
                openLiveInfo()
            }
        }
    }


    // Opens the live info form for resubmission
    private fun openLiveInfo() {
        val intent = Intent(this, LiveInfoActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so leaving the form goes back past it
        // to whatever opened this activity.
        finish()
    }


}
