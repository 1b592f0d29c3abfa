/*
 * Shows an anchor's summary after a broadcast ends. onCreate binds the views, wires the two
 * buttons, sets up a paged gift grid over an empty list, then asks LiveApi for the settlement of
 * the live id stored in AppConfig. On success, bindSettlement fills in the avatar, name, duration
 * and score. With no gifts it puts a message in the placeholder text; otherwise updateGiftList
 * merges the records into the adapter's list and swaps the placeholder for the grid. Failure
 * brings the placeholder back, and an error only shows a toast.
 */
package com.caldatia.funny.caldatia.module.live.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.TextView
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.live.adapter.AnchorReceiveGiftAdapter
import com.caldatia.funny.caldatia.module.live.activity.rtcwithfu.FURenderToNV21ImageExampleActivity
import com.caldatia.funny.caldatia.module.live.bean.LiveGiftRecord
import com.caldatia.funny.caldatia.module.live.bean.LiveSettlement
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.caldatia.funny.caldatia.widget.HorizontalPageLayoutManager
import com.caldatia.funny.caldatia.widget.PagingScrollHelper
import com.caldatia.funny.caldatia.widget.PageEdgeDecoration
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.golive.goo.R
import org.greenrobot.eventbus.EventBus

class AnchorLiveFinishActivity : BaseActivity() {
    private lateinit var todayDetailText: TextView
    private lateinit var timeText: TextView
    private lateinit var scoreText: TextView
    private lateinit var liveAgainText: TextView
    private lateinit var resetText: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: AnchorReceiveGiftAdapter
    private lateinit var gifts: MutableList<LiveGiftRecord>
    private lateinit var titleText: TextView
    private lateinit var settlementingText: TextView

    private val pagingHelper = PagingScrollHelper()
    /**
     * True from the start of requestSettlement until any one of its three callbacks runs.
     */
    private var requesting: Boolean = false
    private lateinit var headImage: CircleImageView
    private lateinit var nameText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anchor_live_finish)
        // initViews binds the lateinit views that setListeners and setupRecycler read, so it
        // must run first.
        initViews()
        setListeners()
        setupRecycler()
        requestSettlement()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initViews() {
        super.initViews()
        headImage = findViewById(R.id.head)
        nameText = findViewById(R.id.name)
        todayDetailText = findViewById(R.id.today_detail)
        timeText = findViewById(R.id.time)
        scoreText = findViewById(R.id.score)
        liveAgainText = findViewById(R.id.live_again)
        resetText = findViewById(R.id.reset)
        recyclerView = findViewById(R.id.recyclerView)
        titleText = findViewById(R.id.title)
        settlementingText = findViewById(R.id.settlementing)
        // The grid stays hidden and the placeholder text stays visible until a settlement with at
        // least one gift arrives; onFailure puts the views back into this same state.
        recyclerView.visibility = View.GONE
        settlementingText.visibility = View.VISIBLE

        setTopMarginToStatusBar(titleText)
    }

    override fun setListeners() {
        super.setListeners()
        // Starts a new broadcast first, then finishes this summary screen.
        liveAgainText.setOnClickListener {
            restartLive()
            finish()
        }

        // Closes the screen without making any request.
        resetText.setOnClickListener { finish() }
    }

    /**
     * Builds the LiveObject from the signed-in profile in AppConfig and the stored live id, with
     * status 0, reading the values at click time.
     */
    private fun restartLive() {
        val liveObject = LiveObject()
        liveObject.setAvatar(AppConfig.personCenter.getAvatar())
        liveObject.setStatus(0)
        liveObject.setNickname(AppConfig.personCenter.getNickname())
        liveObject.setLiveId(AppConfig.getLiveId())
        liveObject.setAnchorId(AppConfig.personCenter.getUserId())
        liveObject.setLevel(AppConfig.personCenter.getLevel())

        FURenderToNV21ImageExampleActivity.start(this@AnchorLiveFinishActivity, liveObject, true)
    }

    private fun setupRecycler() {
        // The same list object is refilled later by updateGiftList before it calls
        // notifyDataSetChanged.
        gifts = ArrayList()
        adapter = AnchorReceiveGiftAdapter(this@AnchorLiveFinishActivity, gifts, DensityUtils.getScreenWidth(this))
        recyclerView.adapter = adapter

        pagingHelper.setUpRecyclerView(recyclerView)
        pagingHelper.setOnPageChangeListener { }

        // Set layout manager
        val layoutManager = HorizontalPageLayoutManager(2, 2)
        val dividerDecoration = PageEdgeDecoration(this@AnchorLiveFinishActivity, layoutManager)

        recyclerView.layoutManager = layoutManager

        // Both gaps are 32 dp converted to pixels for this screen's density, so a density of 3.0
        // gives 96 px.
        val vSpace = DensityUtils.dp2px(this@AnchorLiveFinishActivity, 32f)
        val hSpace = DensityUtils.dp2px(this@AnchorLiveFinishActivity, 32f)
        recyclerView.addItemDecoration(SpaceItemDecoration(vSpace, hSpace, 0, 0))

        // Called once the layout manager and the spacing are in place, then scrollToPage(0) opens
        // the first page.
        pagingHelper.updateLayout()
        pagingHelper.scrollToPage(0)
        recyclerView.isHorizontalScrollBarEnabled = true
    }

    private fun bindSettlement(settlement: LiveSettlement) {
        val avatar = AppConfig.personCenter.getAvatar()
        ImageLoader.load(this@AnchorLiveFinishActivity, avatar, headImage)
        nameText.text = AppConfig.personCenter.getNickname()
        // The summary line puts the duration number between the "today" label and the minute unit.
        todayDetailText.text = getString(R.string.live_broadcast_time_today) + settlement.getDuration() + getString(R.string.min)
        // The same duration again, with the minute unit wrapped in a small HTML font tag.
        timeText.text = Html.fromHtml(settlement.getDuration().toString() + "<font><small>" + getString(R.string.min) + "</small></font>")
        scoreText.text = settlement.getScore().toString() + ""
        val gift = settlement.getGifts()
        // For null or empty, the grid stays hidden from initViews and the placeholder shows the
        // no-gifts message instead.
        if (gift.isNullOrEmpty()) {
            settlementingText.text = getString(R.string.you_have_not_received_any_gifts_yet)
        } else {
            // The non-null assertion cannot throw here, because the branch above already ruled out
            // null.
            updateGiftList(gift!!)
        }
    }

    /**
     * Rebuilds gifts in place, merging records that share a gift id and keeping the order in which
     * ids first appear. Each later record with an id already in the list adds its count to the
     * kept record's count. Example: ids A, B, A, A give two rows: A with the sum of its three
     * counts, and B unchanged.
     */
    private fun updateGiftList(gift: List<LiveGiftRecord>) {
        gifts.clear()
        // The first record seeds the list, so gift must not be empty; bindSettlement checks this
        // before calling.
        gifts.add(gift[0])

        //item重复时，数量相加
        if (gift.size >= 2) {
            val temp = ArrayList<LiveGiftRecord>()
            // Example: ids A(2), B(1), A(3). At i=1, B differs from the only kept row, A, so B is
            // appended. At i=2, A matches row 0, so its count becomes 2+3=5.
            for (i in 0 until gift.size) {
                for (j in 0 until gifts.size) {
                    if (gift[i].getGiftId() != gifts[j].getGiftId()) {
                        // A record is queued only when the last kept row also differs, which means
                        // no kept row matched its id.
                        if (j == (gifts.size - 1))
                            temp.add(gift[i])
                    } else {
                        // At i=0 the record matches itself in row 0, and breaking here stops its
                        // count from being added twice.
                        if (i == 0) break
                        gifts[j].setCount(gifts[j].getCount() + gift[i].getCount())
                        break
                    }
                }
                // temp holds at most one record per outer step, and it is appended only after the
                // inner scan ends, so gifts does not grow during that scan.
                if (!temp.isEmpty()) {
                    gifts.addAll(temp)
                    temp.clear()
                }
            }
        }

        settlementingText.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    private fun requestSettlement() {
        requesting = true
        LiveApi.getSettlement(AppConfig.getLiveId(), object: ResponseCallback<LiveSettlement>{
            override fun onSuccess(dataResponse: LiveSettlement) {
                bindSettlement(dataResponse)
                requesting = false
            }

            // Puts back the placeholder and the hidden grid; the placeholder keeps whatever text
            // it already had.
            override fun onFailure(errorResult: String?) {
                super.onFailure(errorResult)
                settlementingText.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                requesting = false
            }

            // Only shows a toast. The views keep their current state, which is the placeholder
            // from initViews if nothing was bound.
            override fun onError(e: Throwable) {
                super.onError(e)
                val msg = getString(R.string.network_or_service_error)
                ToastUtils.showToast(msg)
                requesting = false
            }
        })
    }

    companion object {
        private val TAG = "AnchorLiveFinishActivity"
        /**
         * Adds no extras, because the screen reads the live id and the profile from AppConfig.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, AnchorLiveFinishActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
