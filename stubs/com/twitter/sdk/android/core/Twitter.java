// Stands in for Twitter Kit's initialiser; it keeps the configuration and contacts nothing.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) { config = twitterConfig; }
}
