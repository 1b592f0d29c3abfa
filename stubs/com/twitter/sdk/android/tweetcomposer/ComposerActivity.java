// Stands in for Twitter Kit's tweet composer. No one can sign in to Twitter here, so it is never reached with a
// session; its intent is a plain empty one.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity {
    public static class Builder {
        public Builder(Context context) {}

        public Builder session(TwitterSession session) {
            if (session == null) throw new IllegalArgumentException("TwitterSession must not be null");
            return this;
        }

        public Builder text(String text) { return this; }

        public Builder hashtags(String... hashtags) { return this; }

        public Intent createIntent() { return new Intent(); }
    }
}
