/*
 * Lists lives from VideoRepository in a paged two-column grid and sends each tap to a call invite
 * or to a room join, depending on the item. The launching screen passes a list of VideoTypeObject
 * in a nested bundle, and onCreate unpacks it into headerList. initRefresh starts an automatic
 * refresh. The refresh and load-more listeners both call fetchLives, whose callback appends to
 * liveList, advances page and sets noMoreData for the next load-more. For calls, openInviteChannel
 * creates a group channel behind a loading dialog, an invite message is sent over it, and
 * CallActivity opens once the send succeeds.
 */
package com.caldatia.funny.caldatia.module.home.activitys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.golive.goo.R
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.home.adapter.LiveAdapter
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.home.bean.VideoTypeObject
import com.caldatia.funny.caldatia.module.home.video.VideoRepository
import com.caldatia.funny.caldatia.module.live.activity.CallActivity
import com.caldatia.funny.caldatia.module.live.activity.rtcwithfu.FURenderToNV21ImageExampleActivity
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.main.services.LiveService
import com.caldatia.funny.caldatia.module.me.activity.AccountActivity
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdHelper
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sendbird.android.GroupChannel
import com.sendbird.android.BaseMessage
import org.json.JSONObject

/**
 * Shows lives in a two-column grid with pull-to-refresh and paging. What a tap does depends on the
 * item's liveType.
 */
class AnchorLiveActivity : BaseActivity() {
    companion object {
        private const val TAG = "AnchorLiveActivity"

        /**
         * Packs typeList under "typeList" in a Bundle stored as the "bundle" extra. onCreate reads
         * both keys with !!, so an intent built any other way throws when the activity is created.
         */
        fun start(
            activity: Activity, typeList: ArrayList<VideoTypeObject>
        ) {
            val intent = Intent(activity, AnchorLiveActivity::class.java)
            val bundle = Bundle()

            bundle.putParcelableArrayList("typeList", typeList)

            intent.putExtra("bundle", bundle)
            activity.startActivity(intent)
        }
    }

    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var relativeLayout: RelativeLayout

    private lateinit var backImageView: ImageView
    private lateinit var titleTextView: TextView

    private lateinit var adapter: LiveAdapter
    private lateinit var liveList: MutableList<LiveObject>
    private lateinit var headerList: MutableList<VideoTypeObject>

    /**
     * Set from the size of the last successful page and cleared on refresh. The load-more listener
     * reads it to decide whether to fetch at all.
     */
    private var noMoreData: Boolean = false
    /**
     * The next page to request, starting at 1 after each refresh. It grows only after a successful
     * fetch, so a failed load asks for the same page again.
     */
    private var page = 1
    private var pageSize = 10
    /**
     * Read once when the activity is built, so a later change to the configured type does not
     * reach this screen's requests.
     */
    private var type = AppConfig.getLiveType()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_video)
        headerList = ArrayList()
        headerList.addAll(intent.getBundleExtra("bundle")!!
            .getParcelableArrayList<VideoTypeObject>("typeList")!!)

        // The order matters. initViews binds the views that setupAdapter and setListeners
        // use, and initRefresh needs the adapter and liveList to exist.
        initViews()
        setupAdapter()
        setListeners()
        initRefresh()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun initViews() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        relativeLayout = findViewById(R.id.relative)
        titleTextView = findViewById(R.id.title)
        backImageView = findViewById(R.id.back)

        relativeLayout.setBackgroundResource(R.drawable.background_gradien_535959_to_313443)

        val statusBar = findViewById<View>(R.id.space)
        // Sizes the spacer to the status bar height so the header sits below the status bar, which
        // onResume makes transparent.
        statusBar.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(this))

        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.addItemDecoration(
            SpaceItemDecoration(
                0, DensityUtils.dp2px(this, 10f),
                DensityUtils.dp2px(this, 10f), 0
            )
        )

        titleTextView.text = this.getString(R.string.live)
    }

    override fun setListeners() {
        backImageView.setOnClickListener { finish() }
    }

    private fun setupAdapter() {
        liveList = ArrayList<LiveObject>()
        // The adapter gets the screen width less 40dp. For example, if dp2px turns 40dp into 120px
        // on a 1080px-wide screen, LiveAdapter receives 960.
        val liveItemWidth = DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 40f)
        // The adapter shares this liveList instance, so refresh and fetchLives change the grid by
        // editing the list and calling notifyDataSetChanged.
        adapter = LiveAdapter(liveItemWidth, liveList, this)

        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            val live = liveList[position]
            // The current user's own live is not clickable
            if (live.anchorId == AppConfig.getUserId()) return@setOnItemClickListener
            // Status 1 only shows a busy toast and status 3 starts the invite. Any other status,
            // like any liveType other than 1, 2 or 3, does nothing.
            if (live.liveType == 1) {
                if (live.status == 1) {
                    ToastUtils.showToast(getString(R.string.the_anchor_is_talking_someone_please_call_back_later))
                } else if (live.status == 3) {
                    // A balance equal to the price passes. With a price of 50, 50 coins go on to
                    // the invite and 49 coins show the purchase dialog.
                    if (AppConfig.personCenter.coins < live.price) {
                        showNotEnoughCoins()
                    } else {
                        // The payload is built before the invite, so it holds the nickname, room,
                        // price, anchor and caller as they were at tap time.
                        val jsonObject = JSONObject()
                        jsonObject.put(LiveService.keyUserName(), AppConfig.personCenter.nickname)
                        jsonObject.put(LiveService.keyRoomId(), live.roomId)
                        jsonObject.put(LiveService.keyPrice(), live.price)
                        jsonObject.put(LiveService.keyAnchorId(), live.anchorId)
                        jsonObject.put(LiveService.keyAudienceId(), AppConfig.getUserId())
                        openInviteChannel(
                            live.anchorId, live.nickname,
                            this.getString(R.string.inviting_the_anchor)
                        ) {
                            // A failed channel creation arrives as null. The loading dialog is
                            // already dismissed, so the tap ends without sending anything.
                            if (it == null) return@openInviteChannel
                            SendBirdHelper.sendMessage(
                                it,
                                "",
                                jsonObject.toString(),
                                LiveService.typeInvite(),
                                object : ChannelCallback() {
                                    override fun onResult(success: Boolean, result: BaseMessage?) {
                                        if (success) {
                                            // CallActivity opens only after the invite message is
                                            // sent, and it gets the URL of the same channel. A
                                            // failed send leaves the user on this screen.
                                            CallActivity.start(
                                                this@AnchorLiveActivity,
                                                live,
                                                null,
                                                it.url
                                            )
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            } else if (live.liveType == 2) {
                // This type joins with no coin check and no confirmation.
                openLiveRoom(live)
            } else if (live.liveType == 3) {
                if (AppConfig.personCenter.coins < live.price) {
                    showNotEnoughCoins()
                } else {
                    val title = getString(R.string.gold_show_in_progress)
                    val msg = getString(R.string.gold_show_tip)
                    val buyNow = getString(R.string.confirm)
                    // The room opens only when the dialog reports it was not cancelled. The coin
                    // check above runs before the dialog, not after.
                    DialogUtils.showConfirmDialog(this, title, msg, buyNow) { _, cancel ->
                        if (!cancel) openLiveRoom(live)
                    }
                }
            }
        }
    }

    private fun openLiveRoom(liveObject: LiveObject) {
        // Asks the server to join with the user, room, type and price. The streaming screen opens
        // only if the server returns true and PermissionUtils reports the permissions granted;
        // otherwise nothing visible happens.
        LiveApi.joinLive(AppConfig.getUserId(), liveObject.roomId, liveObject.liveType,
            liveObject.price, true, object : ResponseCallback<Boolean> {
                override fun onSuccess(joined: Boolean) {
                    if (joined && PermissionUtils.hasPermission(this@AnchorLiveActivity)) {
                        FURenderToNV21ImageExampleActivity.start(
                            this@AnchorLiveActivity, liveObject,
                            false
                        )
                    }
                }
            })
    }

    /**
     * Shared by the call and paid-room paths. Confirming opens AccountActivity, and cancelling
     * just closes the dialog.
     */
    private fun showNotEnoughCoins() {
        val title = this.getString(R.string.not_enough_coins)
        val msg = this.getString(R.string.go_and_buy_enough_coins_to_enjoy_crazy)
        val buyNow = this.getString(R.string.buy_now)
        DialogUtils.showConfirmDialog(this, title, msg, buyNow) { _, cancel ->
            if (!cancel) startActivity(Intent(this, AccountActivity::class.java))
        }
    }


    private fun openInviteChannel(
        targetId: Int, name: String, msg: String,
        function: (GroupChannel?) -> Unit
    ) {
        // The dialog stays up until the channel callback runs, which dismisses it on success and
        // on failure alike.
        val dialog = DialogUtils.createLoadingDialog(this, msg, false)
        dialog.show()
        // Member ids are strings made from the anchor's id and the current user's id.
        val userIds = listOf("" + targetId, "" + AppConfig.getUserId())
        SendBirdHelper.createGroupChannel(userIds, false, null, name,
            false, true, object : ChannelCallback() {
                override fun onResult(success: Boolean, result: GroupChannel?) {
                    dialog.dismiss()
                    function(if (success) result else null)
                }
            })
    }

    private fun initRefresh() {
        smartRefreshLayout.setEnableRefresh(true)
        // The first load comes from this automatic refresh, which runs the refresh listener below.
        smartRefreshLayout.autoRefresh()

        smartRefreshLayout.setOnRefreshListener(OnRefreshListener {
            // Resets the paging state and empties the grid before the request, so page 1 replaces
            // the old content instead of being appended to it.
            page = 1
            noMoreData = false
            liveList.clear()
            adapter.notifyDataSetChanged()
            fetchLives(page, pageSize, type)
            smartRefreshLayout.setNoMoreData(false)

            // Turns load-more back on in case the layout had it disabled, since a refresh starts
            // paging over.
            if (!smartRefreshLayout.isEnableLoadMore) smartRefreshLayout.setEnableLoadMore(true)
        })

        smartRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Once a short page has arrived, load-more finishes at once with the end footer and
            // makes no request.
            if (!noMoreData) {
                smartRefreshLayout.setNoMoreData(false)
                fetchLives(page, pageSize, type)
            } else {
                smartRefreshLayout.finishLoadMore()
                smartRefreshLayout.setNoMoreData(true)
            }
        })
    }

    /**
     * The parameters shadow the fields of the same names, so the callback must use
     * this@AnchorLiveActivity to advance the field page.
     */
    private fun fetchLives(page: Int, pageSize: Int, type: Int) {
        Logger2.debug("test", AppConfig.getLiveType().toString())
        VideoRepository.loadLiveList(page, pageSize, type, object :
            ResponseCallback<List<LiveObject>> {
            override fun onSuccess(response: List<LiveObject>) {
                // A page shorter than pageSize is the last one: later load-mores fetch nothing and
                // the footer shows the end.
                noMoreData = response.size < pageSize
                // Both finish calls run whichever gesture started the fetch, so one callback
                // serves refresh and load-more. Each is delayed by 1000 ms.
                smartRefreshLayout.finishRefresh(1000, true)
                smartRefreshLayout.finishLoadMore(1000, true, noMoreData)

                // Worked example with pageSize 10: a refresh returning 10 items leaves page 2 with
                // noMoreData false. A load-more returning 4 then makes liveList 14 items long,
                // page 3 and noMoreData true.
                liveList.addAll(response)
                adapter.notifyDataSetChanged()
                this@AnchorLiveActivity.page++
            }

            override fun onFailure(errorMessage: String?) {
                // Failure leaves liveList, page and noMoreData unchanged. Passing false for
                // no-more-data keeps load-more available for a retry.
                smartRefreshLayout.finishRefresh(1000, false)
                smartRefreshLayout.finishLoadMore(1000, false, false)
            }

            // A thrown error is handled the same way as a server failure, leaving the paging state
            // as it was.
            override fun onError(throwable: Throwable) {
                smartRefreshLayout.finishRefresh(1000, false)
                smartRefreshLayout.finishLoadMore(1000, false, false)
            }
        })
    }
}
