// Stands in for Twitter Kit's login button. No Twitter account can be had here, so a click answers through the
// callback's failure on the main thread; no result ever comes back to onActivityResult.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) { this(context, null); }

    public TwitterLoginButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public Callback<TwitterSession> getCallback() { return callback; }

    public void setCallback(Callback<TwitterSession> callback) { this.callback = callback; }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        final Callback<TwitterSession> cb = callback;
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> cb.failure(new TwitterException("Twitter login is not available")));
        return handled;
    }
}
