package com.caldatia.funny.caldatia.utils.LoginUtils.line

import android.app.Activity
import com.linecorp.linesdk.auth.LineLoginApi

/** Signs in with LINE: its result comes back to the activity's onActivityResult under the request code. */
object LineLoginHelper {
    private const val CHANNEL_ID = "YOUR_LINE_CHANNEL_ID"

    fun login(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, CHANNEL_ID), requestCode)
    }
}
