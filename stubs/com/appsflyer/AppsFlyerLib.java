// Stands in for AppsFlyer analytics: accepts the set-up calls and the in-app events, and records nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) { return this; }

    public void startTracking(Application application) {}

    /** Tracks an in-app event with its values: nothing is recorded. */
    public void trackEvent(Context context, String eventName, Map<String, String> eventValues) {}
}
