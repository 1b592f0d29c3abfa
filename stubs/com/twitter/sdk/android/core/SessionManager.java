// Stands in for Twitter Kit's session store; no one can sign in here, so there is no active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    public T getActiveSession() { return null; }
}
