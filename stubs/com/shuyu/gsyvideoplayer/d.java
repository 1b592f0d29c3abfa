// Stands in for GSYVideoPlayer's video manager (the obfuscated name the project calls).
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class d {
    /** Releases all videos: every player stops. */
    public static void b() { StandardGSYVideoPlayer.releaseAll(); }
}
