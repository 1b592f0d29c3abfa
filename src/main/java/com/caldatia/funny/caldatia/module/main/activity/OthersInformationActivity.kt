package com.caldatia.funny.caldatia.module.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.main.api.FavoriteApi
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R

/** Another user's profile, avatar and nickname, loaded by the "userId" extra (the ranking podium opens it). */
class OthersInformationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_others_information)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        FavoriteApi.getPersonCenter(intent.getIntExtra("userId", -1), object : ResponseCallback<PersonCenterObject> {
            override fun onSuccess(dataResponse: PersonCenterObject) {
                ImageLoader.load(this@OthersInformationActivity, dataResponse.avatar, findViewById(R.id.head))
                findViewById<TextView>(R.id.name).text = dataResponse.nickname
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }
        })
    }

    companion object {
        fun start(activity: Activity, userId: Int) {
            activity.startActivity(Intent(activity, OthersInformationActivity::class.java).putExtra("userId", userId))
        }
    }
}
