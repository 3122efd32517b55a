package com.caldalix.sunseducation.base

import android.app.Activity

import java.util.LinkedList

/**
 * Keeps every open BaseActivity so that all of them can be closed at once, e.g. when the account
 * is logged in elsewhere.
 */
class ActivityContainer private constructor() {

    private val activityStack = LinkedList<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * Finishes every registered activity. A copy is walked because finishing may remove entries.
     */
    fun finishAllActivity() {
        for (activity in ArrayList(activityStack)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activityStack.clear()
    }

    companion object {
        private val container = ActivityContainer()

        @JvmStatic
        fun getInstance(): ActivityContainer = container
    }
}
