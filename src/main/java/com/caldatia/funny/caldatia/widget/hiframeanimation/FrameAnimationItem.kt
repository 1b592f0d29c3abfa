package com.caldatia.funny.caldatia.widget.hiframeanimation

/** One frame: a picture under assets/ and how long it shows (ms). */
class FrameAnimationItem(val assetPath: String, val duration: Int)
