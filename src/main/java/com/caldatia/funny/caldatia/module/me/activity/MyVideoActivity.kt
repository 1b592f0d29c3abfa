/*
 * Shows the user's own videos in a two-column grid, with pull-to-refresh and paged load-more
 * fetched through AccountApi.getMyVideos. A refresh resets page and noMoreData, rebuilds the list
 * with a type 1 add-video tile at index 0, and then fetches page 1. A load-more fetches the next
 * page unless noMoreData is set. videoList is shared by the adapter, the response callbacks and
 * the click listener, so grid positions index it directly.
 */
package com.caldatia.funny.caldatia.module.me.activity

import com.caldatia.funny.caldatia.module.live.activity.VideoRecordActivity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject
import com.caldatia.funny.caldatia.module.me.adapter.MyVideoAdapter
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.bean.MyVideoObject
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MyVideoActivity : BaseActivity(), View.OnClickListener{

    private lateinit var img_back: ImageView
    private lateinit var tv_title: TextView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var videoRecyclerView: RecyclerView
    private lateinit var mView: View
    private lateinit var myVideoAdapter: MyVideoAdapter
    private val videoList = mutableListOf<MyVideoObject>()
    /**
     * Next page to request. It stays 1 until the first success after a refresh, which is how
     * onSuccess tells a refresh from a load-more, and each success advances it by one.
     */
    private var page = 1
    private val pageSize = 15
    /**
     * Set when the server answers empty; the load-more listener then makes no request until a
     * refresh clears it.
     */
    private var noMoreData = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_video)
        // initViews binds the views that setListeners and initRefreshLayout use, and the adapter
        // must exist before a refresh runs resetList, so these calls must run in this order.
        initViews()
        setListeners()
        initRecyclerView()
        initRefreshLayout()
    }
    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    private fun initRecyclerView() {
        videoRecyclerView.layoutManager = GridLayoutManager(this, 2)

        myVideoAdapter = MyVideoAdapter(this, videoList, VideoItemClickListener())
        videoRecyclerView.adapter = myVideoAdapter
        // The spacing values are given in dp and converted to pixels, so the 15dp gaps look the
        // same on any screen density.
        videoRecyclerView.addItemDecoration(SpaceItemDecoration(0,
                DensityUtils.dp2px(this, 15f),
                DensityUtils.dp2px(this, 15f),0))
    }
    /**
     * Called only from a refresh: the emptied list gets the add-video tile at index 0, so fetched
     * videos land from index 1 on.
     */
    private fun resetList(){
        videoList.clear()
        myVideoAdapter.notifyDataSetChanged()
        //在列表首位插入类型为1的项
        val obj = MyVideoObject()
        obj.type = 1
        videoList.add(0, obj)
        myVideoAdapter.notifyItemInserted(0)
    }
    private fun initRefreshLayout() {
        mSmartRefreshLayout.setEnableRefresh(true)
        mSmartRefreshLayout.autoRefresh()

        // Page and flag are reset before loadVideos, so the request asks for page 1 and onSuccess
        // treats it as a refresh. Load-more is re-enabled in case an earlier failure turned it
        // off.
        mSmartRefreshLayout.setOnRefreshListener {
            page = 1
            noMoreData = false
            resetList()
            loadVideos()
            mSmartRefreshLayout.setNoMoreData(false)
            if (!mSmartRefreshLayout.isEnableLoadMore ) {
                mSmartRefreshLayout.setEnableLoadMore(true)
            }
        }
        mSmartRefreshLayout.setOnLoadMoreListener{
            if (!noMoreData) {
                mSmartRefreshLayout.setNoMoreData(false)
                loadVideos()
            } else {
                mSmartRefreshLayout.finishLoadMore()
                mSmartRefreshLayout.setNoMoreData(true)
            }
        }
    }

    override fun initViews() {
        super.initViews()
        img_back = findViewById(R.id.img_back)
        tv_title = findViewById(R.id.tv_title)
        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout)
        videoRecyclerView = findViewById(R.id.videoRecyclerView)
        mView = findViewById(R.id.view)

        tv_title.text = getText(R.string.Your_video_clip)

        setHeightToStatusBar(mView)
    }

    override fun setListeners() {
        super.setListeners()
        img_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.img_back->{
                finish()
            }
        }
    }

    fun loadVideos(){
        //获取视频
        AccountApi.getMyVideos(page, pageSize, object : ResponseCallback<List<MyVideoObject>> {
            override fun onSuccess(dataResponse: List<MyVideoObject>) {
                if (page == 1) { //刷新
                    mSmartRefreshLayout.finishRefresh(500 ,true)
                } else {
                    // The third argument reports no more data when a page comes back short, e.g. 9
                    // items against a pageSize of 15.
                    mSmartRefreshLayout.finishLoadMore(500 ,true, dataResponse.size < pageSize)
                }
                // Advanced only on success, so a failed load-more asks for the same page again.
                page +=1

                videoList.addAll(dataResponse)

                if ( videoList.size>0) {
                    myVideoAdapter.notifyDataSetChanged()
                }else {
                    mSmartRefreshLayout.setEnableLoadMore(false)
                }
            }

            // Both finish calls are made because an empty answer can end either a refresh or a
            // load-more.
            override fun onEmpty() {
                noMoreData = true
                mSmartRefreshLayout.finishRefresh(500 ,true)
                mSmartRefreshLayout.finishLoadMore(500 ,true, true)
            }

            // Page is left unchanged here; load-more is turned off only when the list holds
            // nothing.
            override fun onFailure(s: String?) {
                mSmartRefreshLayout.finishRefresh(1000 ,false)
                mSmartRefreshLayout.finishLoadMore(1000,false, true)
                if (videoList.size == 0) {
                    mSmartRefreshLayout.setEnableLoadMore(false)
                }
            }

            // Same as onFailure, but the error is also logged and shown to the user as a toast.
            override fun onError(e: Throwable) {
                mSmartRefreshLayout.finishRefresh(1000 ,false)
                mSmartRefreshLayout.finishLoadMore(1000,false, true)
                e.printStackTrace()
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                if (videoList.size == 0) {
                    mSmartRefreshLayout.setEnableLoadMore(true)
                }
            }
        })
    }

    inner class VideoItemClickListener: ItemClick {
        override fun OnItemClick(v: View, position: Int) {
            // The add-video tile opens the recorder, which goes on to the release screen.
            if (videoList[position].type == 1) return VideoRecordActivity.startVideoRecord(this@MyVideoActivity, false)
            val playVideo = PlayVideoObject()
            // position comes straight from the grid, so it already counts the add-video tile; that
            // same position is passed on to UserPreviewActivity.
            playVideo.id = videoList[position].id
            playVideo.videoUrl = videoList[position].url
            playVideo.cover = videoList[position].cover
            UserPreviewActivity.start(this@MyVideoActivity, null,  playVideo, position)
        }
    }
}
