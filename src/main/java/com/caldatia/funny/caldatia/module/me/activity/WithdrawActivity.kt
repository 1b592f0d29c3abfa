/*
 * Shows the withdraw screen: a titled page whose back button finishes the activity. The status-bar
 * spacer is sized in initViews, and the bar is made transparent on every resume.
 */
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
     * initViews must run before setListeners, because the latter uses the lateinit backButton
     * that the former binds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        initViews()
        setListeners()

    }

    /**
     * This runs on each resume, not once in onCreate, so the transparent bar is set again whenever
     * the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun initViews() {
        super.initViews()
        backButton = findViewById(R.id.img_back)
        titleView = findViewById(R.id.tv_title)
        auditingLayout = findViewById(R.id.lyAuditing)
        titleView.setText(R.string.withdraw)
        statusBarView = findViewById(R.id.view)
        setHeightToStatusBar(statusBarView)
    }

    override fun setListeners() {
        super.setListeners()
        backButton.setOnClickListener(this)
    }

    /**
     * Only the back button is registered with this listener, so img_back is the only id handled
     * and any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }
}
