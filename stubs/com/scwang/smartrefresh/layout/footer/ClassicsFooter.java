// Stands in for SmartRefreshLayout's classic footer: shows the pull/release/loading/finished/failed/no-more
// texts (the static fields, settable by the app).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.ClassicsText;

public class ClassicsFooter extends ClassicsText implements RefreshFooter {
    /** Texts: pull up, release, loading, refreshing, finished, failed, nothing more. */
    public static String a = "Pull up to load more", b_3 = "Release to load more", c_3 = "Loading...", d = "Refreshing...",
            e = "Load finished", f = "Load failed", g = "No more data";

    public ClassicsFooter(Context context) { this(context, null); }

    public ClassicsFooter(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected String text(int state) {
        switch (state) {
            case STATE_RELEASE: return b_3;
            case STATE_BUSY: return c_3;
            case STATE_DONE: return e;
            case STATE_FAILED: return f;
            case STATE_NO_MORE: return g;
            default: return a;
        }
    }
}
