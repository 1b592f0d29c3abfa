// Stands in for Snapchat's sign-in kit (a sign-in service, not rebuilt here). Nobody can be signed in with Snapchat
// here: nobody is ever logged in, and a login answers through the listener's onLoginFailed on the main thread.
package com.snapchat.kit.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

object SnapLogin {
    interface LoginListener {
        fun onLoginSucceeded(externalId: String, displayName: String, avatarUrl: String)
        fun onLoginFailed()
    }

    fun isUserLoggedIn(context: Context): Boolean = false

    fun login(context: Context, listener: LoginListener) {
        Handler(Looper.getMainLooper()).post { listener.onLoginFailed() }
    }

    /** Forgets the signed-in user: there never is one. */
    fun logout(context: Context) {
    }
}
