package com.caldatia.funny.caldatia.module.live.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.caldatia.funny.caldatia.widget.giftlayout.model.GiftModel
import com.caldatia.funny.caldatia.widget.giftlayout.model.GiftUserInfo
import com.caldatia.funny.caldatia.widget.giftlayout.periscope.GiftAnimLayout

/**
 * Builds the gift bars of the live room's GiftAnimLayout (sender, gift and count, as the layout's
 * own bar shows them) with the live room itself as their context.
 */
class GiftAdapterCallback(private val activity: Activity) : GiftAnimLayout.GiftAdapterAndCallBack {

    override fun onCreateView(context: Context, parent: ViewGroup, user: GiftUserInfo?, model: GiftModel): View =
        super.onCreateView(activity, parent, user, model)
}
