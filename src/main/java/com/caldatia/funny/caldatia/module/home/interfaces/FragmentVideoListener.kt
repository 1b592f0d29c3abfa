package com.caldatia.funny.caldatia.module.home.interfaces

import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.home.bean.VideoItem
import com.caldatia.funny.caldatia.module.home.bean.VideoTypeObject

/** The taps of the home feed that HomeVideoAdapter hands to its screen. */
interface FragmentVideoListener {
    /** pos1 is the live section's list index, pos2 the live's index inside that section. */
    fun onClickLiveItem(pos1: Int, pos2: Int, liveObject: LiveObject)

    fun onClickLiveMore()

    fun onClickVideoTypeItem(videoTypeObject: VideoTypeObject)

    fun onClickFreeMore()

    /** position is the tapped section's index in the adapter's list. */
    fun onClickVideoItem(position: Int, videoObject: VideoItem)
}
