// Stands in for SmartRefreshLayout: a FrameLayout holding its content plus a header and a footer. autoRefresh()
// or a pull down past the threshold calls the refresh listener, a pull up calls the load-more listener; the
// finish calls end that state; no-more-data stops load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, which keeps the header and footer outside the content and slides them and
 * the content with the finger, animating back on release or finish, this stub lays them over the
 * content in a FrameLayout and only switches them between visible and gone, with no movement or
 * animation.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final int touchSlop, threshold;
    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true, enableLoadMore = true, noMoreData;
    private int state = IDLE;
    private float downY;
    private int dragging;   // +1 pulling down, -1 pulling up, 0 none

    public SmartRefreshLayout(Context context) { this(context, null); }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) { headerCreator = creator; }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) { footerCreator = creator; }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) header = (RefreshHeader) child;
            else if (child instanceof RefreshFooter && footer == null) footer = (RefreshFooter) child;
            else if (content == null) content = child;
        }
        if (header == null) {
            header = headerCreator != null ? headerCreator.createRefreshHeader(getContext(), this) : new ClassicsHeader(getContext());
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        if (footer == null) {
            footer = footerCreator != null ? footerCreator.createRefreshFooter(getContext(), this) : new ClassicsFooter(getContext());
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        show(header, RefreshInternal.STATE_NONE, false);
        show(footer, RefreshInternal.STATE_NONE, false);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) { refreshListener = listener; return this; }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) { loadMoreListener = listener; return this; }

    public RefreshLayout setEnableRefresh(boolean enabled) { enableRefresh = enabled; return this; }

    public RefreshLayout setEnableLoadMore(boolean enabled) { enableLoadMore = enabled; return this; }

    public boolean isEnableLoadMore() { return enableLoadMore; }

    public RefreshLayout setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (state != LOADING) show(footer, noMore ? RefreshInternal.STATE_NO_MORE : RefreshInternal.STATE_NONE, noMore);
        return this;
    }

    /** Starts a refresh; the refresh listener set by the time the main looper runs is called. */
    public boolean autoRefresh() {
        if (!enableRefresh || state != IDLE) return false;
        state = REFRESHING;
        show(header, RefreshInternal.STATE_BUSY, true);
        // The library animates the header open before calling the refresh listener; this stub
        // calls it on the next main-looper pass, with no animation.
        main.post(() -> {
            if (state != REFRESHING) return;
            if (refreshListener != null) refreshListener.onRefresh(this);
            else end(REFRESHING, true, false);
        });
        return true;
    }

    private boolean startLoadMore() {
        if (!enableLoadMore || noMoreData || state != IDLE) return false;
        state = LOADING;
        show(footer, RefreshInternal.STATE_BUSY, true);
        main.post(() -> {
            if (state != LOADING) return;
            if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
            else end(LOADING, true, false);
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() { return finishRefresh(0, true); }

    public RefreshLayout finishRefresh(int delayed, boolean success) {
        main.postDelayed(() -> end(REFRESHING, success, false), Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() { return finishLoadMore(0, true, false); }

    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMore) {
        main.postDelayed(() -> end(LOADING, success, noMore), Math.max(0, delayed));
        return this;
    }

    private void end(int which, boolean success, boolean noMore) {
        if (state != which) return;
        state = IDLE;
        RefreshInternal view = which == REFRESHING ? header : footer;
        show(view, success ? RefreshInternal.STATE_DONE : RefreshInternal.STATE_FAILED, false);
        if (which == LOADING && noMore) setNoMoreData(true);
    }

    private static void show(RefreshInternal view, int s, boolean visible) {
        if (view == null) return;
        view.onState(s);
        view.getView().setVisibility(visible ? VISIBLE : GONE);
    }

    // ---- pulling ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detect(ev);
        return dragging != 0;
    }

    /** Notes the touch-down point and, on a move past the slop, which way the content is being pulled. */
    private void detect(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE && dragging == 0) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && enableRefresh && (content == null || !content.canScrollVertically(-1))) dragging = 1;
            else if (-dy > touchSlop && enableLoadMore && !noMoreData && (content == null || !content.canScrollVertically(1))) dragging = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        detect(ev);
        if (dragging == 0) return state == IDLE && ev.getActionMasked() != MotionEvent.ACTION_UP;
        float pulled = (ev.getY() - downY) * dragging;
        RefreshInternal view = dragging > 0 ? header : footer;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The library moves the header or footer by the pulled distance at this point;
                // this stub only changes its state text and shows it once pulled is above zero.
                show(view, pulled >= threshold ? RefreshInternal.STATE_RELEASE : RefreshInternal.STATE_PULLING, pulled > 0);
                return true;
            case MotionEvent.ACTION_UP:
                boolean started = pulled >= threshold && (dragging > 0 ? autoRefresh() : startLoadMore());
                if (!started) show(view, RefreshInternal.STATE_NONE, false);
                dragging = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                show(view, RefreshInternal.STATE_NONE, false);
                dragging = 0;
                return true;
            default:
                return true;
        }
    }
}
