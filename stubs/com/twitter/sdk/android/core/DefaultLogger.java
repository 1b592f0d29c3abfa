// Stands in for Twitter Kit's logger at a given android.util.Log level; nothing is logged.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int logLevel) {}
}
