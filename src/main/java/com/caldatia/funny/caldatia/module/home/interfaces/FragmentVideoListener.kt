package com.caldatia.funny.caldatia.module.home.interfaces

import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.home.bean.VideoItem
import com.caldatia.funny.caldatia.module.home.bean.VideoTypeObject

/** The taps of the home feed that HomeVideoAdapter hands to its screen. */
interface FragmentVideoListener {
    /** sectionPosition is the live section's list index, livePosition the live's index inside that section. */
    fun onClickLiveItem(sectionPosition: Int, livePosition: Int, liveObject: LiveObject)

    fun onClickLiveMore()

    fun onClickVideoTypeItem(videoTypeObject: VideoTypeObject)

    fun onClickFreeMore()

    /** position is the tapped section's index in the adapter's list. */
    fun onClickVideoItem(position: Int, videoObject: VideoItem)
}
