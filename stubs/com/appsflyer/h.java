// Stands in for AppsFlyer's event tracker (the obfuscated name the project calls): accepts events, records nothing.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class h {
    private static final h INSTANCE = new h();

    /** The tracker. */
    public static h c() { return INSTANCE; }

    /** Tracks an in-app event with its values: nothing is recorded. */
    public void a(Context context, String eventName, Map<String, String> eventValues) {}
}
