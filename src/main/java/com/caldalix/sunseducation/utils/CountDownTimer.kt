package com.caldalix.sunseducation.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Counts down millisInFuture on the main thread, calling onTick every countDownInterval and
 * onFinish at the end. cancel() may be called from onTick or onFinish.
 */
abstract class CountDownTimer(private val millisInFuture: Long, private val countDownInterval: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var stopTimeInFuture = 0L
    private var cancelled = false

    private val tick = object : Runnable {
        override fun run() {
            if (cancelled) {
                return
            }
            val millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()
            if (millisLeft <= 0) {
                cancelled = true
                onFinish()
                return
            }
            val tickStart = SystemClock.elapsedRealtime()
            onTick(millisLeft)
            if (cancelled) {
                return
            }
            // The next tick allows for the time onTick took, and never overshoots the end.
            var delay = countDownInterval - (SystemClock.elapsedRealtime() - tickStart)
            if (delay > millisLeft) {
                delay = millisLeft
            }
            handler.postDelayed(this, if (delay < 0) 0 else delay)
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    fun start(): CountDownTimer {
        handler.removeCallbacks(tick)
        cancelled = false
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture
        handler.post(tick)
        return this
    }

    fun cancel() {
        cancelled = true
        handler.removeCallbacks(tick)
    }
}
