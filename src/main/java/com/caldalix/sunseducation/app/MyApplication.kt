/*
 * Sets up process-wide state when the app starts: it publishes itself through the companion's
 * instance, loads a User through a SharedUser built on this context, initialises ConfigKeep and
 * JPush, and registers a lifecycle callback. The callback counts activities that are started but
 * not yet stopped in activityAount. When that count comes back from zero, it clears cancleLogin,
 * which BaseActivity.getSavePushCode reads through its own SharedUser before calling the server.
 */
package com.caldalix.sunseducation.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.StrictMode
import android.support.multidex.MultiDex

import cn.jpush.android.api.JPushInterface

import com.caldalix.sunseducation.base.ConfigKeep
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.bean.User

import org.litepal.LitePalApplication

class MyApplication : LitePalApplication() {
    var user: User? = null
    var shareUser: SharedUser? = null
    /**
     * Rises in onActivityStarted and falls in onActivityStopped, so zero means no activity of this
     * process is currently started.
     */
    var activityAount: Int = 0

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so getInstance() already returns this context while the rest of onCreate
        // runs.
        instance = this
        initUserInfo()
        ConfigKeep.init(this)
        JPushInterface.setDebugMode(true)    //设置开启日志,发布时请关闭日志
        JPushInterface.init(this)     //初始化 JPush

        // 设置空的 VM 策略（detectFileUriExposure 在 build 之后调用，不会生效）
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)


    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // 启用 MultiDex
        MultiDex.install(this)
    }

    var activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            // Only the first start after all activities stopped passes this test. After pressing
            // Home the count is 0, so reopening resets cancleLogin. Moving from screen A to B does
            // not, because B starts before A stops (count 1 to 2 to 1).
            if (activityAount == 0) {
                //应用回到前台
                SharedUser(applicationContext).cancleLogin = false

            }
            activityAount++
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            activityAount--
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Runs inside onCreate, so user and shareUser are filled before any activity is created.
     */
    private fun initUserInfo() {
        shareUser = SharedUser(this)
        user = shareUser!!.readUserInfo()
    }

    companion object {
        @JvmField
        var instance: Context? = null

        fun getInstance(): Context? = instance
    }

}
