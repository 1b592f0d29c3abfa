// Stands in for TalkingData analytics: accepts the calls and records nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {
    private TCAgent() {}

    public static void setReportUncaughtExceptions(boolean report) {}

    public static void onEvent(Context context, String eventId) {}
}
