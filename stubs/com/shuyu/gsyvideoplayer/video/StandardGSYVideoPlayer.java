// Stands in for GSYVideoPlayer's standard player view, with no media: it holds a URL, a cover, a title, back and
// fullscreen buttons; starting play reports onStartPrepared to the callback on the main thread and nothing more.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class StandardGSYVideoPlayer extends FrameLayout {
    private static final Set<StandardGSYVideoPlayer> PLAYERS = Collections.newSetFromMap(new WeakHashMap<>());

    private final Handler main = new Handler(Looper.getMainLooper());
    private final FrameLayout thumb;
    private final TextView title;
    private final ImageView back, fullscreen;
    private VideoAllCallBack callBack;
    private String url, titleText;
    private boolean touchWidget, playing, paused;

    public StandardGSYVideoPlayer(Context context) { this(context, null); }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = new FrameLayout(context);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        back = new ImageView(context);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        fullscreen = new ImageView(context);
        addView(fullscreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        synchronized (PLAYERS) { PLAYERS.add(this); }
    }

    /**
     * The cacheWithPlay argument is ignored, and the result only tells whether the url is
     * non-empty; no media is loaded or checked.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.titleText = title;
        this.title.setText(title);
        return url != null && !url.isEmpty();
    }

    public void setThumbImageView(View view) {
        thumb.removeAllViews();
        if (view != null) thumb.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTitleTextView() { return title; }
    public ImageView getBackButton() { return back; }
    public ImageView getFullscreenButton() { return fullscreen; }

    /**
     * The flag is stored but never read, so touch gestures are not turned on or off as they are in
     * the library player.
     */
    public void setIsTouchWiget(boolean touchWidget) { this.touchWidget = touchWidget; }

    public void setVideoAllCallBack(VideoAllCallBack callBack) { this.callBack = callBack; }

    /** Starts preparing the URL; with no media to play, the player reports onStartPrepared and stays there. */
    public void startPlayLogic() {
        playing = true;
        paused = false;
        main.post(() -> {
            if (playing && callBack != null) callBack.onStartPrepared(url, titleText);
        });
    }

    public void onVideoPause() { if (playing) paused = true; }

    public void onVideoResume() { paused = false; }

    /** Stops every player (the video manager's release-all). */
    public static void releaseAll() {
        synchronized (PLAYERS) {
            for (StandardGSYVideoPlayer p : PLAYERS) { p.playing = false; p.paused = false; }
        }
    }
}
