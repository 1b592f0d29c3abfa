/*
 * Receives the result broadcasts of the Twitter tweet composer and shows the user the outcome in a
 * toast. On success it also posts a UserPreviewActivity.ShareEvent with message "Twitter" on the
 * default EventBus, so subscribers can react to the finished share.
 */
package com.caldatia.funny.caldatia.module.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import org.greenrobot.eventbus.EventBus

class TwitterShareReceivers : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // intent is asserted non-null, so a null intent throws, and any action other than the
        // three checked is ignored.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS" == intent!!.action) {
            ToastUtils.showToast(context.getString(R.string.shared_success))
            val tweetId = intent.extras.getLong("EXTRA_TWEET_ID")
            val event = UserPreviewActivity.ShareEvent(2)
            event.message = "Twitter"
            EventBus.getDefault().post(event)
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE" == intent.action) {
            val retryIntent = intent.extras.getParcelable<Intent>("EXTRA_RETRY_INTENT")
            // The failure toast joins two string resources with no separator between them.
            val message = context.getString(R.string.shared_fail) + context.getString(R.string.please_authorize_twitter)
            ToastUtils.showToast(message)
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL" == intent.action) {
            ToastUtils.showToast(context.getString(R.string.shared_cancel))
        }
    }
}
