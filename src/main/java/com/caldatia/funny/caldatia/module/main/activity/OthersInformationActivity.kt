package com.caldatia.funny.caldatia.module.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.live.activity.FeedbackActivity
import com.caldatia.funny.caldatia.module.live.activity.ImpressionActivity
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.live.bean.AnchorInfo
import com.caldatia.funny.caldatia.module.live.bean.AnchorTagObject
import com.caldatia.funny.caldatia.module.main.api.FavoriteApi
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R

/**
 * Another user's profile, avatar and nickname, loaded by the "userId" extra (the ranking podium opens it), with the
 * entry to report that user; an anchor's page also shows the anchor's impression tags and the entry to add some.
 */
class OthersInformationActivity : BaseActivity() {
    private var tags = ArrayList<AnchorTagObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_others_information)
        val userId = intent.getIntExtra("userId", -1)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_report).setOnClickListener { FeedbackActivity.start(this, userId) }
        findViewById<View>(R.id.tv_impression).setOnClickListener { ImpressionActivity.start(this, userId, tags, TAGS) }
        FavoriteApi.getPersonCenter(userId, object : ResponseCallback<PersonCenterObject> {
            override fun onSuccess(dataResponse: PersonCenterObject) {
                ImageLoader.load(this@OthersInformationActivity, dataResponse.avatar, findViewById(R.id.head))
                findViewById<TextView>(R.id.name).text = dataResponse.nickname
                // An anchor (anchorStatus 2, as ChattingPriceActivity reads it) has an anchor card with its tags.
                if (dataResponse.anchorStatus == 2) LiveApi.getAnchorInfo(userId, object : ResponseCallback<AnchorInfo> {
                    override fun onSuccess(dataResponse: AnchorInfo) = showTags(dataResponse.tags.orEmpty())
                })
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }
        })
    }

    private fun showTags(list: List<AnchorTagObject>) {
        tags = ArrayList(list)
        findViewById<TextView>(R.id.tv_tags).text = list.joinToString(", ") { it.name.orEmpty() }
        findViewById<View>(R.id.ll_impression).visibility = View.VISIBLE
    }

    /** ImpressionActivity returns the anchor's tags with the ones added there; they replace those shown. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAGS && resultCode == Activity.RESULT_OK) showTags(data?.getParcelableArrayListExtra("list") ?: return)
    }

    companion object {
        private const val TAGS = 7

        fun start(activity: Activity, userId: Int) {
            activity.startActivity(Intent(activity, OthersInformationActivity::class.java).putExtra("userId", userId))
        }
    }
}
