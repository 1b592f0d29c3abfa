// Stands in for the Facebook SDK's share dialog. No Facebook account can be had here, so show() answers through
// the registered callback's onError on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {}

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        final FacebookCallback<Sharer.Result> cb = callback;
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> cb.onError(new FacebookException("Facebook sharing is not available")));
    }
}
