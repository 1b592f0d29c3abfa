/*
 * Manages gift bars in a vertical LinearLayout. addGift turns each gift into a key. A bar with a
 * matching key takes the new model and counts on. Otherwise the adapter makes a new bar at the
 * top, or the gift waits in the queue while maxShowCount bars are showing. countUp steps the shown
 * count every 150 ms and then schedules the bar's hide runnable. removeBar drops a bar and feeds
 * the oldest queued gift back through addGift.
 */
package com.caldatia.funny.caldatia.widget.giftlayout.periscope

import android.app.Activity
import android.content.Context
import android.support.annotation.AnimRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldatia.funny.caldatia.widget.giftlayout.interfacei.GiftModelI
import com.caldatia.funny.caldatia.widget.giftlayout.interfacei.UserInfoI
import com.caldatia.funny.caldatia.widget.giftlayout.model.GiftModel
import com.caldatia.funny.caldatia.widget.giftlayout.model.GiftUserInfo
import com.golive.goo.R

/**
 * Shows incoming gifts as bars stacked upwards, at most [setMaxShowCount] at once. A gift whose key
 * (from the [KeyGenerationRuleHolder]) already has a bar raises that bar's count; the others wait in
 * a queue. A bar hides [setShowDuration] ms after its last gift.
 */
class GiftAnimLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnGiftBarFaceClick {
        fun onClick(userInfo: UserInfoI?)
    }

    interface KeyGenerationRuleHolder {
        fun onRequestGenerationRule(modelI: GiftModelI, userInfoI: UserInfoI): String
    }

    /** Makes and updates the bar views; the defaults use layout item_gift_bar. */
    interface GiftAdapterAndCallBack {
        /**
         * The default bar fills in the sender and gift names, and loads the avatar and gift
         * picture with Glide when their urls are not empty. onUpdateCount expects a gift_count
         * TextView in whatever view onCreateView returns.
         */
        fun onCreateView(context: Context, parent: ViewGroup, user: GiftUserInfo?, model: GiftModel): View =
                LayoutInflater.from(context).inflate(R.layout.item_gift_bar, parent, false).apply {
                    findViewById<TextView>(R.id.gift_user_name).text = user?.name ?: ""
                    findViewById<TextView>(R.id.gift_name).text = model.getGiftName()
                    if (user?.avatar?.isNotEmpty() == true) {
                        Glide.with(context).load(user.avatar).into(findViewById<ImageView>(R.id.gift_face))
                    }
                    if (model.giftImage.isNotEmpty()) {
                        Glide.with(context).load(model.giftImage).into(findViewById<ImageView>(R.id.gift_image))
                    }
                }

        fun onUpdateCount(view: View, count: Int) {
            view.findViewById<TextView>(R.id.gift_count).text = "x$count"
        }
    }

    /**
     * hide is made once per bar and reused, so removeCallbacks(hide) cancels the pending hide
     * before it is scheduled again.
     */
    private class Bar(val key: String, val view: View, var model: GiftModel, val hide: Runnable)

    private class Pending(val user: GiftUserInfo?, val model: GiftModel)

    private var faceClick: OnGiftBarFaceClick? = null
    /**
     * An empty object takes both default implementations.
     */
    private var adapter: GiftAdapterAndCallBack = object : GiftAdapterAndCallBack {}
    private var maxShowCount = 3
    private var mustAnimHide = true
    private var allowAcrossAnimBug = false
    private var clearFirstNotQueue = false
    /**
     * Its setter keeps this at 1 or more, so each step raises the shown count until it reaches
     * giftCount.
     */
    private var acrossDValue = 1
    private var hideAnim = 0
    private var showDuration = 3000L
    private var keyRule: KeyGenerationRuleHolder? = null
    private var thanMaxShowClearZero = false
    private val bars = ArrayList<Bar>()
    private val queue = ArrayList<Pending>()

    init {
        orientation = VERTICAL
    }

    fun setOnGiftBarFaceClick(listener: OnGiftBarFaceClick) {
        faceClick = listener
    }

    fun setGiftAdapterAndCallBack(adapter: GiftAdapterAndCallBack) {
        this.adapter = adapter
    }

    fun setMaxShowCount(count: Int) {
        maxShowCount = count
    }

    /** true: a bar leaves through the hiding animation; false: it goes at once. */
    fun setMustAnimHide(must: Boolean) {
        mustAnimHide = must
    }

    /** true: a raised count jumps to its new value; false: it counts up in steps of [setAcrossDValue]. */
    fun setAllowAcrossAnimBug(allow: Boolean) {
        allowAcrossAnimBug = allow
    }

    /** true: when all bars are in use, the oldest one goes at once for the new gift, which is not queued. */
    fun setThanQueueClearFirstAndNotAddQueue(clear: Boolean) {
        clearFirstNotQueue = clear
    }

    fun setAcrossDValue(value: Int) {
        acrossDValue = Math.max(1, value)
    }

    fun setHidenAnim(@AnimRes anim: Int) {
        hideAnim = anim
    }

    fun setShowDuration(duration: Long) {
        showDuration = duration
    }

    fun setKeyGenerationRuleHolder(holder: KeyGenerationRuleHolder) {
        keyRule = holder
    }

    /** true: when more gifts wait than bars can show, the waiting ones are dropped. */
    fun setThanMaxShowClearZero(clear: Boolean) {
        thanMaxShowClearZero = clear
    }

    fun addGift(act: Activity, user: GiftUserInfo?, model: GiftModel) {
        if (act.isFinishing) return
        // With no holder, the key is the gift picture followed by the sender id, so the same gift
        // from the same sender goes to one bar.
        val key = keyRule?.onRequestGenerationRule(model, user ?: GiftUserInfo()) ?: model.giftImage + user?.userId
        val bar = bars.firstOrNull { it.key == key }
        if (bar != null) {
            // The new model takes over the count already shown, so counting carries on from there.
            // If 5 is shown and the new giftCount is 9 with a step of 1, the bar shows 6, 7, 8 and
            // then 9.
            model.showcount = bar.model.showcount
            bar.model = model
            // The bar stays, so its pending hide is cancelled; countUp schedules a new one when
            // the count is reached.
            removeCallbacks(bar.hide)
            countUp(bar)
            return
        }
        if (bars.size >= maxShowCount) {
            if (!clearFirstNotQueue) {
                queue.add(Pending(user, model))
                // Once more gifts are waiting than bars can show, the whole queue is dropped, this
                // gift included.
                if (thanMaxShowClearZero && queue.size > maxShowCount) queue.clear()
                return
            }
            // bars[0] is the oldest bar, since bars are appended in order; it is removed without
            // animation.
            removeBar(bars[0], false)
        }
        showBar(key, user, model)
    }

    private fun showBar(key: String, user: GiftUserInfo?, model: GiftModel) {
        val view = adapter.onCreateView(context, this, user, model)
        view.findViewById<View>(R.id.gift_face)?.setOnClickListener { faceClick?.onClick(user) }
        lateinit var bar: Bar
        // lateinit lets the hide runnable refer to the bar it belongs to. Whether the bar leaves
        // animated follows mustAnimHide at the time it hides.
        bar = Bar(key, view, model, Runnable { removeBar(bar, mustAnimHide) })
        bars.add(bar)
        // Index 0 places the newest bar first in the vertical layout.
        addView(view, 0)
        // This sets the starting count, which countUp raises by one step before showing it. With
        // giftCount 10 and a step of 3, it starts at 3 and the bar shows 6, 9 and then 10, 150 ms
        // apart.
        model.showcount = if (allowAcrossAnimBug) model.giftCount else Math.min(model.giftCount, acrossDValue)
        countUp(bar)
    }

    /** Shows the bar's count, stepping towards the gift's count, then schedules the hiding. */
    private fun countUp(bar: Bar) {
        val model = bar.model
        if (model.showcount < model.giftCount) {
            model.showcount = if (allowAcrossAnimBug) model.giftCount else Math.min(model.giftCount, model.showcount + acrossDValue)
        }
        adapter.onUpdateCount(bar.view, model.showcount)
        if (model.showcount < model.giftCount) {
            // The check stops a stale step when the bar has been removed or has taken a newer
            // model, whose own countUp chain runs instead.
            postDelayed({ if (bars.contains(bar) && bar.model === model) countUp(bar) }, STEP_MS)
        } else {
            // The hide is scheduled only once the shown count has caught up, and it runs
            // showDuration ms later.
            postDelayed(bar.hide, showDuration)
        }
    }

    private fun removeBar(bar: Bar, animate: Boolean) {
        // A bar already removed is ignored, so a timed hide and a forced removal cannot both run.
        if (!bars.remove(bar)) return
        removeCallbacks(bar.hide)
        if (animate && hideAnim != 0) {
            val anim = AnimationUtils.loadAnimation(context, hideAnim)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // The bar has already left bars, so a new bar can take its slot while this
                    // view is still animating; the view itself is removed in a post after the
                    // callback.
                    post { removeView(bar.view) }
                }
            })
            bar.view.startAnimation(anim)
        } else {
            removeView(bar.view)
        }
        if (queue.isNotEmpty()) {
            val next = queue.removeAt(0)
            // Each removal pulls in at most one queued gift. That gift goes through addGift again,
            // so it may join an existing bar instead of making a new one.
            addGift(context as Activity, next.user, next.model)
        }
    }

    companion object {
        private const val STEP_MS = 150L
    }
}
