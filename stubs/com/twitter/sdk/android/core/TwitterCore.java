// Stands in for Twitter Kit's core: the session store and the API client.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private final TwitterApiClient apiClient = new TwitterApiClient();

    public static TwitterCore getInstance() { return INSTANCE; }

    public SessionManager<TwitterSession> getSessionManager() { return sessionManager; }

    public TwitterApiClient getApiClient() { return apiClient; }
}
