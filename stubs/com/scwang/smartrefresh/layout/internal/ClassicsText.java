// Stands in for the common part of SmartRefreshLayout's classic header and footer: a line of state text.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;

public abstract class ClassicsText extends LinearLayout implements RefreshInternal {
    protected final TextView title;

    protected ClassicsText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(title);
        onState(STATE_NONE);
    }

    /** The text shown for a state. */
    protected abstract String text(int state);

    @Override
    public View getView() { return this; }

    @Override
    public void onState(int state) { title.setText(text(state)); }

    /** The first colour is the background, the second (if any) the text colour. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) setBackgroundColor(colors[0]);
        if (colors.length > 1) title.setTextColor(colors[1]);
    }
}
