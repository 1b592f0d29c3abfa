// Stands in for GSYVideoPlayer's video manager.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    /** Releases all videos: every player stops. */
    public static void releaseAllVideos() { StandardGSYVideoPlayer.releaseAll(); }
}
