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
        // onSessionStart binds imgBack, so it must come before onSessionEnd attaches the click
        // listener to it.
        onSessionStart()
        onSessionEnd()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun onSessionStart() {
        super.onSessionStart()
        tvTitle = findViewById(R.id.tv_title)
        imgBack = findViewById(R.id.img_back)
        tvTitle.setText(R.string.history)
        statusBarView = findViewById(R.id.view)
        // statusBarView is bound on the line above, before setHeightToStatusBar uses it.
        setHeightToStatusBar(statusBarView)
    }

    override fun onSessionEnd() {
        super.onSessionEnd()
        imgBack.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_back -> finish()
        }
    }

}
