package com.caldatia.funny.caldatia.utils

import android.os.Handler
import android.os.Looper

/**
 * A countdown on the main thread that the screens start and cancel. It ticks every `period`
 * milliseconds after `delay`, and runs its action on every `count`-th tick, again and again until
 * [cancel] (so `start(0, 1000, 60)` acts once a minute).
 */
class Canceller {
    private val handler = Handler(Looper.getMainLooper())
    private var task: Runnable? = null

    fun start(delay: Long, period: Long, count: Int, action: () -> Unit) {
        cancel()
        val tick = object : Runnable {
            var ticks = 0
            override fun run() {
                handler.postDelayed(this, period)
                if (++ticks % count == 0) action()
            }
        }
        task = tick
        handler.postDelayed(tick, delay + period)
    }

    fun cancel() {
        task?.let { handler.removeCallbacks(it) }
        task = null
    }
}
