package com.caldatia.funny.caldatia.utils.LoginUtils.facebook

import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginResult

/** How a Facebook sign-in went; the profile follows a successful one. */
interface FacebookLoginCallback {
    fun onLoginSuccess(loginResult: LoginResult)
    fun onLoginCancel()
    fun onLoginError(error: FacebookException?)
    fun onProfileLoaded(profile: Profile?)
}
