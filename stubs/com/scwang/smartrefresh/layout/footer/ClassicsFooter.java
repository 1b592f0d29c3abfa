// Stands in for SmartRefreshLayout's classic footer: shows the pull/release/loading/finished/failed/no-more
// texts (the static fields, settable by the app).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.ClassicsText;

/**
 * The library's classic footer also shows an arrow and a progress icon; this stub shows only the
 * line of text.
 */
public class ClassicsFooter extends ClassicsText implements RefreshFooter {
    /** Texts: pull up, release, loading, refreshing, finished, failed, nothing more. */
    public static String REFRESH_FOOTER_PULLUP = "Pull up to load more", REFRESH_FOOTER_RELEASE = "Release to load more",
            REFRESH_FOOTER_LOADING = "Loading...", REFRESH_FOOTER_REFRESHING = "Refreshing...",
            REFRESH_FOOTER_FINISH = "Load finished", REFRESH_FOOTER_FAILED = "Load failed", REFRESH_FOOTER_ALLLOADED = "No more data";

    public ClassicsFooter(Context context) { this(context, null); }

    public ClassicsFooter(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected String text(int state) {
        switch (state) {
            case STATE_RELEASE: return REFRESH_FOOTER_RELEASE;
            case STATE_BUSY: return REFRESH_FOOTER_LOADING;
            case STATE_DONE: return REFRESH_FOOTER_FINISH;
            case STATE_FAILED: return REFRESH_FOOTER_FAILED;
            case STATE_NO_MORE: return REFRESH_FOOTER_ALLLOADED;
            default: return REFRESH_FOOTER_PULLUP;
        }
    }
}
