package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import io.agora.rtc.Constants

/** The video profiles a user may choose for a live, lowest first; DeviceUtils2.videoProfileIndex picks one. */
object Values {
    @JvmField
    val VIDEO_PROFILES = intArrayOf(
            Constants.VIDEO_PROFILE_120P,
            Constants.VIDEO_PROFILE_180P,
            Constants.VIDEO_PROFILE_240P,
            Constants.VIDEO_PROFILE_360P,
            Constants.VIDEO_PROFILE_480P,
            Constants.VIDEO_PROFILE_720P)
}
