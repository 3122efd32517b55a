/*
 * Shows a full-screen prompt when the user opens a question notification, then hands off to the
 * question screen. The intent extras are copied into fields, and the type extra picks a subject
 * image. On tap, the screen cancels the matching system notification if an ID was supplied,
 * forwards the stored fields to OpenHandler and finishes. It listens on the event bus between init
 * and onDestroy, and closes itself when a notification-opened event arrives.
 */
package com.caldalix.sunseducation.ui.main

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.utils.EventBusUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Intent：接受通知跳转到答题界面
 */
class PushTransActivity : Activity() {
    /**
     * These fields hold the extras of the latest intent; the click handler reads them at tap time,
     * so values replaced by onNewIntent are the ones forwarded.
     */
    var tiIds: String = ""
    var type = 1
    var tid: String = ""
    var cid: String = ""
    var courseId: String = ""
    var itemCode: String = ""
    var planId: String = ""
    var gradeId: String = ""
    var notificationID = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pushnotice_view)
        initContent(intent!!)
        init()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused instance gets new extras here; reading them again keeps the image and the
        // forwarded values matched to the newest notification.
        initContent(intent!!)
    }

    fun initContent(intent: Intent) {
        type = intent.getIntExtra("type", 1)
        tiIds = intent.getStringExtra("tiIds")
        cid = intent.getStringExtra("cid")
        courseId = intent.getStringExtra("courseId")
        itemCode = intent.getStringExtra("itemCode")
        planId = intent.getStringExtra("planId")
        gradeId = intent.getStringExtra("gradeId")
        // The key is read as "notifactionId"; a missing extra leaves 0, which the click handler
        // treats as nothing to cancel.
        notificationID = intent.getIntExtra("notifactionId", 0)
        // Types 1 to 4 choose a subject start image; any other value keeps whatever image the
        // layout already shows.
        when (type) {
            1 -> {
                findViewById<ImageView>(R.id.iv_start).setImageResource(R.mipmap.iv_mathematics_start_answer)

            }
            2 -> {
                findViewById<ImageView>(R.id.iv_start).setImageResource(R.mipmap.iv_physics_start_answer)
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_start).setImageResource(R.mipmap.iv_chemistry_start_answer)
            }
            4 -> {
                findViewById<ImageView>(R.id.iv_start).setImageResource(R.mipmap.iv_english_start_answer)
            }
        }
    }


    fun init() {
        // Registration here is paired with the unregister in onDestroy.
        EventBusUtil.register(this)
        findViewById<ImageView>(R.id.iv_start).setOnClickListener {
            if (notificationID > 0) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationID)
            }
            // The activity finishes right after forwarding, so it does not stay behind the
            // question screen in the back stack.
            OpenHandler.openPushQuestionActivity(this, tiIds, courseId, cid, itemCode, planId, type, gradeId, notificationID)
            finish()

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            // Another screen announcing that a notification was opened closes this prompt, so two
            // screens for one notification do not stack.
            MessageEvent.ACTION_NOTIFICATION_OPENED -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

}
