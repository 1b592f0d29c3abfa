package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import com.caldatia.funny.caldatia.module.live.activity.LiveActivity

/** The call room the call flows open by this name: it is LiveActivity (see LiveActivity.start). */
typealias FURenderToNV21ImageExampleActivity = LiveActivity
