package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

/** The multi-guest live room; so far only its log tag is used (GiftBarClickListener). */
class MoreLiveActivity {
    companion object {
        const val TAG = "MoreLiveActivity"
    }
}
