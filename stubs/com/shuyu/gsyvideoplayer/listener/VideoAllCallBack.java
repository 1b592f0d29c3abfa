// Stands in for GSYVideoPlayer's playback callbacks that the project listens for.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onStartPrepared(String url, Object... objects);
    void onPrepared(String url, Object... objects);
    void onAutoComplete(String url, Object... objects);
}
