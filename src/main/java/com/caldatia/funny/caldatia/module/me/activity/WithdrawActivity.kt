package com.caldatia.funny.caldatia.module.me.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.golive.goo.R

class WithdrawActivity : BaseActivity(), View.OnClickListener {

    private lateinit var statusBarView: View
    private lateinit var backButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var auditingLayout: LinearLayout

    /**
     * onSessionStart must run before onSessionEnd, because the latter uses the lateinit backButton
     * that the former binds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        onSessionStart()
        onSessionEnd()

    }

    /**
     * This runs on every resume, not only at creation.
     */
    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun onSessionStart() {
        super.onSessionStart()
        backButton = findViewById(R.id.img_back)
        titleView = findViewById(R.id.tv_title)
        auditingLayout = findViewById(R.id.lyAuditing)
        titleView.setText(R.string.withdraw)
        statusBarView = findViewById(R.id.view)
        setHeightToStatusBar(statusBarView)
    }

    override fun onSessionEnd() {
        super.onSessionEnd()
        backButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }
}
