/*
 * Shows a static about screen: on creation it inflates the layout, fills in the title, this app's
 * version name and the launcher logo, hands the divider to the base class's setHeightToStatusBar,
 * and makes the back image close the screen. The status bar is made transparent again each time
 * the activity resumes.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.golive.goo.R

class AboutActivity : BaseActivity(), View.OnClickListener {
    private lateinit var backButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var logoView: ImageView
    private lateinit var versionView: TextView
    private lateinit var companyView: TextView
    private lateinit var addressView: TextView
    private lateinit var divider: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // initViews assigns the lateinit views before setListeners uses backButton. Reversing
        // the two calls throws UninitializedPropertyAccessException.
        initViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume rather than onCreate, so it is applied again every time the
        // activity comes back to the foreground.
        setStatusBarTransparent()
    }

    override fun initViews() {
        super.initViews()
        backButton = findViewById(R.id.img_back)
        titleView = findViewById(R.id.tv_title)
        logoView = findViewById(R.id.img_logo)
        versionView = findViewById(R.id.tv_version)
        companyView = findViewById(R.id.tv_company)
        addressView = findViewById(R.id.tv_address)
        titleView.setText(R.string.about)
        // The version name is the only package detail shown; it is read for this app's own
        // package.
        versionView.setText(getVersionName(this))
        divider = findViewById(R.id.view)
        setHeightToStatusBar(divider)
        logoView.setImageResource(R.mipmap.ic_launcher_mi);
    }

    private fun getVersionName(context: Context): String {
        // Flags 0 ask for no extra package details; only versionName is used from the result.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    override fun setListeners() {
        super.setListeners()
        backButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or any id other than the back image falls through and does nothing.
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }
}
