// Stands in for SmartRefreshLayout's header/footer contract: a view told each state of the layout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    int STATE_NONE = 0, STATE_PULLING = 1, STATE_RELEASE = 2, STATE_BUSY = 3, STATE_DONE = 4, STATE_FAILED = 5, STATE_NO_MORE = 6;

    View getView();

    void onState(int state);

    void setPrimaryColors(int... colors);
}
