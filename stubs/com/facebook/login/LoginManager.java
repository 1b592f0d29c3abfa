// Stands in for the Facebook SDK's login manager (com.facebook.login.LoginManager). No Facebook account can be
// had here, so a login answers through the registered callback's onError on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    /** The login manager. */
    public static LoginManager getInstance() { return INSTANCE; }

    /** Logs out: there is never a signed-in user to forget. */
    public void logOut() {}

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> cb.onError(new FacebookException("Facebook login is not available")));
    }
}
