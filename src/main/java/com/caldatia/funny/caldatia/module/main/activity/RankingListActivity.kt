/*
 * Shows a leaderboard screen that combines one of three categories (charm, gift, wealth) with one
 * of three periods (day, week, month), giving nine type codes. The category tabs and the period
 * popup menu both set currentType and call loadRanking, and the pull-to-refresh and load-more
 * listeners reload whatever currentType holds. loadRanking fetches the entries through
 * FavoriteApi, passes the first three to updateRankings for the podium views and puts the rest
 * into rankList, which the adapter shows. The podium user ids stored by updateRankings back the
 * avatar taps, which open a profile, and the talk taps, which create a SendBird group channel and
 * open the message screen.
 */
package com.caldatia.funny.caldatia.module.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import com.golive.goo.R
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.login.activity.LoginActivity
import com.caldatia.funny.caldatia.module.main.bean.RankItem
import com.caldatia.funny.caldatia.module.main.adapter.RankListAdapter
import com.caldatia.funny.caldatia.module.main.api.FavoriteApi
import com.caldatia.funny.caldatia.module.messages.activitys.PrivateGroupChannelMessageActivity
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdHelper
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.common.AppConfig
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sendbird.android.GroupChannel
import org.greenrobot.eventbus.EventBus

class RankingListActivity : BaseActivity() {
    private lateinit var refreshLayout : SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var divider: View
    private lateinit var imageBack: ImageView
    private lateinit var textSelect: TextView
    private lateinit var backgroundLayout: RelativeLayout
    private lateinit var textWealth: TextView
    private lateinit var textCharm: TextView
    private lateinit var textGift: TextView

    private lateinit var imageGoldRankHead: ImageView
    private lateinit var imageGoldRankTalk: ImageView
    private lateinit var textGoldRankName: TextView
    private lateinit var textGoldRankNumber: TextView

    private lateinit var imageSilverRankHead: ImageView
    private lateinit var imageSilverRankTalk: ImageView
    private lateinit var textSilverRankName: TextView
    private lateinit var textSilverRankNumber: TextView

    private lateinit var imageCopperRankHead: ImageView
    private lateinit var imageCopperRankTalk: ImageView
    private lateinit var textCopperRankName: TextView
    private lateinit var textCopperRankNumber: TextView

    /**
     * Set only by pull-to-refresh. While it is true, onLoadMore requests nothing and just closes
     * the footer with the no-more-data state.
     */
    private var refreshing = false
    /**
     * Holds the entries from fourth place on. The same instance is handed to RankListAdapter, and
     * each successful load clears and refills it in place.
     */
    private lateinit var rankList : MutableList<RankItem>
    private lateinit var rankAdapter: RankListAdapter
    /**
     * Podium user ids start at -1 and stay -1 for a place the last response did not fill. The head
     * and talk listeners pass them on unchanged.
     */
    private var goldUserId = -1
    private var silverUserId = -1
    private var copperUserId = -1

    private var pageIndex = 1
    private var pageSize = 15

    private var noneType = -1
    /**
     * The value 1 equals charmDayType. This matches initViews marking textCharm as selected,
     * so the first load shows the daily charm ranking.
     */
    private var currentType = 1
    /**
     * Type codes sent to FavoriteApi.getRanking. updateRankings groups them by category (charm
     * 1/3/5, gift 2/4/6, wealth 7/8/9) to choose which value the podium shows.
     */
    private var charmDayType = 1
    private var giftDayType = 2
    private var charmWeekType = 3
    private var giftWeekType = 4
    private var charmMonthType = 5
    private var giftMonthType = 6
    private var wealthDayType = 7
    private var wealthWeekType = 8
    private var wealthMonthType = 9

    companion object {
        private val TAG: String = RankingListActivity::class.java.simpleName

        /**
         * Starts the screen from any activity with a plain explicit intent and no extras.
         */
        fun start(activity: Activity){
            activity.startActivity(Intent(activity, RankingListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view setup runs first because setListeners, initAdapter and initRefreshLayout all
        // use the lateinit views it assigns. initRefreshLayout comes last because its automatic
        // first load fills rankList and the adapter created just before.
        setContentView(R.layout.activity_ranking_list)
        initViews()
        setListeners()
        initAdapter()
        initRefreshLayout()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()

        // A login state of -1 sends the user to login on every resume, so returning without
        // logging in opens the login screen again.
        if (DeviceUtils2.getLoginState(this) == -1){
            LoginActivity.start(this,this)
        }
    }

    override fun initViews() {
        refreshLayout = findViewById(R.id.smartRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        divider = findViewById(R.id.view)
        imageBack = findViewById(R.id.back)
        textSelect = findViewById(R.id.tv_select)
        textWealth = findViewById(R.id.tv_wealth)
        textCharm = findViewById(R.id.tv_charm)
        textGift = findViewById(R.id.tv_gift)
        backgroundLayout = findViewById(R.id.rl_background)

        imageGoldRankHead = findViewById(R.id.img_gold_rank_head)
        imageGoldRankTalk = findViewById(R.id.img_gold_rank_talk)
        textGoldRankName = findViewById(R.id.tv_gold_rank_name)
        textGoldRankNumber = findViewById(R.id.tv_gold_rank_number)

        imageSilverRankHead = findViewById(R.id.img_silver_rank_head)
        imageSilverRankTalk = findViewById(R.id.img_silver_rank_talk)
        textSilverRankName = findViewById(R.id.tv_silver_rank_name)
        textSilverRankNumber = findViewById(R.id.tv_silver_rank_number)

        imageCopperRankHead = findViewById(R.id.img_copper_rank_head)
        imageCopperRankTalk = findViewById(R.id.img_copper_rank_talk)
        textCopperRankName = findViewById(R.id.tv_copper_rank_name)
        textCopperRankNumber = findViewById(R.id.tv_copper_rank_number)

        // The divider takes the status bar height because onResume makes the status bar
        // transparent, which leaves the content under it.
        setHeightToStatusBar(divider)
        // Selecting charm here is what makes the other listeners and the date menu resolve to a
        // charm type until another tab is tapped.
        textCharm.isSelected = true
        recyclerView.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
    }

    override fun setListeners() {
        imageBack.setOnClickListener{
            finish()
        }

        textSelect.setOnClickListener {
            showDateMenu(it)
        }

        // The three tab listeners keep exactly one tab selected, and the date menu reads that flag
        // later. The period comes from comparing textSelect's text with literal strings. If it
        // matches none of them, only the selection and background change and nothing loads.
        textWealth.setOnClickListener {
            textWealth.isSelected = true
            textCharm.isSelected = false
            textGift.isSelected = false
            backgroundLayout.setBackgroundResource(R.mipmap.icon_di_wealth)
            if (textSelect.text == "day"){
                currentType = wealthDayType
                loadRanking(wealthDayType)
            }else if (textSelect.text == "week"){
                currentType = wealthWeekType
                loadRanking(wealthWeekType)
            }else if (textSelect.text == "month"){
                currentType = wealthMonthType
                loadRanking(wealthMonthType)
            }
        }
        textCharm.setOnClickListener {
            textWealth.isSelected = false
            textCharm.isSelected = true
            textGift.isSelected = false
            backgroundLayout.setBackgroundResource(R.mipmap.icon_di_charm)
            if (textSelect.text == "day"){
                currentType = charmDayType
                loadRanking(charmDayType)
            }else if (textSelect.text == "week"){
                currentType = charmWeekType
                loadRanking(charmWeekType)
            }else if (textSelect.text == "month"){
                currentType = charmMonthType
                loadRanking(charmMonthType)
            }
        }
        textGift.setOnClickListener {
            textWealth.isSelected = false
            textCharm.isSelected = false
            textGift.isSelected = true
            backgroundLayout.setBackgroundResource(R.mipmap.icon_di_gift)
            if (textSelect.text == "day"){
                currentType = giftDayType
                loadRanking(giftDayType)
            }else if (textSelect.text == "week"){
                currentType = giftWeekType
                loadRanking(giftWeekType)
            }else if (textSelect.text == "month"){
                currentType = giftMonthType
                loadRanking(giftMonthType)
            }
        }

        // Before the first load, or for an empty place, these taps open the profile with id -1.
        imageGoldRankHead.setOnClickListener {
            OthersInformationActivity.start(this,goldUserId)
        }
        imageSilverRankHead.setOnClickListener {
            OthersInformationActivity.start(this,silverUserId)
        }
        imageCopperRankHead.setOnClickListener {
            OthersInformationActivity.start(this,copperUserId)
        }

        // The displayed podium name becomes the channel name and the title passed to the message
        // screen.
        imageGoldRankTalk.setOnClickListener {
            createChatChannel(goldUserId,textGoldRankName.text.toString())
        }
        imageSilverRankTalk.setOnClickListener {
            createChatChannel(silverUserId,textSilverRankName.text.toString())
        }
        imageCopperRankTalk.setOnClickListener {
            createChatChannel(copperUserId,textCopperRankName.text.toString())
        }
    }

    /**
     * The channel has two members, the tapped user and the current user. On failure the dialog is
     * dismissed and nothing else happens. On success the channel is posted to EventBus (sticky, so
     * the message screen receives it when it registers) before the message screen starts.
     */
    private fun createChatChannel(userId : Int,userName : String){
        val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.creating_the_chat_channel_please_wait), false)
        dialog.show()
        // The member list is the tapped user's id followed by the current user's id, both as
        // strings.
        val members = arrayListOf(userId.toString(),AppConfig.getUserId().toString())
        SendBirdHelper.createGroupChannel(members, false, null, userName, false, true,
            object : ChannelCallback() {
                override fun onResult(success: Boolean, channel: GroupChannel?) {
                    dialog.dismiss()
                    if (success){
                        EventBus.getDefault().postSticky(channel)
                        PrivateGroupChannelMessageActivity.start(this@RankingListActivity,userName)
                    }
                }
            })
    }

    private fun showDateMenu(view: View) {
        // The menu is built on the application context rather than the activity, with the tapped
        // view as its anchor.
        val menu = PopupMenu(this.applicationContext, view)

        menu.menuInflater.inflate(R.menu.date_menu, menu.menu)

        // Each period item first rewrites textSelect and then picks the type from whichever tab is
        // selected. For example, with gift selected, choosing week sets type 4. Known items return
        // true as handled, and any other item returns false.
        menu.setOnMenuItemClickListener {
            when{
                (it.itemId == R.id.switch_day) -> {
                    textSelect.text = getString(R.string.day)
                    when{
                        (textCharm.isSelected) -> {
                            currentType = charmDayType
                            loadRanking(charmDayType)
                        }
                        (textGift.isSelected) -> {
                            currentType = giftDayType
                            loadRanking(giftDayType)
                        }
                        (textWealth.isSelected) -> {
                            currentType = wealthDayType
                            loadRanking(wealthDayType)
                        }
                    }
                }
                (it.itemId == R.id.switch_week) -> {
                    textSelect.text = getString(R.string.week)
                    when{
                        (textCharm.isSelected) -> {
                            currentType = charmWeekType
                            loadRanking(charmWeekType)
                        }
                        (textGift.isSelected) -> {
                            currentType = giftWeekType
                            loadRanking(giftWeekType)
                        }
                        (textWealth.isSelected) -> {
                            currentType = wealthWeekType
                            loadRanking(wealthWeekType)
                        }
                    }
                }
                (it.itemId == R.id.switch_month) -> {
                    textSelect.text = getString(R.string.month)
                    when{
                        (textCharm.isSelected) -> {
                            currentType = charmMonthType
                            loadRanking(charmMonthType)
                        }
                        (textGift.isSelected) -> {
                            currentType = giftMonthType
                            loadRanking(giftMonthType)
                        }
                        (textWealth.isSelected) -> {
                            currentType = wealthMonthType
                            loadRanking(wealthMonthType)
                        }
                    }
                }
                else -> {
                    // Returning false leaves the event unhandled and leaves both the label and
                    // currentType unchanged.
                    return@setOnMenuItemClickListener false
                }
            }
            true
        }

        menu.show()
    }

    private fun initAdapter() {
        // The list starts empty, so the adapter has nothing to show until the first successful
        // load.
        rankList = arrayListOf()
        rankAdapter = RankListAdapter(rankList)
        recyclerView.adapter = rankAdapter
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableRefresh(true)
        // autoRefresh starts the first load by running the refresh path, which uses currentType
        // (charm day at start).
        refreshLayout.autoRefresh()
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                refreshing = true
                loadRanking(currentType)
                // Each refresh clears the no-more-data state and turns load more back on, since an
                // empty result or a failure may have switched it off.
                refreshLayout.setNoMoreData(false)
                if (!refreshLayout.isEnableLoadMore){
                    refreshLayout.setEnableLoadMore(true)
                }
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(layout: RefreshLayout) {
                if (!refreshing) {
                    // Load more reloads the whole ranking for currentType. On success that
                    // replaces rankList instead of adding to it.
                    refreshLayout.setNoMoreData(false)
                    loadRanking(currentType)
                } else {
                    refreshLayout.finishLoadMore()
                    refreshLayout.setNoMoreData(true)
                }
            }
        })
    }

    /**
     * Every callback ends the refresh animation after a 1000 ms delay, so the spinner stops
     * whether the request succeeds, fails or errors.
     */
    private fun loadRanking(type : Int){
        FavoriteApi.getRanking(type,object : ResponseCallback<List<RankItem>> {
            override fun onSuccess(dataResponse: List<RankItem>) {
                dataResponse.let{
                    // The refresh is ended as successful before the views are updated.
                    refreshLayout.finishRefresh(1000, true)
                    rankList.clear()
                    // The first three entries fill the podium, the rest go to the list
                    // (places nobody holds yet are filled with an empty entry, id -1)
                    updateRankings(it + List(maxOf(0, 3 - it.size)) { RankItem().apply { userId = -1 } },type)
                    // Example: with 5 entries the podium takes entries 0 to 2 and rankList gets 2.
                    // With 2 entries one empty entry is padded onto the podium, and drop(3) leaves
                    // rankList empty.
                    rankList.addAll(it.drop(3))
                    // The adapter is given the type only when there are list rows. Otherwise load
                    // more is switched off until the next refresh turns it on again.
                    if (rankList.size > 0) {
                        rankAdapter.setType(type)
                    }else{
                        refreshLayout.setEnableLoadMore(false)
                    }
                }
            }

            // A period without gifts is an empty ranking, not the last one shown.
            override fun onEmpty() = onSuccess(emptyList())

            // A failure ends both refresh and load more as unsuccessful, with no more data
            // flagged. The existing rows and podium stay as they were. Load more is switched off
            // only when nothing is listed.
            override fun onFailure(message: String?) {
                refreshLayout.finishRefresh(1000,false)
                refreshLayout.finishLoadMore(1000,false,true)
                if (rankList.size == 0) {
                    refreshLayout.setEnableLoadMore(false)
                }
            }

            // An error shows a toast and logs the stack trace. Unlike onFailure, it turns load
            // more on when the list is empty, so the user can pull up to retry.
            override fun onError(throwable: Throwable) {
                refreshLayout.finishRefresh(1000,false)
                refreshLayout.finishLoadMore(1000,false,true)
                throwable.printStackTrace()
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                if (rankList.size == 0) {
                    refreshLayout.setEnableLoadMore(true)
                }
            }
        })
    }

    /**
     * Requires at least three entries, because indexes 0 to 2 are read directly. loadRanking pads
     * shorter responses with id -1 entries to meet this.
     */
    private fun updateRankings(list : List<RankItem>,type: Int){
        ImageLoader.load(this,list[0].avatarUrl,imageGoldRankHead)
        ImageLoader.load(this,list[1].avatarUrl,imageSilverRankHead)
        ImageLoader.load(this,list[2].avatarUrl,imageCopperRankHead)

        textGoldRankName.text = list[0].name
        textSilverRankName.text = list[1].name
        textCopperRankName.text = list[2].name

        // Charm types show charmValue, and gift and wealth types both show giftValue. A type
        // outside the nine codes leaves the podium numbers as they were.
        when(type){
            charmDayType, charmWeekType, charmMonthType -> {
                textGoldRankNumber.text = list[0].charmValue.toString()
                textSilverRankNumber.text = list[1].charmValue.toString()
                textCopperRankNumber.text = list[2].charmValue.toString()
            }
            giftDayType, giftWeekType, giftMonthType -> {
                textGoldRankNumber.text = list[0].giftValue.toString()
                textSilverRankNumber.text = list[1].giftValue.toString()
                textCopperRankNumber.text = list[2].giftValue.toString()
            }
            wealthDayType, wealthWeekType, wealthMonthType -> {
                textGoldRankNumber.text = list[0].giftValue.toString()
                textSilverRankNumber.text = list[1].giftValue.toString()
                textCopperRankNumber.text = list[2].giftValue.toString()
            }
        }

        // The ids are stored last, so head and talk taps always use the users whose names and
        // avatars were just set.
        goldUserId = list[0].userId
        silverUserId = list[1].userId
        copperUserId = list[2].userId
    }
}
