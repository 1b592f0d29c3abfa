/*
 * Shows a pull-to-refresh list of FavoriteBean entries loaded page by page from FavoriteApi, with
 * an empty-state panel. initView binds the views, then builds the adapter over a mutable list that
 * the API callbacks fill in place. A refresh resets page to 1 and loadComplete; each load-more
 * asks for the current page until onEmpty sets loadComplete. page only advances after a successful
 * response, so after a failure the next pull requests the same page again.
 */
package com.caldatia.funny.caldatia.module.main.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseFragment
import com.caldatia.funny.caldatia.module.main.adapter.FavoriteAdapter
import com.caldatia.funny.caldatia.module.main.api.FavoriteApi
import com.caldatia.funny.caldatia.module.main.bean.FavoriteBean
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 关注Fragment
 */
class FriendsFragment : BaseFragment() {

    private var viewCache: HashMap<*, *>? = null
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var frameEmpty: FrameLayout
    private lateinit var textEmpty: TextView
    private lateinit var imageEmpty: ImageView
    private lateinit var titleView: TextView
    private lateinit var view: View
    private lateinit var favoriteAdapter: FavoriteAdapter//关注
    /**
     * The adapter holds this same list, so every change must be followed by notifyDataSetChanged.
     */
    private lateinit var list: MutableList<FavoriteBean>
    /**
     * Next page to request, starting at 1. Example: after page 1 returns 15 items it becomes 2.
     */
    private var page = 1
    private var pageSize = 15
    /**
     * While true, load-more finishes at once with no request.
     */
    private var loadComplete: Boolean = false//数据是否加载完成

    /**
     * Views must be bound before the adapter is attached to recyclerView, and listeners are set
     * last. getRootView()!! throws if there is no root view.
     */
    override fun initView() {
        initViews(getRootView()!!)
        initAdapter()
        initExtras()
        initListeners()
    }

    private fun initViews(rootView: View) {
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        frameEmpty = rootView.findViewById(R.id.frame_empty)
        textEmpty = rootView.findViewById(R.id.text_empty)
        imageEmpty = rootView.findViewById(R.id.image_empty)
        titleView = rootView.findViewById(R.id.title)
        view = rootView.findViewById(R.id.view)
        // activity!! requires the fragment to be attached.
        recyclerView.layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        initTopView(view)
    }

    private fun initAdapter() {
        list = mutableListOf()
        favoriteAdapter = FavoriteAdapter(list)
        recyclerView.adapter = favoriteAdapter
    }

    private fun initListeners() {
        refreshLayout.setEnableRefresh(true)
        // The first page comes from this automatic refresh, through the refresh listener set next.
        refreshLayout.autoRefresh()
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            page = 1
            loadComplete = false
            // The list is emptied at once, so stale items disappear while page 1 loads.
            list.clear()
            favoriteAdapter.notifyDataSetChanged()
            loadData()
            // Load-more is turned back on here because onSuccess with no items and onFailure on an
            // empty list switch it off.
            refreshLayout.setNoMoreData(false)
            if (!refreshLayout.isEnableLoadMore) {
                refreshLayout.setEnableLoadMore(true)
            }
        })
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            if (!loadComplete) {
                refreshLayout.setNoMoreData(false)
                loadData()
            } else {
                refreshLayout.finishLoadMore()
                refreshLayout.setNoMoreData(true)
            }
        })
    }


    private fun loadData() {
        FavoriteApi.getFavoriteList(1, page, pageSize, object : ResponseCallback<List<FavoriteBean>> {
            override fun onSuccess(dataResponse: List<FavoriteBean>) {
                // page 1 means this answers a refresh, so the list is cleared again before the new
                // items are added.
                if (page == 1) {
                    refreshLayout.finishRefresh(500, true)
                    list.clear()
                } else {
                    refreshLayout.finishLoadMore(500, true, false)
                }
                page++
                list.addAll(dataResponse)
                if (list.size > 0) {
                    if (frameEmpty.visibility == View.VISIBLE) {
                        frameEmpty.visibility = View.GONE
                    }
                    favoriteAdapter.notifyDataSetChanged()
                } else {
                    // A successful but empty response turns load-more off until the next refresh.
                    refreshLayout.setEnableLoadMore(false)
                }
            }

            override fun onEmpty() {
                // Both finish calls are made, so whichever indicator is running stops. The third
                // argument true marks that there is no more data.
                loadComplete = true
                refreshLayout.finishRefresh(500, true)
                refreshLayout.finishLoadMore(500, true, true)
                // Nothing came back for the first page, so the empty panel is shown with its
                // message.
                if (page == 1) {
                    frameEmpty.visibility = View.VISIBLE
                    textEmpty.text = textEmpty.context.getString(R.string.you_have_followed_at_anyont_yet)
                } else {
                    frameEmpty.visibility = View.GONE
                }

            }

            override fun onFailure(message: String?) {
                refreshLayout.finishRefresh(1000, false)
                // The message is not used. page is unchanged, so the next refresh or load-more
                // retries the same page.
                refreshLayout.finishLoadMore(1000, false, true)
                if (list.size == 0) {
                    refreshLayout.setEnableLoadMore(false)
                }


            }

            override fun onError(e: Throwable) {
                refreshLayout.finishRefresh(1000, false)
                refreshLayout.finishLoadMore(1000, false, true)
                e.printStackTrace()
                //提示网络不给力
                ToastUtils.showToast(refreshLayout.context.getString(R.string.network_or_service_error))
                if (list.size == 0) {
                    // Unlike onFailure, an error with an empty list leaves load-more enabled.
                    refreshLayout.setEnableLoadMore(true)
                }
            }
        })
    }

    private fun initExtras() {

    }
    override fun clearCache() {
        viewCache?.clear()
    }

    override fun getLayoutId(): Int = R.layout.fragement_friends


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base class has torn down the view.
        clearCache()
    }
}
