package com.caldatia.funny.caldatia.module.main.fragment

import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseFragment
import com.caldatia.funny.caldatia.module.messages.activitys.PrivateGroupChannelMessageActivity
import com.caldatia.funny.caldatia.module.messages.activitys.PublicGroupChannelMessageActivity
import com.golive.goo.R
import com.sendbird.android.BaseChannel
import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessage
import org.greenrobot.eventbus.EventBus

/**
 * The message tab: the user's SendBird group channels, latest first. A tap opens the chat screen,
 * which takes its channel as a sticky event: a two-person channel the private chat, a larger one
 * the group chat.
 */
class MessageFragment : BaseFragment() {
    private val channels = ArrayList<GroupChannel>()
    private var adapter: ArrayAdapter<String>? = null

    override fun getLayoutId(): Int = R.layout.fragment_message

    override fun initView() {
        val listView = getRootView()!!.findViewById<ListView>(R.id.list_channels)
        listView.emptyView = getRootView()!!.findViewById<TextView>(R.id.tv_empty)
        adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, ArrayList<String>())
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val channel = channels[position]
            EventBus.getDefault().postSticky(channel)
            if (channel.memberCount > 2) PublicGroupChannelMessageActivity.start(activity!!, channel.name)
            else PrivateGroupChannelMessageActivity.start(activity!!, channel.name)
        }
    }

    override fun onResume() {
        super.onResume()
        GroupChannel.createMyGroupChannelListQuery().next { list, e ->
            if (e == null && list != null) {
                channels.clear()
                channels.addAll(list)
                showChannels()
            }
        }
    }

    /**
     * A channel got a message ([changed] false) or was changed ([changed] true): it moves to the top;
     * a changed channel that is not listed is left out.
     */
    fun updateChannel(channel: BaseChannel?, changed: Boolean) {
        if (channel !is GroupChannel) return
        val index = channels.indexOfFirst { it.url == channel.url }
        if (index >= 0) channels.removeAt(index)
        if (index >= 0 || !changed) channels.add(0, channel)
        showChannels()
    }

    private fun showChannels() {
        val adapter = adapter ?: return
        adapter.clear()
        adapter.addAll(channels.map {
            val last = it.lastMessage
            val text = if (last is UserMessage) last.message else ""
            val unread = if (it.unreadMessageCount > 0) " (${it.unreadMessageCount})" else ""
            "${it.name}$unread\n$text"
        })
    }
}
