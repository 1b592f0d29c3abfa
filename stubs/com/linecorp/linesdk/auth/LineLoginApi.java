// Stands in for the LINE SDK's login entry. No LINE account can be had here: the login intent is a plain empty one,
// and any result read back is a cancel (no data) or an error.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

public final class LineLoginApi {
    private LineLoginApi() {}

    public static Intent getLoginIntent(Context context, String channelId) { return new Intent(); }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("Login cancelled"));
        return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("LINE login is not available"));
    }
}
