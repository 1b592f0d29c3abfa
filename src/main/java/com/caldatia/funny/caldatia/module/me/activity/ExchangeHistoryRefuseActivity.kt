/*
 * Shows a fixed screen with a history title and a back icon, with its top spacer view sized to the
 * status bar height. The back icon finishes the activity.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.golive.goo.R

class ExchangeHistoryRefuseActivity : BaseActivity(), View.OnClickListener {

    private lateinit var tvTitle:TextView
    private lateinit var imgBack:ImageView
    private lateinit var statusBarView: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchang_historye_refuse)
        // initViews binds imgBack, so it must come before setListeners attaches the click
        // listener to it.
        initViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation.
        setStatusBarTransparent()
    }

    /**
     * Binds the title, back icon and status-bar spacer; statusBarView must be found before
     * setHeightToStatusBar sizes it.
     */
    override fun initViews() {
        super.initViews()
        tvTitle = findViewById(R.id.tv_title)
        imgBack = findViewById(R.id.img_back)
        tvTitle.setText(R.string.history)
        statusBarView = findViewById(R.id.view)
        setHeightToStatusBar(statusBarView)
    }

    override fun setListeners() {
        super.setListeners()
        imgBack.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // A null view, or any id other than img_back, matches no branch and does nothing.
        when(v?.id){
            R.id.img_back -> finish()
        }
    }

}
