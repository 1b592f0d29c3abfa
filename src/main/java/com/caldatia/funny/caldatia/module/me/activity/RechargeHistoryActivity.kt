/*
 * Shows the user's recharge records as a paged list that reloads on pull-down and grows on
 * pull-up. onCreate binds the views, then sets up the list and the refresh layout. Each pull calls
 * loadHistory, which asks PayApi for page pageIndex of pageSize rows. Its callbacks share state
 * with the listeners: mList is the list the adapter is built over, pageIndex moves one page ahead
 * after each good page, and loadFinished, set on an empty reply, makes later pull-ups stop at once
 * until a pull-down resets it.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.adapter.HistoryAdapter
import com.caldatia.funny.caldatia.module.pays.payment.PayApi
import com.caldatia.funny.caldatia.module.pays.bean.RechargeRecord
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class RechargeHistoryActivity : BaseActivity() {

    private lateinit var mImageBack: ImageView
    private lateinit var mTextTitle: TextView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mView: View

    //列表数据
    private lateinit var mList: MutableList<RechargeRecord>
    /**
     * Built over mList in initRecyclerView; the callbacks in loadHistory edit mList and then call
     * notifyDataSetChanged so the rows follow.
     */
    private lateinit var mAdapter: HistoryAdapter
    //是否已无更多数据
    private var loadFinished = false
    //当前页
    private var pageIndex = 1
    /**
     * Sent unchanged with every request; only pageIndex moves between calls.
     */
    private var pageSize = 15

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These steps must keep this order: the later ones use the lateinit views bound in
        // initViews, and initRefreshLayout calls autoRefresh, which can lead to loadHistory
        // using mList and mAdapter from initRecyclerView.
        setContentView(R.layout.activity_recharge_history)

        //1、initViews 绑定控件等操作
        initViews()

        //2、setListeners 控件点击事件等监听绑定操作
        setListeners()

        //3、initRecyclerView 初始化列表
        initRecyclerView()

        //4、initRefreshLayout 设置刷新及加载更多监听
        initRefreshLayout()
    }

    override fun onResume() {
        super.onResume()
        // 设置状态栏透明
        setStatusBarTransparent()
    }

    /**
     * 绑定控件
     */
    override fun initViews() {
        //标题
        mImageBack = findViewById(R.id.img_back)
        mTextTitle = findViewById(R.id.tv_title)
        //列表
        mSmartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        mRecyclerView = findViewById(R.id.recyclerView)
        mView = findViewById(R.id.view)

        //适配状态栏高度
        setHeightToStatusBar(mView)

        //填充内容
        mTextTitle.text = getString(R.string.history)
    }

    override fun setListeners() {
        mImageBack.setOnClickListener { finish() }
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        //先设置Manager
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        //设置列表间距
        val spaceSize10 = DensityUtils.dp2px(this, 10f)
        mRecyclerView.addItemDecoration(SpaceItemDecoration(0, 0, spaceSize10, 0))

        //初始化数据源
        mList = mutableListOf()
        mAdapter = HistoryAdapter(mList)
        mRecyclerView.adapter = mAdapter
    }

    /**
     * 设置刷新及加载更多
     */
    private fun initRefreshLayout() {
        //自动加载更多功能是否打开
        mSmartRefreshLayout.setEnableRefresh(true)
        //加载开始自动刷新
        mSmartRefreshLayout.autoRefresh()
        //下拉刷新，上拉加载监听
        mSmartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // Resetting the page and the flag first makes loadHistory ask for page 1, so the
            // callback sees pageIndex == 1 and replaces the list instead of appending. The two
            // calls after it undo the no-more-data state and the disabled pull-up that onEmpty or
            // an empty first page may have left.
            override fun onRefresh(layout: RefreshLayout) {
                //重新下拉刷新 数据
                pageIndex = 1
                loadFinished = false
                loadHistory()

                mSmartRefreshLayout.setNoMoreData(false)
                //重新下拉开启加载更多
                if (!mSmartRefreshLayout.isEnableLoadMore) {
                    mSmartRefreshLayout.setEnableLoadMore(true)
                }
            }
        })

        mSmartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Once onEmpty has set loadFinished, pulls up send no request; they only close the
                // footer and keep it in no-more-data state.
                if (!loadFinished) {    //数据未加载完成
                    mSmartRefreshLayout.setNoMoreData(false)
                    //刷新列表
                    loadHistory()
                } else {    //数据已加载完成
                    mSmartRefreshLayout.finishLoadMore()
                    mSmartRefreshLayout.setNoMoreData(true)
                }
            }
        })
    }

    /**
     * 分页加载交易记录
     */
    private fun loadHistory() {
        PayApi.getRechargeHistory(pageIndex, pageSize,
                object : ResponseCallback<List<RechargeRecord>> {
                    override fun onSuccess(dataResponse: List<RechargeRecord>) {
                        // pageIndex is read when the reply arrives, and it is 1 only after a
                        // refresh reset, since each good reply raises it. For example, a refresh
                        // asks for page 1, and the reply clears the list and sets pageIndex to 2.
                        // The next pull-up then asks for page 2 and appends.
                        if (pageIndex == 1) {
                            mSmartRefreshLayout.finishRefresh(500, true)
                            mList.clear()
                        } else {
                            //结束加载; an empty page (onEmpty) tells that all is loaded
                            mSmartRefreshLayout.finishLoadMore(500, true, false)
                        }

                        //页码累加
                        pageIndex++
                        //添加数据源
                        mList.addAll(dataResponse)
                        //判断数据源
                        if (mList.size > 0) {
                            //更新adapter数据
                            mAdapter.notifyDataSetChanged()
                        } else {
                            // A refresh may have cleared rows shown before.
                            mAdapter.notifyDataSetChanged()
                            // Reached only when page 1 came back as an empty list; pull-up stays
                            // off until the next refresh turns it back on.
                            mSmartRefreshLayout.setEnableLoadMore(false)
                        }
                    }

                    // Marks the end of the data. The true third argument of finishLoadMore puts
                    // the footer in no-more-data state, and loadFinished stops further requests.
                    // Both finish calls are made because the request may have come from either
                    // gesture.
                    override fun onEmpty() {
                        loadFinished = true
                        // A refresh with no records drops the rows shown before.
                        if (pageIndex == 1) {
                            mList.clear()
                            mAdapter.notifyDataSetChanged()
                        }
                        mSmartRefreshLayout.finishRefresh(500, true)
                        mSmartRefreshLayout.finishLoadMore(500, true, true)
                    }

                    override fun onFailure(message: String?) {
                        //返回数据为空或者拉取数据失败
                        mSmartRefreshLayout.finishRefresh(1000, false)
                        mSmartRefreshLayout.finishLoadMore(1000, false, true)

                        // With no rows shown, pull-up is turned off, so only a pull-down can retry
                        // page 1.
                        if (mList.size == 0) {
                            mSmartRefreshLayout.setEnableLoadMore(false)
                        }
                    }

                    // Network and other exceptions close both gestures as failed and show a toast;
                    // rows already loaded stay in the list.
                    override fun onError(e: Throwable) {
                        mSmartRefreshLayout.finishRefresh(1000, false)
                        mSmartRefreshLayout.finishLoadMore(1000, false, true)

                        //网络异常或者其它
                        e.printStackTrace()
                        ToastUtils.showToast(getString(R.string.network_or_service_error))

                        if (mList.size == 0) {
                            mSmartRefreshLayout.setEnableLoadMore(true)
                        }
                    }

                })
    }

    companion object {
        @JvmField
        val launcher = Launcher()
    }

    class Launcher internal constructor() {

        /**
         * Passes no extras; the screen loads its data itself once it starts.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, RechargeHistoryActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
