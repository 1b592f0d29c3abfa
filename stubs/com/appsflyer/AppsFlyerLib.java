// Stands in for AppsFlyer analytics: accepts the set-up calls and records nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) { return this; }

    public void startTracking(Application application) {}
}
