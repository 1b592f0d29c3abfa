package com.caldatia.funny.caldatia.utils.LoginUtils.facebook

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/** Signs in with Facebook through its login manager; the answer goes to the [FacebookLoginCallback]. */
class FacebookLoginHelper(private val callbackManager: CallbackManager) {
    private var callback: FacebookLoginCallback? = null

    fun setLoginCallback(callback: FacebookLoginCallback) {
        this.callback = callback
    }

    /** Opens Facebook's sign-in for the public profile. */
    fun login(activity: Activity) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = succeed(result)

            override fun onCancel() {
                callback?.onLoginCancel()
            }

            override fun onError(error: FacebookException) {
                callback?.onLoginError(error)
            }
        })
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile"))
    }

    /** Signs in with the token already active, opening no sign-in screen. */
    fun loginWithCurrentToken() {
        succeed(LoginResult(AccessToken.getCurrentAccessToken() ?: return))
    }

    private fun succeed(result: LoginResult) {
        callback?.onLoginSuccess(result)
        callback?.onProfileLoaded(Profile.getCurrentProfile())
    }

    /** No answer reaches the screen after it is gone. */
    fun release() {
        callback = null
    }
}
