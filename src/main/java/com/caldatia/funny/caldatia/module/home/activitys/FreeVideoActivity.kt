/*
 * Shows a two-column grid of free video clips under a header row of video types passed in through
 * the launching intent, with pull-to-refresh and paged load-more. onCreate copies the types into
 * headerList, setupAdapter puts them in a single type-2 section at the head of list, and
 * initRefresh starts a refresh whose listener drops the video rows and calls fetchVideoPage, which
 * appends each returned clip as a type-3 section and advances page. Tapping a type changes
 * videoTypeId and refreshes, while tapping a clip fetches play details and opens
 * UserPreviewActivity, whose result updates that clip's row. Positions from the adapter and from
 * UserPreviewActivity are used directly as indexes into list.
 */
package com.caldatia.funny.caldatia.module.home.activitys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.home.adapter.HomeVideoAdapter
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.home.bean.VideoItem
import com.caldatia.funny.caldatia.module.home.bean.VideoSection
import com.caldatia.funny.caldatia.module.home.bean.VideoTypeObject
import com.caldatia.funny.caldatia.module.home.interfaces.FragmentVideoListener
import com.caldatia.funny.caldatia.module.home.video.VideoRepository
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject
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

class FreeVideoActivity : BaseActivity() {

    companion object {
        private const val TAG = "FreeVideoActivity"

        /**
         * The type list goes into a Bundle under "typeList", and that Bundle goes into the intent
         * as "bundle"; onCreate reads both keys, so they must stay in step.
         */
        fun start(activity: Activity, typeList: ArrayList<VideoTypeObject>) {
            val intent = Intent(activity, FreeVideoActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("typeList", typeList)
            intent.putExtra("bundle", bundle)
            activity.startActivity(intent)
        }
    }

    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var relativeLayout: RelativeLayout? = null
    private var imageBack: ImageView? = null
    private var textTitle: TextView? = null
    /**
     * Set by onEmpty and cleared by each refresh; while it is true, load-more requests no further
     * pages.
     */
    private var noMoreData: Boolean = false

    private var adapter: HomeVideoAdapter? = null
    /**
     * Index 0 holds the type-2 header section, and every later entry is a type-3 section wrapping
     * one clip, appended page by page.
     */
    private var list: MutableList<VideoSection>? = null
    private var headerList: MutableList<VideoTypeObject>? = null

    /**
     * Next page to request: it starts at 1, a refresh resets it, and only a successful response
     * advances it; fetchVideoPage also checks page == 1 to decide whether to finish a refresh or a
     * load-more.
     */
    private var page: Int = 1
    private var pageSize: Int = 10
    /**
     * Starts at 0 and changes only when a type in the header is tapped; every page request sends
     * the current value.
     */
    private var videoTypeId: Int = 0
    private var category: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_video)

        headerList = ArrayList()

        val bundle = intent.getBundleExtra("bundle")
        val typeList: List<VideoTypeObject>? = bundle.getParcelableArrayList("typeList")
        // The activity must be launched through start, because the bundle and its list are
        // dereferenced here without null checks.
        headerList!!.addAll(typeList!!)

        // Order matters here. Views are bound first, then the list and adapter are built, then the
        // back button is wired, and only then does refresh start and clear the video rows.
        initViews()
        setupAdapter()
        setListeners()
        initRefresh()

    }

    /**
     * Reapplied on every resume, including after returning from UserPreviewActivity.
     */
    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    /**
     * Only an OK result from UserPreviewActivity that carries a PlayVideoObject under "videoUrl"
     * and a position other than -1 is applied. The clip at that list index gets the returned URL
     * and one more like, for example 7 becoming 8, and only that row is redrawn. The header at
     * index 0 has no video, so the elvis return skips it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == UserPreviewActivity.REQUEST_CODE) {
            if (data == null) {
                return
            }
            val playVideoObject = data.getParcelableExtra<PlayVideoObject>("videoUrl")
            val position = data.getIntExtra("position", -1)
            if (playVideoObject != null && position != -1) {
                list!![position].video ?: return
                list!![position].video!!.videoUrl = playVideoObject.videoUrl
                list!![position].video!!.likeCount = list!![position].video!!.likeCount + 1
                adapter!!.notifyItemChanged(position)
            }
        }
    }

    override fun initViews() {

        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        relativeLayout = findViewById(R.id.relative)
        textTitle = findViewById(R.id.title)
        imageBack = findViewById(R.id.back)

        relativeLayout!!.setBackgroundResource(R.drawable.background_gradien_535959_to_313443)

        // The spacer is set to the status bar's height so the content starts below the bar that
        // onResume makes transparent.
        findViewById<View>(R.id.space).layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this))

        recyclerView!!.layoutManager = GridLayoutManager(this, 2)
        recyclerView!!.addItemDecoration(SpaceItemDecoration(0, DensityUtils.dp2px(this, 10f), 0, 0))

        textTitle!!.text = getString(R.string.free_video)

    }

    override fun setListeners() {
        imageBack!!.setOnClickListener { finish() }
    }

    /**
     * Builds list with the header as its only entry and gives the adapter the screen width minus
     * 40 dp. For example, on a 1080 px wide screen where 40 dp converts to 120 px, the adapter
     * receives 960.
     */
    private fun setupAdapter() {
        list = ArrayList()
        val itemSection = VideoSection()
        itemSection.videoTypes = headerList
        // Type 2 marks the header row, and a refresh keeps only rows of this type.
        itemSection.type = 2
        list!!.add(itemSection)

        val screenWidth = DensityUtils.getScreenWidth(this)
        val contentPadding = DensityUtils.dp2px(this, 40f)
        adapter = HomeVideoAdapter(this, screenWidth - contentPadding, 2, list!!, false)
        recyclerView!!.adapter = adapter
        adapter!!.setListener(object : FragmentVideoListener {
            override fun onClickFreeMore() {

            }

            override fun onClickLiveMore() {
            }

            // Storing the id first means the refresh this triggers resets page and requests clips
            // of the newly chosen type.
            override fun onClickVideoTypeItem(videoTypeObject: VideoTypeObject) {
                videoTypeId = videoTypeObject.id
                smartRefreshLayout!!.autoRefresh()
            }

            // The passed VideoItem is ignored, and playVideo rereads the clip from list at this
            // position.
            override fun onClickVideoItem(position: Int, videoObject: VideoItem) {
                playVideo(position)
            }

            override fun onClickLiveItem(sectionPosition: Int, livePosition: Int, liveObject: LiveObject) {
            }
        })
    }

    private var loading: Boolean = false

    /**
     * Returns quietly for a row without a video and otherwise shows a loading dialog while play
     * details are requested. On success, the response is filled from the row's clip: the URL, the
     * author id as userId, title, id, category, and the description only when it is non-empty, so
     * an empty one never overwrites the response's own. The position is passed on to
     * UserPreviewActivity so that onActivityResult can find the row again.
     */
    private fun playVideo(position: Int) {

        list!![position].video ?: return

        // loading stays true until hideLoading or onError clears it.
        loading = true
        val dialog = DialogUtils.createLoadingDialog(this@FreeVideoActivity, getString(R.string.loading), false)
        dialog.show()
        VideoRepository.playVideoObject(list!![position].video!!.id, list!![position].video!!, object : ResponseCallback<PlayVideoObject> {
            override fun onSuccess(dataResponse: PlayVideoObject) {
                dataResponse.videoUrl = list!![position].video!!.videoUrl
                dataResponse.userId = list!![position].video!!.authorId
                dataResponse.title = list!![position].video!!.title
                dataResponse.id = list!![position].video!!.id
                if (!TextUtils.isEmpty(list!![position].video!!.description)) {
                    dataResponse.description = list!![position].video!!.description
                }
                dataResponse.category = list!![position].video!!.category
                UserPreviewActivity.start(this@FreeVideoActivity, null, dataResponse, position)
            }

            override fun onFailure(message: String?) {
            }

            override fun onError(error: Throwable) {
                DialogUtils.dismissDialog(dialog)
                loading = false
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }

            override fun hideLoading() {
                loading = false
                DialogUtils.dismissDialog(dialog)
            }
        })

    }

    private fun initRefresh() {

        smartRefreshLayout!!.setEnableRefresh(true)
        smartRefreshLayout!!.autoRefresh()
        smartRefreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Paging is reset and the video rows are dropped before fetching (the type row
                // stays), so the first page replaces the rows instead of appending to them.
                page = 1
                noMoreData = false
                // The header row survives the reset, so after the first page arrives, index 0 is
                // still the type list.
                list!!.retainAll { it.type == 2 }
                fetchVideoPage()
                // The footer's no-more state is cleared and load-more is re-enabled here, so any
                // earlier empty or failed load that disabled it stops having effect.
                smartRefreshLayout!!.setNoMoreData(false)
                if (!smartRefreshLayout!!.isEnableLoadMore) {
                    smartRefreshLayout!!.setEnableLoadMore(true)
                }
            }
        })
        smartRefreshLayout!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            // Uses the same noMoreData flag that onEmpty sets and that each refresh clears.
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Once onEmpty has set noMoreData, load-more stops requesting pages until a
                // refresh resets the flag.
                if (!noMoreData) {
                    smartRefreshLayout!!.setNoMoreData(false)
                    fetchVideoPage()
                } else {
                    smartRefreshLayout!!.finishLoadMore()
                    smartRefreshLayout!!.setNoMoreData(true)
                }
            }
        })
    }

    /**
     * Requests the current page (pageSize 10) with the current category and videoTypeId. For
     * example, a first refresh that returns 10 clips leaves list at 11 entries and page at 2, so
     * the next load-more asks for page 2.
     */
    private fun fetchVideoPage() {
        VideoRepository.loadVideoClips(page, pageSize, category, videoTypeId, object : ResponseCallback<List<VideoItem>> {
            override fun onSuccess(videos: List<VideoItem>) {
                if (page == 1) {
                    smartRefreshLayout!!.finishRefresh(500, true)
                } else {
                    smartRefreshLayout!!.finishLoadMore(500, true, false)
                }
                for (item in videos) {
                    val itemSection = VideoSection()
                    itemSection.type = 3
                    itemSection.video = item
                    list!!.add(itemSection)
                }

                if (list!!.size > 0) {
                    adapter!!.notifyDataSetChanged()
                } else {
                    smartRefreshLayout!!.setEnableLoadMore(false)
                }
                // Because page advances only here, a failed or empty load leaves it unchanged, and
                // the next attempt asks for the same page.
                page += 1
            }

            override fun onFailure(message: String?) {
                super.onFailure(message)
                // Both finishers are called because the callback cannot tell whether a refresh or
                // a load-more started the request. Each reports failure after a 1000 ms delay, and
                // finishLoadMore's third argument also marks the footer as having no more data.
                smartRefreshLayout!!.finishRefresh(1000, false)
                smartRefreshLayout!!.finishLoadMore(1000, false, true)
                if (list!!.size == 0) {
                    smartRefreshLayout!!.setEnableLoadMore(false)
                }
            }

            // The row list and page are left as they were, so a later refresh or load-more can try
            // again.
            override fun onError(error: Throwable) {
                smartRefreshLayout!!.finishRefresh(1000, false)
                smartRefreshLayout!!.finishLoadMore(1000, false, true)
                error.printStackTrace()
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                if (list!!.size == 0) {
                    smartRefreshLayout!!.setEnableLoadMore(true)
                }
            }

            // The stack trace and the generic network toast are replaced here by the
            // access-restriction message.
            override fun onLoginExpired() {
                smartRefreshLayout!!.finishRefresh(1000, false)
                smartRefreshLayout!!.finishLoadMore(1000, false, true)
                ToastUtils.showToast(getString(R.string.access_restriction))
                if (list!!.size == 0) {
                    smartRefreshLayout!!.setEnableLoadMore(false)
                }
            }

            // Marks the end of the data: no further pages are loaded
            override fun onEmpty() {
                super.onEmpty()
                noMoreData = true
                if (list!!.size == 0) {
                    smartRefreshLayout!!.setEnableLoadMore(false)
                }
                if (page == 1) {
                    smartRefreshLayout!!.finishRefresh(500, true)
                } else {
                    smartRefreshLayout!!.finishLoadMore(500, true, true)
                }
            }

        })
    }
}
