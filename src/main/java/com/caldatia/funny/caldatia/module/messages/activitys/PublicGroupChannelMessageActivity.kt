/*
 * Shows the messages of one group channel in a pull-to-refresh list and pages them in through
 * SendBirdHelper.loadMessages. The channel arrives as a sticky EventBus event that receiveChannel
 * catches during onCreate. Until then, every fetch and live handler returns early. Fetches run
 * when the connection handler reports a connection and on pull or load-more gestures, and each one
 * adds the page at pageNumber to messageList, the list handed to the adapter. Live events for the
 * same channel URL go to the adapter from the handler added in onResume, which is removed in
 * onDestroy.
 */
package com.caldatia.funny.caldatia.module.messages.activitys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.messages.adapter.GroupChannelMessageAdapter
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdConnectionManager
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdHelper
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 群聊消息列表
 */
class PublicGroupChannelMessageActivity : BaseActivity() {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var backButton: ImageView
    private lateinit var title: TextView
    private lateinit var titleBar: RelativeLayout

    /**
     * Set once a page comes back shorter than pageSize. Load-more then only stops its spinner and
     * shows no-more-data until a refresh clears this flag.
     */
    private var allLoaded = false
    private var groupChannel: GroupChannel? = null
    private lateinit var messageList: MutableList<BaseMessage>
    private lateinit var adapter: GroupChannelMessageAdapter
    private var pageSize = 30
    /**
     * One-based page requested by the next fetchMessages. Each load adds one, and a refresh resets
     * it to 1.
     */
    private var pageNumber = 1

    companion object {
        /**
         * Passes only the title, as the "title" extra that initViews puts in the title bar. The
         * channel comes separately, as the sticky GroupChannel event.
         */
        fun start(activity: Activity, title: String) {
            val intent = Intent(activity, PublicGroupChannelMessageActivity::class.java)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_group_channel_message)

        // Registering first delivers a sticky GroupChannel to receiveChannel right away, on this
        // main thread, so the channel is set before initAdapter checks it.
        EventBus.getDefault().register(this)

        initViews()
        initAdapter()
        setListeners()
        initRefreshLayout()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()

        // Reload the messages once the connection is (re)established
        SendBirdConnectionManager.addHandler(object : SendBirdConnectionManager.ConnectionManagementHandler {
            // Loads the page at the current pageNumber. The reconnect flag is not looked at.
            override fun onConnected(reconnect: Boolean) {
                fetchMessages()
            }
        })

        SendBird.addChannelHandler("CHANNEL_HANDLER_GROUP_CHANNEL_CHAT", object : SendBird.ChannelHandler() {
            override fun onMessageReceived(baseChannel: BaseChannel, baseMessage: BaseMessage?) {
                if (null == groupChannel)
                    return
                // Only events for the shown channel are applied. The channel is marked read
                // because the new message is displayed at once.
                if (baseChannel.url == groupChannel!!.url) {
                    groupChannel!!.markAsRead()
                    adapter.addMessage(baseMessage!!)
                }
            }

            override fun onMessageDeleted(baseChannel: BaseChannel, messageId: Long) {
                if (null == groupChannel)
                    return
                if (baseChannel.url == groupChannel!!.url) {
                    adapter.deleteMessage(messageId)
                }
            }

            override fun onMessageUpdated(baseChannel: BaseChannel, baseMessage: BaseMessage?) {
                if (null == groupChannel)
                    return
                if (baseChannel.url == groupChannel!!.url) {
                    adapter.updateMessage(baseMessage!!)
                }
            }

            // The parameter shadows the field, so the field is reached through the activity's
            // qualified this. A matching channel redraws every row so read state can change.
            override fun onReadReceiptUpdated(groupChannel: GroupChannel) {
                if (null == this@PublicGroupChannelMessageActivity.groupChannel)
                    return
                if (groupChannel.url == this@PublicGroupChannelMessageActivity.groupChannel!!.url) {
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onTypingStatusUpdated(groupChannel: GroupChannel?) {

            }

        })

    }

    override fun onPause() {
        super.onPause()
        // Added again by onResume.
        SendBirdConnectionManager.removeHandler()
    }

    override fun onDestroy() {
        super.onDestroy()
        SendBird.removeChannelHandler("CHANNEL_HANDLER_GROUP_CHANNEL_CHAT")
        EventBus.getDefault().unregister(this)
    }


    /**
     * Because the subscription is sticky, a channel posted before this activity existed is still
     * delivered when register runs. Because it runs on the main thread, it is delivered in step
     * with onCreate.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun receiveChannel(groupChannel: GroupChannel) {
        this.groupChannel = groupChannel
    }

    override fun initViews() {
        refreshLayout = findViewById(R.id.smartRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        backButton = findViewById(R.id.back)
        title = findViewById(R.id.title)
        titleBar = findViewById(R.id.rl_title)

        title.text = intent.getStringExtra("title")

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(SpaceItemDecoration(0, 0, 0, DensityUtils.dp2px(this, 10f)))
        setTopMarginToStatusBar(titleBar)
    }

    override fun setListeners() {
        backButton.setOnClickListener {
            finish()
        }
    }

    private fun initAdapter() {

        // Made with no channel yet too (its custom type then empty), so a refresh or a channel
        // posted later finds them.
        messageList = arrayListOf()
        adapter = GroupChannelMessageAdapter(messageList, groupChannel?.customType ?: "")
        recyclerView.adapter = adapter
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableRefresh(true)
        // A refresh starts over at page 1. The list is emptied and redrawn before the fetch so old
        // rows are gone at once, and the no-more-data state and load-more are switched back on.
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            pageNumber = 1
            allLoaded = false

            messageList.clear()
            adapter.notifyDataSetChanged()
            fetchMessages()

            refreshLayout.setNoMoreData(false)
            if (!refreshLayout.isEnableLoadMore) {
                refreshLayout.setEnableLoadMore(true)
            }
        })

        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Fetches the next page only while more may exist. Otherwise the spinner is closed and
            // the footer shows no more data.
            if (!allLoaded) {
                refreshLayout.setNoMoreData(false)
                fetchMessages()
            } else {
                refreshLayout.finishLoadMore()
                refreshLayout.setNoMoreData(true)
            }
        })
    }

    private fun fetchMessages() {
        // Does nothing until receiveChannel has set the channel.
        if (null == groupChannel)
            return
        SendBirdHelper.loadMessages(groupChannel!!, pageNumber, pageSize,
                object : ChannelCallback() {
                    override fun onStart() {
                        // Both spinners stop as soon as the request starts, not when data arrives.
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }

                    override fun onLoaded(list: List<BaseMessage>) {
                        // Page 1 replaces what is shown, so a fetch at page 1 after rows were
                        // already listed doesn't duplicate them. Later pages append.
                        if (pageNumber == 1) {
                            messageList.clear()
                        }

                        messageList.addAll(list)
                        adapter.notifyDataSetChanged()

                        // A short page ends paging. With pageSize 30, a page of 30 moves on to
                        // page 2, while a page of 12 sets allLoaded. pageNumber still goes up in
                        // both cases.
                        if (list.size < pageSize) {
                            allLoaded = true
                        }
                        pageNumber++
                    }
                })
    }
}
