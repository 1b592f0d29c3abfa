/*
 * Wraps SnapLogin for a single activity. login() passes the SDK's success (external id, display
 * name, avatar URL) or its failure to the listener stored in the field at the moment the answer
 * arrives, so a listener set after login() starts still receives it. With no listener set, answers
 * are dropped.
 */
package com.caldatia.funny.caldatia.utils.LoginUtils.SnapChatUtils

import android.app.Activity
import com.snapchat.kit.sdk.SnapLogin

/** Signs in with Snapchat; the answer goes to the [SnapChatLoginListener]. */
class SnapChatLoginUtils(private val activity: Activity) {
    interface SnapChatLoginListener {
        fun onLogout()
        fun onLoginFailed()
        fun onLoginSucceeded(externalId: String, nickName: String, userHeadUrl: String)
    }

    private var listener: SnapChatLoginListener? = null

    fun setLoginListener(listener: SnapChatLoginListener) {
        this.listener = listener
    }

    fun isUserLoggedIn(): Boolean = SnapLogin.isUserLoggedIn(activity)

    fun login() {
        SnapLogin.login(activity, object : SnapLogin.LoginListener {
            override fun onLoginSucceeded(externalId: String, displayName: String, avatarUrl: String) {
                listener?.onLoginSucceeded(externalId, displayName, avatarUrl)
            }

            override fun onLoginFailed() {
                listener?.onLoginFailed()
            }
        })
    }

    fun logout() {
        SnapLogin.logout(activity)
        // onLogout follows the logout call directly; no SDK answer is awaited.
        listener?.onLogout()
    }
}
