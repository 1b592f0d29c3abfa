/*
 * Runs a bottom-sheet gift picker over an Activity. The catalogue is fetched into gifts, selected
 * indexes into it, and send checks the cached coin balance before it calls the server. Whether
 * channel is null picks the path: null means a room gift through giveGift followed by an EventBus
 * post, and a set channel means a video reward through rewardVideo followed by a channel message.
 * The balance that is shown and checked is AppConfig.personCenter.coins, and a successful send
 * overwrites it with the value the server returns.
 */
package com.caldatia.funny.caldatia.module.live.dialog

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.event.EventMessage
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.live.bean.GiftRecord
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdHelper
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import com.sendbird.android.GroupChannel
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The gift panel: the gifts in a grid, the coin balance, recharge and send. In the live room
 * ([setRoom]) a sent gift is posted as a giftSent message; for a short video (built by
 * [GiftDialogBuilder]) it is announced on the video's gift channel.
 */
class GiftDialog(private val activity: Activity) : Dialog(activity, R.style.MyTransparentDialog) {
    private var room = ""
    private var videoId = 0
    private var ownerId = 0
    private var cover: String? = null
    private var channel: GroupChannel? = null
    private var onPayRequested: (() -> Unit)? = null
    private val gifts = ArrayList<GiftRecord>()
    /**
     * An index into gifts, where -1 means none; send returns early at -1 because getOrNull(-1)
     * yields null.
     */
    private var selected = -1
    private val balanceText: TextView
    private val adapter = GiftGridAdapter()

    init {
        setContentView(R.layout.dialog_gift)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        val list = findViewById<RecyclerView>(R.id.gift_list)
        // Four columns, so 10 gifts fill three rows and the last row holds two.
        list.layoutManager = GridLayoutManager(activity, 4)
        list.adapter = adapter
        balanceText = findViewById(R.id.gift_balance)
        findViewById<View>(R.id.gift_recharge).setOnClickListener { requestPay() }
        findViewById<View>(R.id.gift_send).setOnClickListener { send() }
    }

    /** The live room the gifts go to. */
    fun setRoom(room: String) {
        this.room = room
    }

    fun showDialog() {
        show()
    }

    override fun show() {
        // The balance is re-read from AppConfig on every show, so coins changed elsewhere since
        // the last show appear. toInt truncates, so 12.7 coins show as 12.
        balanceText.text = activity.getString(R.string.my_coins) + " " + AppConfig.personCenter.coins.toInt()
        super.show()
        // The catalogue is fetched only while gifts is empty: the first show loads it and later
        // shows reuse it. A fetch that failed or returned nothing leaves the list empty, so the
        // next show tries again.
        if (gifts.isEmpty()) loadGifts()
    }

    private fun loadGifts() {
        LiveApi.getGifts(object : ResponseCallback<List<GiftRecord>> {
            override fun onSuccess(data: List<GiftRecord>) {
                gifts.clear()
                gifts.addAll(data)
                // Each arriving list resets the selection to the first gift, or to -1 when the
                // list is empty, so an index from an older list never points past the new one.
                selected = if (gifts.isEmpty()) -1 else 0
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * The panel closes on both branches. Without an onPayRequested callback, the user only sees a
     * toast.
     */
    private fun requestPay() {
        dismiss()
        val pay = onPayRequested
        if (pay != null) pay() else ToastUtils.showToast(activity.getString(R.string.balance_is_insufficient_please_recharge_first))
    }

    /** Gives the selected gift, one at a time; without enough coins it asks for a recharge instead. */
    private fun send() {
        val gift = gifts.getOrNull(selected) ?: return
        // This is a local check against the cached balance for a count of one. With 5 coins and a
        // 10-coin gift, no request is made and requestPay runs instead.
        if (AppConfig.personCenter.coins < gift.price) {
            requestPay()
            return
        }
        // The path is fixed when send starts; channel is non-null only after
        // GiftDialogBuilder.setChannel has been called.
        val inRoom = channel == null
        val sent = object : ResponseCallback<Double> {
            override fun onSuccess(data: Double) {
                // The value the server returns replaces the cached balance outright; the price is
                // not subtracted locally.
                AppConfig.personCenter.coins = data
                balanceText.text = activity.getString(R.string.my_coins) + " " + data.toInt()
                if (inRoom) {
                    // In the room, the dialog only posts a giftSent event with a count of 1 and
                    // sends no chat message itself.
                    EventBus.getDefault().post(EventMessage(EventMessage.Type.giftSent()).apply {
                        setGift(gift.id, 1, gift.name ?: "", gift.icon ?: "")
                    })
                } else {
                    // The JSON holds the video and gift details as message data. It goes to
                    // SendBirdHelper.sendMessage with the localized gift text and the Gift tag,
                    // and the ChannelCallback overrides nothing, unlike the comment dialog's.
                    val json = JSONObject()
                            .put("videoId", videoId)
                            .put("videoImg", cover)
                            .put("ownerId", ownerId)
                            .put("giftId", gift.id)
                            .put("giftName", gift.name)
                            .put("giftIcon", gift.icon)
                    // inRoom being false means channel was non-null when send began, which is what
                    // the !! relies on.
                    SendBirdHelper.sendMessage(channel!!, activity.getString(R.string.sent_you_a_gift), json.toString(), "Gift", object : ChannelCallback() {})
                }
            }
        }
        // A room gift goes to the live room; a video gift rewards the video's owner.
        if (inRoom) LiveApi.giveGift(room, gift.id, 1, 1, sent) else LiveApi.rewardVideo(ownerId, gift.id, videoId, 1, sent)
    }

    /**
     * The adapter is inner so that it reads gifts and selected directly; the selection it writes
     * is the same state send reads.
     */
    private inner class GiftGridAdapter : RecyclerView.Adapter<GiftGridAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val icon = view.findViewById<ImageView>(R.id.gift_icon)!!
            val name = view.findViewById<TextView>(R.id.gift_name)!!
            val price = view.findViewById<TextView>(R.id.gift_price)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift, parent, false))

        override fun getItemCount() = gifts.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val gift = gifts[position]
            holder.name.text = gift.name
            holder.price.text = gift.price.toInt().toString()
            Glide.with(activity).load(gift.icon).into(holder.icon)
            // The highlight follows selected on every bind, so recycled cells never keep an old
            // highlight.
            holder.itemView.isSelected = position == selected
            holder.itemView.setOnClickListener {
                // adapterPosition is read at click time, so it reflects moves since binding. If it
                // is -1 (no position), send later does nothing. notifyDataSetChanged redraws both
                // the old and the new highlight.
                selected = holder.adapterPosition
                notifyDataSetChanged()
            }
        }
    }

    /** Builds the gift panel of a short video: its id, owner, cover and gift channel. */
    class GiftDialogBuilder(private val activity: Activity) {
        /**
         * The dialog is created at once and the setters write its private fields directly; build
         * returns that same instance, so calling build twice gives one dialog.
         */
        private val dialog = GiftDialog(activity)

        fun setVideoId(videoId: Int) = apply { dialog.videoId = videoId }

        fun setOwnerId(ownerId: Int) = apply { dialog.ownerId = ownerId }

        fun setCover(cover: String?) = apply { dialog.cover = cover }

        fun setChannel(channel: GroupChannel) = apply { dialog.channel = channel }

        fun setOnPayRequested(onPayRequested: () -> Unit) = apply { dialog.onPayRequested = onPayRequested }

        fun build() = dialog
    }
}
