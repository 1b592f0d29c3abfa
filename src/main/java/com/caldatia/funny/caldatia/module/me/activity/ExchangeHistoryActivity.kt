/*
 * Shows a paged list of exchange records with pull-to-refresh and load-more. initRefreshLayout
 * starts an automatic refresh and sends both gestures to loadRecords. loadRecords asks AccountApi
 * for page pageIndex of pageSize items and appends the reply to records, the list handed to
 * ScoreExchangeAdapter. A refresh resets pageIndex and noMoreData, and each successful page
 * advances pageIndex. An empty reply sets noMoreData, after which load-more gestures end without a
 * request. Tapping a record routes by its status.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.adapter.ScoreExchangeAdapter
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.bean.ExchangeRecord
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class ExchangeHistoryActivity : BaseActivity(), View.OnClickListener {

    private lateinit var imgBack: ImageView
    private lateinit var tvTitle:TextView

    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var statusBarView: View
    //适配器
    private lateinit var scoreExchangeAdapter: ScoreExchangeAdapter

    /**
     * Set only by onEmpty and cleared only by a refresh. While it is true, onLoadMore ends at once
     * and shows the no-more footer.
     */
    private var noMoreData = false
    private val records = mutableListOf<ExchangeRecord>()
    /**
     * The 1-based page to request next. Its value of 1 tells onSuccess that the reply answers a
     * refresh, so records must be cleared first.
     */
    private var pageIndex = 1
    private var pageSize = 15


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_history)
        initViews()
        setListeners()
        initRecyclerView()

        initRefreshLayout()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }


    /*
     * 初始化兑换记录列表
     */
    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        scoreExchangeAdapter = ScoreExchangeAdapter(this, records, RecordItemClickListener())
        recyclerView.addItemDecoration(SpaceItemDecoration(0, 0, DensityUtils.dp2px(this, 10f), 0))
        recyclerView.adapter = scoreExchangeAdapter
    }


    private fun loadRecords() {
        // Each reply ends whichever gesture is running. SmartRefreshLayout's finish calls take a
        // delay in milliseconds, a success flag and, for load-more, whether to show the
        // no-more-data footer.
        AccountApi.getExchangeRecords(pageIndex, pageSize, object : ResponseCallback<List<ExchangeRecord>> {
            override fun onSuccess(dataResponse: List<ExchangeRecord>) {
                if (pageIndex == 1) {//第一页  是下拉刷新，刚开始请求就是1了，在http回调请求成功后，1还是1，没影响
                    smartRefreshLayout.finishRefresh(500, true)
                    records.clear()
                } else {
                    smartRefreshLayout.finishLoadMore(500, true, false)
                }
                // Advanced only on success: after page 1 loads, the next load-more asks for page
                // 2. A failed reply leaves the page unchanged, so the next attempt asks for it
                // again.
                pageIndex++
                records.addAll(dataResponse)
                if (records.size > 0) {
                    scoreExchangeAdapter.notifyDataSetChanged()


                } else {
                    // Reached only when every page since the last clear came back empty. Load-more
                    // then stays off until the next refresh turns it back on.
                    smartRefreshLayout.setEnableLoadMore(false)
                }
            }

            override fun onEmpty() {
                //空数据
                noMoreData = true
                // An empty reply may answer either a refresh or a load-more, so both are finished
                // and the footer is marked as having no more data.
                smartRefreshLayout.finishRefresh(500, true)
                //设置 Footer 为 没有更多数据
                smartRefreshLayout.finishLoadMore(500, true, true)
            }

            override fun onFailure(message: String?) {
                //失败
                smartRefreshLayout.finishRefresh(1000, false)
                smartRefreshLayout.finishLoadMore(1000, false, true)
                if (records.size == 0) {
                    smartRefreshLayout.setEnableLoadMore(false)
                }
            }

            override fun onError(e: Throwable) {
                //异常
                smartRefreshLayout.finishRefresh(1000, false)
                //设置 Footer 为 没有更多数据
                smartRefreshLayout.finishLoadMore(1000, false, true)
                e.printStackTrace()
                // Unlike onFailure, an error also logs the stack trace and shows a toast.
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                if (records.size == 0) {
                    smartRefreshLayout.setEnableLoadMore(true)
                }
            }
        })
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_back -> finish()
        }
    }

    override fun setListeners() {
        super.setListeners()
        imgBack.setOnClickListener(this)
    }

    override fun initViews() {
        super.initViews()
        imgBack = findViewById(R.id.img_back)
        tvTitle = findViewById(R.id.tv_title)
        recyclerView = findViewById(R.id.recyclerView)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        statusBarView = findViewById(R.id.view)

        setHeightToStatusBar(statusBarView)

        tvTitle.setText(R.string.history)


    }


    private fun initRefreshLayout() {
        //是否启用下拉刷新功能
        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.autoRefresh()
        //设置下拉刷新监听器
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // Restarts paging from page 1 and clears the no-more flag before the request, so the
            // reply takes the clearing branch in onSuccess. Load-more, which an empty or failed
            // first page may have turned off, is turned back on.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageIndex = 1
                noMoreData = false
                loadRecords()
                //设置 Footer 为 不跟随Content   不显示Footer
                smartRefreshLayout.setNoMoreData(false)
                //未启用上拉加载功能时重新启用
                if (!smartRefreshLayout.isEnableLoadMore) {
                    smartRefreshLayout.setEnableLoadMore(true)
                }
            }
        })
        //设置上拉加载更多监听器
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Once noMoreData is set, no request is made and the gesture is ended right away.
                if (!noMoreData) {
                    smartRefreshLayout.setNoMoreData(false)
                    loadRecords()
                } else {
                    smartRefreshLayout.finishLoadMore()
                    //设置 Footer 为 跟随Content   显示Footer
                    smartRefreshLayout.setNoMoreData(true)
                }
            }
        })
    }



    inner class RecordItemClickListener : ItemClick {
        /**
         * position indexes records directly, so it must match the order the adapter shows. Status
         * 1 opens WithdrawActivity and status 3 opens ExchangeHistoryRefuseActivity. Status 2
         * toasts the 1-based position, so position 0 reads as item 1. Any other status does
         * nothing.
         */
        override fun OnItemClick(v: View, position: Int) {
            when(records[position].status){
                1 -> startActivity(Intent(baseContext, WithdrawActivity::class.java))
                2 -> ToastUtils.showToast("点了第" + (position + 1) + "个,审核已过")
                3 -> startActivity(Intent(baseContext,ExchangeHistoryRefuseActivity::class.java))
            }
        }
    }



}
