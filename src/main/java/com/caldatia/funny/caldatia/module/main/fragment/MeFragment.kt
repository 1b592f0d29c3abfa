/*
 * Builds the profile tab from the shared AppConfig.personCenter object. initView wires each entry
 * row to its screen once. onResume rewrites the nickname, id, coins and avatar from that same
 * object every time the tab comes back. Most rows start an activity by class. The live-info row
 * picks between two screens at tap time. The ranking row and the received-gifts row use their own
 * start helper or dialog builder. The fragment keeps no state of its own, and every value is read
 * from AppConfig when it is needed.
 */
package com.caldatia.funny.caldatia.module.main.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseFragment
import com.caldatia.funny.caldatia.module.live.dialog.GiftReceivedDialog
import com.caldatia.funny.caldatia.module.main.activity.RankingListActivity
import com.caldatia.funny.caldatia.module.me.activity.AccountActivity
import com.caldatia.funny.caldatia.module.me.activity.BlacklistActivity
import com.caldatia.funny.caldatia.module.me.activity.ChattingPriceActivity
import com.caldatia.funny.caldatia.module.me.activity.LiveInfoActivity
import com.caldatia.funny.caldatia.module.me.activity.LiveInfoModifyActivity
import com.caldatia.funny.caldatia.module.me.activity.MemberCenterActivity
import com.caldatia.funny.caldatia.module.me.activity.MyVideoActivity
import com.caldatia.funny.caldatia.module.me.activity.PersonalDetailsActivity
import com.caldatia.funny.caldatia.module.me.activity.ScoreExchangeActivity
import com.caldatia.funny.caldatia.module.me.activity.SettingActivity
import com.caldatia.funny.caldatia.module.me.activity.WatchHistoryActivity
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.golive.goo.R

/** The "me" tab: the signed-in user's profile and the entries to the user's own screens. */
class MeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_me

    override fun initView() {
        // The !! throws if there is no root view at this point, whereas onResume returns quietly
        // in the same case.
        val root = getRootView()!!
        // Each of the nine view ids maps to one activity class, and a click starts a fresh Intent
        // from the host activity. To add a row, put its id and class here. The id must exist in
        // fragment_me, or the click listener cannot be set on it.
        mapOf(R.id.tv_setting to SettingActivity::class.java,
                R.id.tv_personal_details to PersonalDetailsActivity::class.java,
                R.id.tv_chatting_price to ChattingPriceActivity::class.java,
                R.id.tv_my_videos to MyVideoActivity::class.java,
                R.id.tv_favourites to WatchHistoryActivity::class.java,
                R.id.tv_blacklist to BlacklistActivity::class.java,
                R.id.tv_score_exchange to ScoreExchangeActivity::class.java,
                R.id.tv_member_centre to MemberCenterActivity::class.java,
                R.id.tv_account to AccountActivity::class.java).forEach { (id, screen) ->
            root.findViewById<View>(id).setOnClickListener { startActivity(Intent(activity, screen)) }
        }
        // Live info already sent (its cover is in the profile) shows first and leads on to the form.
        root.findViewById<View>(R.id.tv_live_info).setOnClickListener {
            // The cover is read at tap time rather than in initView, so a cover saved after the
            // view was built is still picked up.
            val cover = AppConfig.personCenter.liveCover
            // An empty cover is treated the same as a missing one. The modify screen receives the
            // cover plus an empty string as its third argument.
            if (cover.isNullOrEmpty()) LiveInfoActivity.start(activity!!) else LiveInfoModifyActivity.start(activity!!, cover, "")
        }
        root.findViewById<View>(R.id.tv_ranking).setOnClickListener { RankingListActivity.start(activity!!) }
        root.findViewById<View>(R.id.tv_gifts_received).setOnClickListener { GiftReceivedDialog.Builder(activity!!).show() }
    }

    /** MainActivity loads the profile after the tabs are made, so it is shown on every resume. */
    override fun onResume() {
        super.onResume()
        // With no root view there is nothing to fill, so the profile fields are left as they are.
        val root = getRootView() ?: return
        val person = AppConfig.personCenter
        root.findViewById<TextView>(R.id.tv_nickname).text = person.nickname
        // me_user_id and me_coins are format resources, and the id and coin count fill their
        // placeholders.
        root.findViewById<TextView>(R.id.tv_user_id).text = getString(R.string.me_user_id, person.userId)
        root.findViewById<TextView>(R.id.tv_coins).text = getString(R.string.me_coins, person.coins)
        // The avatar URL is loaded into img_head with the host activity as context.
        ImageLoader.load(activity!!, person.avatar, root.findViewById<ImageView>(R.id.img_head))
    }
}
