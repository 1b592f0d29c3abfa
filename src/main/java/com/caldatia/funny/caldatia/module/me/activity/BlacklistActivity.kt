/*
 * Shows the user's blacklist as a paged list with pull-to-refresh and load-more. The page counter,
 * the page size and the row list that BlacklistAdapter displays all live on the activity. A
 * refresh resets page to 1 and calls loadBlacklist, which fetches from AccountApi, then replaces
 * or appends rows and advances the page. A page shorter than pageSize tells the refresh layout
 * there is no more data. onCreate's order matters because loadBlacklist uses the lateinit adapter,
 * which initRecyclerView must assign first.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.adapter.BlacklistAdapter
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.bean.BlacklistUser
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class BlacklistActivity : BaseActivity(), View.OnClickListener {
    private lateinit var titleTv: TextView
    private lateinit var backImg: ImageView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var statusBarView: View

    /**
     * Next page to request, counted from 1. Refresh sets it back to 1 and each successful load
     * adds 1, so a failed load leaves it unchanged and the next attempt asks for the same page.
     */
    private var page = 1
    private var pageSize = 15
    private var isEnd: Boolean = false
    private lateinit var adapter: BlacklistAdapter
    /**
     * Handed to BlacklistAdapter and afterwards only cleared and appended to, never reassigned,
     * before notifyDataSetChanged is called.
     */
    private val list: MutableList<BlacklistUser> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blacklist)
        // initViews assigns the views that the adapter and refresh setup below depend on.
        initViews()
        setListeners()
        initRecyclerView()
        setupRefresh()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    // Sets up the list and its adapter
    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = BlacklistAdapter(this, list)
        recyclerView.adapter = adapter
    }

    // Loads the current page of the blacklist
    private fun loadBlacklist() {
        AccountApi.getBlacklist(page, pageSize, object : ResponseCallback<List<BlacklistUser>> {
            override fun onSuccess(dataResponse: List<BlacklistUser>) {
                // Both finish calls are made because loadBlacklist cannot tell whether a refresh
                // or a load-more started it.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
                // Page 1 means a refresh, so old rows are dropped and replaced by the first page.
                // Later pages append.
                if (page == 1) {
                    list.clear()
                }
                list.addAll(dataResponse)
                adapter.notifyDataSetChanged()
                page += 1

                // Example with pageSize 15: a response of 15 rows leaves load-more on, while 9
                // rows marks no more data. A total that is an exact multiple of 15 needs one more,
                // empty, request to reach this.
                if (dataResponse.size < pageSize) {
                    smartRefreshLayout.setNoMoreData(true)
                }

            }

            // Failure and error only stop the spinners. page and list stay as they were, so the
            // next pull or load-more retries the same page.
            override fun onFailure(message: String?) {
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onError(e: Throwable) {
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun initViews() {
        super.initViews()
        titleTv = findViewById(R.id.tv_title)
        backImg = findViewById(R.id.img_back)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)

        titleTv.setText(R.string.blacklist)
        statusBarView = findViewById(R.id.view)
        setHeightToStatusBar(statusBarView)
    }

    override fun setListeners() {
        super.setListeners()
        backImg.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
        }
    }

    private fun setupRefresh() {
        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.autoRefresh()
        // Resets page, pageSize and isEnd to their starting values before loading.
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                pageSize = 15
                isEnd = false
                loadBlacklist()
                // Cleared right after the request starts, not in the callback, so a short first
                // page can still set no-more-data again when it arrives.
                smartRefreshLayout.setNoMoreData(false)

                // Turns load-more back on in case it was disabled, so paging works again after a
                // refresh.
                if (!smartRefreshLayout.isEnableLoadMore) {
                    smartRefreshLayout.setEnableLoadMore(true)
                }
            }

        })

        // Reuses loadBlacklist with the page that the last successful load already advanced.
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (!isEnd) {
                    smartRefreshLayout.setNoMoreData(false)
                    loadBlacklist()
                } else {
                    smartRefreshLayout.finishLoadMore()
                    smartRefreshLayout.setNoMoreData(true)
                }
            }
        })
    }
}
