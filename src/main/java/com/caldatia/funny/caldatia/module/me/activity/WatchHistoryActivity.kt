/*
 * Shows the user's watch history as a two-column grid that is filled page by page from
 * AccountApi.getWatchHistory, with a SmartRefreshLayout driving pull-to-refresh and load-more. The
 * refresh and load-more listeners and the loadHistoryPage callbacks share pageNum, loadFinished
 * and historyList: a refresh resets them to page 1 and an empty list, and each successful page is
 * appended and advances pageNum. A tap on a tile goes through ItemClickHandler to openVideo, which
 * fetches playback data, overlays the stored row's fields and opens UserPreviewActivity with the
 * row position. When that screen returns OK, onActivityResult writes the new URL and a bumped
 * watch count back into the row and redraws it.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.home.video.VideoRepository
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject
import com.caldatia.funny.caldatia.module.me.adapter.WatchHistoryAdapter
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.bean.WatchHistoryObject
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class WatchHistoryActivity : BaseActivity(), View.OnClickListener {

    private lateinit var statusBarView: View
    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var historyAdapter: WatchHistoryAdapter
    /**
     * Set by onEmpty and cleared by a refresh; while it is true, load-more closes the footer
     * without sending a request.
     */
    private var loadFinished = false
    /**
     * Blocks a second playVideo request while one is still pending.
     */
    private var loadingVideo = false
    /**
     * The adapter is given this exact list instance, so every change is made to it in place.
     */
    private var historyList: MutableList<WatchHistoryObject> = mutableListOf()
    /**
     * The 1-based page to request next. It advances only on success, so after a failure the same
     * page is requested again.
     */
    private var pageNum = 1
    /**
     * A returned page shorter than this is taken as the last page.
     */
    private var pageSize = 15


    /**
     * Order matters here. initViews binds the views, and setListeners then uses backButton.
     * initRecyclerView builds historyAdapter, and only then does initRefreshLayout start the
     * refresh whose callbacks touch the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_history)
        initViews()
        setListeners()
        initRecyclerView()
        initRefreshLayout()

    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == UserPreviewActivity.REQUEST_CODE) {
            if (data == null) return
            val video: PlayVideoObject? = data.getParcelableExtra("videoUrl")
            // The position echoes the index that openVideo passed out; for example, tapping the
            // third tile returns 2. If the extra is absent, -1 skips the update.
            val position = data.getIntExtra("position", -1)
            if (video != null && position != -1) {
                historyList[position].videoUrl = video.videoUrl!!
                // For example, a count of 4 becomes 5, matching the view just made in the preview.
                historyList[position].watchCount = historyList[position].watchCount + 1
                historyAdapter.notifyItemChanged(position)
            }
        }
    }


    private fun initRefreshLayout() {
        refreshLayout.setEnableRefresh(true)
        refreshLayout.autoRefresh()

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                pageNum = 1
                loadFinished = false
                // The list is emptied in place rather than replaced, because the adapter was built
                // from this same list instance; the adapter is told, so no old row stays to bind or tap.
                historyList.clear()
                historyAdapter.notifyDataSetChanged()
                loadHistoryPage()
                // Clears any no-more-data state left by an earlier last page, so the footer can
                // load again after this refresh.
                refreshLayout.setNoMoreData(false)
                if (!refreshLayout.isEnableLoadMore) {
                    refreshLayout.setEnableLoadMore(true)
                }
            }
        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // An empty page has already been seen, so the footer is closed and marked finished
                // instead of calling the server.
                if (loadFinished) {
                    refreshLayout.finishLoadMore()
                    refreshLayout.setNoMoreData(true)
                } else {
                    refreshLayout.setNoMoreData(false)
                    loadHistoryPage()
                }
            }

        })
    }

    private fun initRecyclerView() {
        recyclerView!!.layoutManager = GridLayoutManager(this, 2)
        historyAdapter = WatchHistoryAdapter(historyList, this, ItemClickHandler())
        recyclerView!!.adapter = historyAdapter
        val left = DensityUtils.dp2px(this, 15f)
        val right = DensityUtils.dp2px(this, 15f)
        val decoration = SpaceItemDecoration(0, left, right, 0)
        recyclerView!!.addItemDecoration(decoration)
    }

    private fun loadHistoryPage() {
        AccountApi.getWatchHistory(pageNum, pageSize, object : ResponseCallback<List<WatchHistoryObject>> {
            override fun onSuccess(dataResponse: List<WatchHistoryObject>) {
                // pageNum still holds the page that was just requested: page 1 came from a
                // refresh, so the header closes; any later page closes the footer.
                if (pageNum == 1) {
                    refreshLayout.finishRefresh(500, true)
                } else {
                    // The third argument marks the end of the data; for example, 15 requested and
                    // 9 returned gives true.
                    refreshLayout.finishLoadMore(500, true, dataResponse.size < pageSize)
                }
                pageNum++
                historyList.addAll(dataResponse)
                // The list is still empty only if page 1 came back as an empty list, and in that
                // case load-more is switched off.
                if (historyList.size > 0) {
                    historyAdapter.notifyDataSetChanged()
                } else {
                    refreshLayout.setEnableLoadMore(false)
                }
            }

            override fun onEmpty() {
                // Both header and footer are closed here because onEmpty can answer either a
                // refresh or a load-more.
                loadFinished = true
                refreshLayout.finishRefresh(500, true)
                refreshLayout.finishLoadMore(500, true, true)
            }

            override fun onFailure(message: String?) {
                refreshLayout.finishRefresh(1000, false)
                refreshLayout.finishLoadMore(1000, false, true)
                // With nothing on screen, load-more is turned off so that only a pull-to-refresh
                // retries; pageNum is unchanged, so that retry asks for the same page.
                if (historyList.size == 0) {
                    refreshLayout.setEnableLoadMore(false)
                }
            }

            // Unlike onFailure, a thrown exception is also reported to the user with a toast.
            override fun onError(e: Throwable) {
                refreshLayout.finishRefresh(1000, false)
                refreshLayout.finishLoadMore(1000, false, true)
                e.printStackTrace()
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                // Here, in contrast, load-more is switched on when the list is empty.
                if (historyList.size == 0) {
                    refreshLayout.setEnableLoadMore(true)
                }
            }
        })
    }

    /**
     * The adapter's click callback. It ignores taps while an openVideo request is pending.
     */
    inner class ItemClickHandler : ItemClick {
        override fun OnItemClick(v: View, position: Int) {
            if (!loadingVideo) {
                openVideo(position)
            }
        }
    }

    override fun initViews() {
        super.initViews()
        backButton = findViewById(R.id.img_back)
        titleView = findViewById(R.id.tv_title)
        recyclerView = findViewById(R.id.rlvVideoHistory)
        refreshLayout = findViewById(R.id.smartRefreshLayout)
        titleView!!.text = getString(R.string.collect_list)
        statusBarView = findViewById(R.id.view)
        setHeightToStatusBar(statusBarView)
    }

    override fun setListeners() {
        super.setListeners()
        backButton!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }


    /**
     * Sets loadingVideo and shows a loading dialog before the request. The callbacks clear the
     * flag again (hideLoading, onSuccess, onError) and close the dialog (hideLoading, onError).
     */
    private fun openVideo(position: Int) {
        loadingVideo = true
        val dialog = DialogUtils.createLoadingDialog(this, getString(R.string.loading), false)
        dialog.show()
        VideoRepository.playVideo(historyList[position].videoId, object :
            ResponseCallback<PlayVideoObject> {
            override fun hideLoading() {
                loadingVideo = false
                DialogUtils.dismissDialog(dialog)
            }

            override fun onSuccess(dataResponse: PlayVideoObject) {
                loadingVideo = false
                // The stored row's URL, owner, avatar and price replace the values in the
                // response, and the row's videoId is used as the id. The position is passed on so
                // onActivityResult can update the same row.
                dataResponse.videoUrl = historyList[position].videoUrl
                dataResponse.userId = historyList[position].userId
                dataResponse.nickname = historyList[position].nickname
                dataResponse.id = historyList[position].videoId
                dataResponse.avatar = historyList[position].avatar
                dataResponse.price = historyList[position].price
                UserPreviewActivity.start(this@WatchHistoryActivity, null, dataResponse, position)
            }

            override fun onForbidden() {
                ToastUtils.showToast(getString(R.string.balance_is_insufficient_please_recharge_first))
            }


            override fun onFailure(message: String?) {

            }

            override fun onError(e: Throwable) {
                DialogUtils.dismissDialog(dialog)
                loadingVideo = false
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }
        })
    }
}
