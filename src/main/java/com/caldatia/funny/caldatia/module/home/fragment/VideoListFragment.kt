/*
 * Shows the home feed as a two-column grid under a pull-to-refresh layout and routes taps to
 * calls, live rooms, paid shows and video playback. A refresh replaces the shared `list` through
 * loadHomeData, and load-more appends pages through loadMoreVideos. Both change the same list
 * instance the adapter was built on and then notify the adapter. Live taps branch on liveType and
 * status and check coins before inviting an anchor over a SendBird channel or entering a room.
 * Video taps check login and vipType, fetch play data and open the player, whose result is written
 * back into the tapped section.
 */
package com.caldatia.funny.caldatia.module.home.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sendbird.android.GroupChannel
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.event.MessageEvent
import com.caldatia.funny.caldatia.module.base.BaseFragment
import com.caldatia.funny.caldatia.module.home.adapter.HomeVideoAdapter
import com.caldatia.funny.caldatia.module.home.activitys.AnchorLiveActivity
import com.caldatia.funny.caldatia.module.home.activitys.FreeVideoActivity
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.home.bean.VideoItem
import com.caldatia.funny.caldatia.module.home.bean.VideoSection
import com.caldatia.funny.caldatia.module.home.bean.VideoTypeObject
import com.caldatia.funny.caldatia.module.home.interfaces.FragmentVideoListener
import com.caldatia.funny.caldatia.module.home.video.VideoRepository
import com.caldatia.funny.caldatia.module.live.activity.CallActivity
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import com.caldatia.funny.caldatia.module.live.activity.rtcwithfu.FURenderToNV21ImageExampleActivity
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.login.activity.LoginActivity
import com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject
import com.caldatia.funny.caldatia.module.main.services.LiveService
import com.caldatia.funny.caldatia.module.me.activity.AccountActivity
import com.caldatia.funny.caldatia.module.me.activity.MemberCenterActivity
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.ArrayList
import java.util.Random

/**
 * Its state is only touched from UI callbacks: tap handlers, refresh and load-more listeners, and
 * repository callbacks.
 */
class VideoListFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: HomeVideoAdapter
    /**
     * This is the same instance the adapter receives in setupAdapter, so every add or clear must
     * be followed by a notify call. An index here equals the adapter position minus headerCount.
     */
    private lateinit var list: MutableList<VideoSection>
    /**
     * Filled from the first type-2 section of a successful home load and handed to
     * AnchorLiveActivity and FreeVideoActivity. It stays empty until that load succeeds.
     */
    private val videoTypes: ArrayList<VideoTypeObject> = ArrayList()

    /**
     * 0 means no type filter. It is sent with both home and load-more requests.
     */
    private var selectedTypeId: Int = 0
    /**
     * Set in loadMoreVideos's onEmpty and cleared by a refresh. Load-more checks it before
     * advancing videoPage.
     */
    private var noMoreData: Boolean = false
    /**
     * True from the start of playVideo until its hideLoading or onError. Video taps skip playVideo
     * while it is set, so double taps cannot start two requests.
     */
    private var videoLoading: Boolean = false

    // live list paging
    private var livePage = 1
    /**
     * Both values are sent with every home load and are never advanced by this class.
     */
    private var livePageSize = 10

    /**
     * Reset to page 1, size 15 and category 1 on refresh, then raised by one per load-more. After a
     * refresh and two load-mores, loadMoreVideos has asked for pages 2 and 3.
     */
    private var videoPage = 1
    private var videoPageSize = 15
    private var videoCategory = 1

    // offset between list positions and adapter positions
    private var headerCount = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_video
    }

    /**
     * Order matters here. recyclerView must be bound before setupAdapter attaches the adapter, and
     * the adapter must exist before setupRefresh starts a refresh that notifies it.
     */
    override fun initView() {
        view!!.let {
            bindViews(it)
            setupAdapter()
            setupRefresh()
            setAdapterListener()
        }
    }

    /**
     * Acts only on an OK result with UserPreviewActivity.REQUEST_CODE. The "position" extra is a
     * list index, so position 4 updates list[4] and refreshes adapter row 4. A null intent, a
     * missing object or position -1 leaves the list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == UserPreviewActivity.REQUEST_CODE) {
            if (data == null) return
            val videoObject = data.getParcelableExtra<PlayVideoObject>("videoUrl")
            val position = data.getIntExtra("position", -1)
            if (videoObject != null && position != -1) {
                // Sections without a video are left as they are.
                if (list[position].video == null) return
                list[position].video!!.videoUrl = videoObject.videoUrl
                list[position].video!!.playCount = list[position].video!!.playCount + 1
                adapter.notifyItemChanged(position + headerCount)
            }
        }
    }

    /**
     * Sets up a grid of two columns per row, with 10dp converted to pixels as the second
     * SpaceItemDecoration argument.
     */
    private fun bindViews(view: View) {
        refreshLayout = view.findViewById(R.id.smartRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(activity!!, 2)

        // Runs once, from initView. Calling it again would stack another decoration.
        recyclerView.addItemDecoration(SpaceItemDecoration(0,
            DensityUtils.dp2px(activity!!, 10f),
            0,
            0))
    }

    private fun setAdapterListener() {
        adapter.setListener(object : FragmentVideoListener {
            // Tapping one's own live item does nothing. For calls, status 1 shows a busy toast,
            // status 3 goes on to the coin check, and any other status is ignored.
            override fun onClickLiveItem(sectionPosition: Int, livePosition: Int, liveObject: LiveObject) {
                if (liveObject.anchorId == AppConfig.getUserId()) return
                if (liveObject.liveType == 1) {//call
                    if (liveObject.status == 1) {
                        //busy
                        ToastUtils.showToast(getString(R.string.the_anchor_is_talking_someone_please_call_back_later))
                    } else if (liveObject.status == 3) {
                        //able
                        if (AppConfig.personCenter.coins < liveObject.price) {
                            // Reached only when coins are strictly below price. Equal amounts
                            // pass, so 50 coins with a price of 50 goes on to the invite.
                            showNotEnoughCoins()
                        } else {
                            // This payload travels as message data once a channel is obtained. The
                            // user is identified by user id, the anchor by anchorId and its room
                            // by roomId, as the invite's readers (call screen, BaseActivity) read them.
                            val jsonObject = JSONObject()
                            jsonObject.put(LiveService.keyAudienceId(), AppConfig.getUserId())
                            jsonObject.put(LiveService.keyAnchorId(), liveObject.anchorId)
                            jsonObject.put(LiveService.keyRoomId(), liveObject.roomId)
                            jsonObject.put(LiveService.keyPrice(), liveObject.price)

                            // This dialog is separate from the one openInviteChannel shows. It is
                            // dismissed when no channel comes back or when the send result
                            // arrives.
                            val dialog =
                                DialogUtils.createLoadingDialog(activity!!,
                                    getString(R.string.inviting_the_anchor),
                                    false)
                            dialog.show()

                            openInviteChannel(liveObject.anchorId,
                                liveObject.channelUrl,
                                getString(R.string.inviting_the_anchor)) { channel ->
                                if (channel == null) {
                                    dialog.dismiss()
                                } else {
                                    // Sends the JSON with LiveService.typeInvite() over the channel.
                                    // CallActivity starts only if the send reports success.
                                    SendBirdUtils.SendBirdHelper.sendMessage(channel,
                                        "",
                                        jsonObject.toString(),
                                        LiveService.typeInvite(),
                                        object : ChannelCallback() {
                                            override fun onResult(success: Boolean, result: com.sendbird.android.BaseMessage?) {
                                                dialog.dismiss()
                                                if (success) {
                                                    CallActivity.start(activity!!,
                                                        liveObject,
                                                        null,
                                                        channel.url)
                                                    //notify with random lives
                                                    if (list.firstOrNull()?.type == 1 && !list[0].lives.isNullOrEmpty()) {
                                                        // Runs only when the first section is type 1 with
                                                        // lives (a refresh may have emptied them since the
                                                        // tap). The three picks are independent, so the
                                                        // same anchor can fill more than one slot.
                                                        val event = MessageEvent()
                                                        event.type = 2
                                                        event.firstLive = pickRandomLive(list[0].lives!!)
                                                        event.secondLive = pickRandomLive(list[0].lives!!)
                                                        event.thirdLive = pickRandomLive(list[0].lives!!)

                                                        // Sticky: the call screen just started registers after this post.
                                                        EventBus.getDefault().postSticky(event)
                                                    }
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    }
                } else if (liveObject.liveType == 2) {
                    //enter room
                    openLiveRoom(liveObject)
                } else if (liveObject.liveType == 3) {
                    //show
                    if (AppConfig.personCenter.coins < liveObject.price) {
                        // Same strict coin rule as calls. A show needs a confirmed dialog before
                        // openLiveRoom runs.
                        showNotEnoughCoins()
                    } else {
                        DialogUtils.showConfirmDialog(activity!!,
                            getString(R.string.gold_show_in_progress),
                            getString(R.string.gold_show_tip),
                            getString(R.string.confirm)) { _, cancelled ->
                            if (!cancelled) {
                                //通过了,去进入直播间
                                openLiveRoom(liveObject)
                            }
                        }
                    }
                }
            }

            override fun onClickLiveMore() {
                AnchorLiveActivity.start(activity!!, videoTypes)
            }

            // Tapping the selected type clears the filter, and tapping another replaces it. With 5
            // selected, tapping 5 gives 0 and tapping 7 gives 7. autoRefresh then reloads with the
            // new filter.
            override fun onClickVideoTypeItem(videoTypeObject: VideoTypeObject) {
                if (selectedTypeId == videoTypeObject.id) {
                    //deselect
                    selectedTypeId = 0
                } else {
                    selectedTypeId = videoTypeObject.id
                }
                refreshLayout.autoRefresh()
            }

            override fun onClickFreeMore() {
               FreeVideoActivity.start(activity!!,videoTypes)
            }

            // Type 1 plays for anyone. Type 2 needs a login (a negative user id means none), then
            // vipType 2 plays, vipType 1 sees the VIP dialog, and other values do nothing.
            override fun onClickVideoItem(position: Int, videoObject: VideoItem) {
                if (videoObject.type == 1) {
                    if (!videoLoading) playVideo(position)
                } else if (videoObject.type == 2) {
                    if (AppConfig.getUserId() < 0) {
                        LoginActivity.start(activity,context)
                    } else {
                        if (AppConfig.personCenter.vipType == 2) {
                            if (!videoLoading) playVideo(position)
                        } else if (AppConfig.personCenter.vipType == 1) {
                            showVipDialog()
                        }
                    }

                }
            }

        })
    }

    /**
     * Opens AccountActivity only when the dialog is confirmed rather than cancelled.
     */
    private fun showNotEnoughCoins() {
        DialogUtils.showConfirmDialog(activity!!,
            getString(R.string.not_enough_coins), getString(R.string.go_and_buy_enough_coins_to_enjoy_crazy), getString(
                R.string.buy_now)) { _, cancelled ->
            if (!cancelled) {
                startActivity(Intent(activity, AccountActivity::class.java))
            }
        }
    }

    /**
     * Gets or creates a channel whose members are the anchor and the current user, reusing
     * anchorChannelUrl. It shows its own loading dialog and passes it, with the callback, to
     * GroupChannelHandler.
     */
    private fun openInviteChannel(
        anchorId: Int,
        anchorChannelUrl: String,
        loadingMessage: String,
        function: (GroupChannel?) -> Unit
    ) {

        val dialog =
            DialogUtils.createLoadingDialog(activity!!, loadingMessage, false)
        dialog.show()
        // Ids are joined to "" to turn them into strings, so anchor 12 and user 34 give ["12",
        // "34"].
        SendBirdUtils.SendBirdHelper.getOrCreateChannel(
            listOf("" + anchorId, "" + AppConfig.getUserId()),
            false, null,
            anchorChannelUrl,
            false, true,
            GroupChannelHandler(dialog, function)
        )
    }

    /**
     * Registers entry (the true argument) into the anchor's room with its type and price. The room
     * screen opens only when the server answers true and permissions are already held.
     */
    private fun openLiveRoom(liveObject: LiveObject) {
        val dialog = DialogUtils.createLoadingDialog(activity!!, getString(R.string.loading), false)
        dialog.show()
        LiveApi.joinLive(AppConfig.getUserId(), liveObject.anchorId, liveObject.liveType,
            liveObject.price, true, object : ResponseCallback<Boolean> {

                // A false answer or missing permissions just closes the dialog.
                override fun onSuccess(dataResponse: Boolean) {

                    DialogUtils.dismissDialog(dialog)
                    if (dataResponse) {
                        if (PermissionUtils.hasPermission(activity!!)) {
                            FURenderToNV21ImageExampleActivity.start(activity!!, liveObject, isPreReview = false)
                        }
                    }
                }
            })
    }

    /**
     * Creates the list shared with the adapter. The item width is the screen width minus 40dp, so
     * a 1080px screen at density 3 gives 1080 - 120 = 960.
     */
    private fun setupAdapter() {
        list = ArrayList()
        val videoItemWidth = DensityUtils.getScreenWidth(activity!!) - DensityUtils.dp2px(activity!!, 40f)
        adapter = HomeVideoAdapter(activity, videoItemWidth, spanCount = 2, list, false)
        recyclerView.adapter = adapter
    }

    /**
     * Requests play data by the video's id and fills the response's display fields from the tapped
     * section before opening UserPreviewActivity. The position is passed along so a returned result
     * can find the section.
     */
    private fun playVideo(position: Int) {
        if (list[position].video == null) return
        videoLoading = true
        val dialog = DialogUtils.createLoadingDialog(activity!!, getString(R.string.loading), false)
        dialog.show()
        VideoRepository.playVideo(list[position].video!!.id, object :
            ResponseCallback<PlayVideoObject> {
            override fun hideLoading() {
                videoLoading = false
                DialogUtils.dismissDialog(dialog)
            }

            // Reads list[position] again when the answer arrives, so the list must not have been
            // replaced in the meantime.
            override fun onSuccess(dataResponse: PlayVideoObject) {
                dataResponse.videoUrl = list[position].video!!.videoUrl
                dataResponse.title = list[position].video!!.title
                dataResponse.nickname = list[position].video!!.authorName
                dataResponse.userId = list[position].video!!.authorId
                dataResponse.likeCount = list[position].video!!.likeCount
                // An empty local avatar keeps whatever avatar the response already has.
                if (!TextUtils.isEmpty(list[position].video!!.authorAvatar)) {
                    dataResponse.avatar = list[position].video!!.authorAvatar
                }
                dataResponse.commentCount = list[position].video!!.commentCount
                dataResponse.type = list[position].type
                UserPreviewActivity.start(this@VideoListFragment, null, dataResponse, position)
            }

            override fun onForbidden() {
                ToastUtils.showToast(getString(R.string.balance_is_insufficient_please_recharge_first))
            }

            override fun onError(e: Throwable) {
                DialogUtils.dismissDialog(dialog)
                videoLoading = false
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }

            override fun onFailure(message: String?) {
            }

        })
    }

    /**
     * Registers listeners and starts the first load. A refresh resets video paging and the
     * end-of-data state, and re-enables load-more, which loadMoreVideos may have turned off.
     */
    private fun setupRefresh() {
        refreshLayout.setEnableRefresh(true)
        refreshLayout.autoRefresh()
        refreshLayout.setOnRefreshListener {
            videoPage = 1
            videoPageSize = 15
            videoCategory = 1
            noMoreData = false
            loadHomeData()
            refreshLayout.setNoMoreData(false)
            if (!refreshLayout.isEnableLoadMore) refreshLayout.setEnableLoadMore(true)
        }

        // Advances the page only while more data is expected. Otherwise it just marks the end
        // again.
        refreshLayout.setOnLoadMoreListener {
            if (!noMoreData) {
                videoPage += 1
                refreshLayout.setNoMoreData(false)
                loadMoreVideos()
            } else {
                refreshLayout.finishLoadMore()
                refreshLayout.setNoMoreData(true)
            }
        }
    }

    /**
     * Appends each returned item as a type-3 section. On any outcome that leaves the list empty,
     * load-more is turned off so an empty grid offers no paging.
     */
    private fun loadMoreVideos() {
        VideoRepository.loadMoreVideoClips(videoPage, videoPageSize, videoCategory, selectedTypeId, object : ResponseCallback<List<VideoItem>> {

            // Skips the update once the fragment is detached.
            override fun onSuccess(dataResponse: List<VideoItem>) {
                if (!isAdded) return
                dataResponse.forEach {
                    val section = VideoSection()
                    section.type = 3
                    section.video = it
                    list.add(section)
                }
                if (list.size > 0) {
                    adapter.notifyDataSetChanged()
                } else {
                    refreshLayout.setEnableLoadMore(false)
                }
            }

            // After this, noMoreData stays true until the next refresh, so later load-mores send
            // no request.
            override fun onEmpty() {
                super.onEmpty()
                noMoreData = true
                refreshLayout.setNoMoreData(true)
                if (list.size == 0) refreshLayout.setEnableLoadMore(false)
            }

            // Ends both the refresh and the load-more animations with a 500ms delay, whichever one
            // started this request.
            override fun hideLoading() {
                refreshLayout.finishRefresh(500, true)
                refreshLayout.finishLoadMore(500, true, false)
            }

            override fun onLoginExpired() {
                ToastUtils.showToast(getString(R.string.access_restriction))
                if (list.size == 0) refreshLayout.setEnableLoadMore(false)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                if (list.size == 0) refreshLayout.setEnableLoadMore(false)
            }

            override fun onFailure(message: String?) {
                super.onFailure(message)
                if (list.size == 0) refreshLayout.setEnableLoadMore(false)
            }
        })
    }

    /**
     * Replaces the whole list with the returned sections, so items appended by load-more are
     * dropped. Every outcome ends the refresh animation.
     */
    private fun loadHomeData() {
        VideoRepository.loadHomeVideos(
            activity!!,
            livePage, livePageSize, videoPage, videoPageSize, selectedTypeId,
            object : ResponseCallback<MutableList<VideoSection>> {
                override fun onSuccess(dataResponse: MutableList<VideoSection>) {

                    refreshLayout.finishRefresh(500, true)
                    list.clear()
                    list.addAll(dataResponse)
                    adapter.notifyDataSetChanged()
                    //get video types

                    for (section in dataResponse) {
                        // Only the first type-2 section with types is used. If none is found,
                        // videoTypes keeps its earlier values.
                        if (section.type == 2 && section.videoTypes != null) {

                            videoTypes.clear()
                            videoTypes.addAll(section.videoTypes!!)
                            break
                        }
                    }
                }

                override fun onFailure(message: String?) {
                    super.onFailure(message)
                    refreshLayout.finishRefresh(500, true)
                }

                override fun onError(e: Throwable) {
                    refreshLayout.finishRefresh(500, true)
                    ToastUtils.showToast(getString(R.string.network_or_service_error))
                }

            })
    }

    /**
     * nextInt(size) yields 0 to size - 1, so three lives give index 0, 1 or 2. The list must be
     * non-empty.
     */
    private fun pickRandomLive(lives: ArrayList<LiveObject>): LiveObject {
        return lives[Random().nextInt(lives.size)]
    }

    /**
     * Builds a title-less dialog from dialog_tip that is full width and wrap height. The commit
     * button opens MemberCenterActivity and closes the dialog, and outside taps do not cancel it.
     */
    private fun showVipDialog(
    ) {

        val dialog = Dialog(activity)

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_tip, null)

        val params = WindowManager.LayoutParams()
        val window = dialog.window
        // Starts from the window's current attributes, so only width and height differ from the
        // defaults.
        params.copyFrom(window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)

        val dismiss: ImageView = view.findViewById(R.id.dismiss)
        val title: TextView = view.findViewById(R.id.title)
        val message: TextView = view.findViewById(R.id.message)
        val commit: TextView = view.findViewById(R.id.commit)

        title.text = getText(R.string.vip_members)
        message.text = getText(R.string.vip_member_free)
        commit.text = getText(R.string.open)

        dismiss.setOnClickListener(DismissListener(dialog))
        commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(activity, MemberCenterActivity::class.java))
                dialog.dismiss()
            }
        })

        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        // The captured full-width size is set as the window's attributes after show().
        window.attributes = params

    }

}
