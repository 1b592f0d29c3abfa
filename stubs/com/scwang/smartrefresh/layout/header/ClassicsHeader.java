// Stands in for SmartRefreshLayout's classic header: shows the pull/release/refreshing/finished/failed texts
// (the static fields, settable by the app) and the time of the last successful refresh.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.ClassicsText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The library's classic header also shows an arrow and a progress icon; this stub shows only text,
 * and its last-update line stays hidden until a refresh of this view finishes.
 */
public class ClassicsHeader extends ClassicsText implements RefreshHeader {
    /** Texts: pull down, refreshing, loading, release, finished, failed, last update (a date pattern). */
    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh", REFRESH_HEADER_REFRESHING = "Refreshing...",
            REFRESH_HEADER_LOADING = "Loading...", REFRESH_HEADER_RELEASE = "Release to refresh",
            REFRESH_HEADER_FINISH = "Refresh finished", REFRESH_HEADER_FAILED = "Refresh failed", REFRESH_HEADER_LASTTIME = "'Last update' M-d HH:mm";

    private final TextView lastTime;

    public ClassicsHeader(Context context) { this(context, null); }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastTime = new TextView(context);
        lastTime.setGravity(android.view.Gravity.CENTER);
        lastTime.setVisibility(GONE);
        addView(lastTime);
    }

    @Override
    protected String text(int state) {
        switch (state) {
            case STATE_RELEASE: return REFRESH_HEADER_RELEASE;
            case STATE_BUSY: return REFRESH_HEADER_REFRESHING;
            case STATE_DONE: return REFRESH_HEADER_FINISH;
            case STATE_FAILED: return REFRESH_HEADER_FAILED;
            default: return REFRESH_HEADER_PULLDOWN;
        }
    }

    @Override
    public void onState(int state) {
        super.onState(state);
        if (state == STATE_DONE && lastTime != null) {
            Date now = new Date();
            String shown;
            try {
                shown = new SimpleDateFormat(REFRESH_HEADER_LASTTIME, Locale.getDefault()).format(now);
            } catch (IllegalArgumentException notAPattern) {
                shown = REFRESH_HEADER_LASTTIME + " " + new SimpleDateFormat("M-d HH:mm", Locale.getDefault()).format(now);
            }
            lastTime.setText(shown);
            lastTime.setVisibility(VISIBLE);
        }
    }
}
