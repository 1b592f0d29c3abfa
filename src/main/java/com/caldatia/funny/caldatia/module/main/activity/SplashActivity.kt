/*
 * Shows a splash layout for two seconds, then opens MainActivity and finishes itself. On creation
 * it reads the default preferences into AppConfig and initializes the Twitter, AppsFlyer and
 * TalkingData SDKs. When the class is first loaded, the companion object installs default header
 * and footer factories for SmartRefreshLayout, so refresh lists built later get these localized
 * labels and transparent colors. A background thread waits two seconds, then sets mainDue on the
 * UI thread. The handoff happens right there if the activity is at least STARTED; otherwise
 * onResume does it when the user returns.
 */
package com.caldatia.funny.caldatia.module.main.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import com.appsflyer.AppsFlyerLib
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.utils.AppUtils
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tendcloud.tenddata.TCAgent
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig

class SplashActivity : BaseActivity() {
    private lateinit var background: ImageView
    /**
     * Written and read only on the UI thread: set by the delayed task, checked in onResume.
     */
    private var mainDue = false

    companion object {
        val TAG = "SplashActivity"

        val tag: String?
            get() = SplashActivity.TAG

        /**
         * Runs once per process, at class initialization. The factories it registers are then
         * called for each SmartRefreshLayout that has no header or footer of its own.
         */
        init {
            //smartrefreshlayout
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { context, layout ->
                ClassicsHeader.REFRESH_HEADER_PULLDOWN = context.getString(R.string.tip_pulldown)
                ClassicsHeader.REFRESH_HEADER_REFRESHING = context.getString(R.string.tip_refreshing)
                ClassicsHeader.REFRESH_HEADER_LOADING = context.getString(R.string.tip_loading)
                ClassicsHeader.REFRESH_HEADER_RELEASE = context.getString(R.string.tip_release)
                ClassicsHeader.REFRESH_HEADER_FINISH = context.getString(R.string.tip_refresh_finish)
                ClassicsHeader.REFRESH_HEADER_FAILED = context.getString(R.string.tip_refresh_fail)
                ClassicsHeader.REFRESH_HEADER_LASTTIME = context.getString(R.string.tip_refresh_lasttime)
                val classicsHeader = ClassicsHeader(context)
                // A transparent primary color lets the list's own background show behind the
                // header.
                classicsHeader.setPrimaryColors(context.resources.getColor(R.color.transparent))
                // The lambda's last expression is the header handed back to SmartRefreshLayout.
                classicsHeader
            })

            // Same pattern as the header factory, applied to the load-more footer.
            SmartRefreshLayout.setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator { context, layout ->
                ClassicsFooter.REFRESH_FOOTER_PULLUP = context.getString(R.string.pull_up_loads_more)
                 ClassicsFooter.REFRESH_FOOTER_RELEASE = context.getString(R.string.release_immediate_loading);
                ClassicsFooter.REFRESH_FOOTER_LOADING = context.getString(R.string.loading);
                ClassicsFooter.REFRESH_FOOTER_REFRESHING = context.getString(R.string.tip_refreshing);
                ClassicsFooter.REFRESH_FOOTER_FINISH = context.getString(R.string.loading_completed);
                ClassicsFooter.REFRESH_FOOTER_FAILED = context.getString(R.string.loading_fail);
                ClassicsFooter.REFRESH_FOOTER_ALLLOADED = context.getString(R.string.no_more_data);
                val classicsFooter = ClassicsFooter(context)
                classicsFooter.setPrimaryColors(context.resources.getColor(R.color.transparent))
                classicsFooter
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before initViews, because it looks up views with
        // findViewById.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        addActivity(this)
        initViews()
        setListeners()

        // Logs only at ERROR level; the key and secret come from string resources.
        val config = TwitterConfig.Builder(MyApp.instance)
                .logger(DefaultLogger(Log.ERROR))
                .twitterAuthConfig(TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret)))
                .debug(true)
                .build()
        Twitter.initialize(config)

        //统计
        val listener = AppsFlyerListener()
        // Conversion callbacks from the AppsFlyer SDK are delivered to AppsFlyerListener.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", listener, getApplicationContext())
        AppsFlyerLib.getInstance().startTracking(getApplication()); //启动Sdk


        //talkingData
        TCAgent.setReportUncaughtExceptions(true);

        //执行耗时的操作
        object : Thread() {
            override fun run() {
                // Sleeping here blocks only this worker thread, so the splash keeps drawing during
                // the wait.
                Thread.sleep(2 * 1000)
                // Starting an Activity has to happen on the UI thread. Finishing here removes the
                // splash from the back stack, so Back from MainActivity does not return to it. A
                // splash the user already left with Back opens nothing; one left for another app
                // opens it when the user comes back (onResume).
                runOnUiThread {
                    mainDue = true
                    // Example: the user presses Home one second in, so at two seconds the state is
                    // CREATED. Only mainDue is set here, and onResume opens MainActivity later.
                    if (!isFinishing && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        this@SplashActivity.finish()
                    }
                }
            }
        }.start()
    }


    /**
     * The status bar is made transparent again on every resume, not only on first creation. A
     * splash whose two seconds ran out while the user was away opens the main screen now.
     */
    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
        // A resume before the two seconds end sees mainDue false and does nothing. Once finish()
        // has run, isFinishing stops a second start.
        if (mainDue && !isFinishing) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * The preference object is handed to AppConfig during the splash, before MainActivity is
     * started.
     */
    override fun initViews() {
        background = findViewById(R.id.background)
        val preference = AppUtils.getDefault()
        AppConfig.setPreference(preference)
    }

    override fun setListeners() {
    }


}
