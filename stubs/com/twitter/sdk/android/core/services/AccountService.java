// Stands in for Twitter Kit's account service. Twitter cannot be reached here, so a credentials check fails.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    /** A pending request; enqueue answers through the callback's failure on the main thread. */
    public static class Call<T> {
        public void enqueue(final Callback<T> callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.failure(new TwitterException("Twitter is not available")));
        }
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call<>();
    }
}
