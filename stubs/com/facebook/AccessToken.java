// Stands in for the Facebook SDK's access token; no Facebook account can be signed in here, so none is active.
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) { this.userId = userId; }

    public String getUserId() { return userId; }

    /** Whether a current access token is active: never, in this stand-in. */
    public static boolean isCurrentAccessTokenActive() { return false; }

    /** The active access token: none, in this stand-in. */
    public static AccessToken getCurrentAccessToken() { return null; }
}
