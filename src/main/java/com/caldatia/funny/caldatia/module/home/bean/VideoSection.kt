package com.caldatia.funny.caldatia.module.home.bean

/** A block of the home feed: type 1 the lives, 2 the video type tabs, 3 one video. */
class VideoSection {
    var type = 0
    var lives: ArrayList<LiveObject>? = null
    var videoTypes: List<VideoTypeObject>? = null
    var video: VideoItem? = null
}
