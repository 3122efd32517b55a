/*
 * A notice that invites the user to start answering a pushed question. The caller configures it
 * through public fields before show(): type chooses the subject image, and the id fields are
 * handed to OpenHandler. onCreate registers the dialog with EventBus and makes it its own dismiss
 * listener, so every dismissal unregisters it. While shown, it closes when a notification-opened
 * MessageEvent arrives. Tapping the image cancels the matching system notification when
 * notificationID is positive, opens the question activity and dismisses.
 */
package com.caldalix.sunseducation.ui.schedule

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.widget.ImageView

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.utils.EventBusUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PushNoticeDialog(context: Context) : Dialog(context, R.style.MyDialogStyle), DialogInterface.OnDismissListener {

    var type = 1 // 科目类型
    var tid = ""
    var tiIds = ""
    var cid = ""
    var courseId = ""
    var itemCode = ""
    var planId = ""
    var gradeId = ""
    /**
     * Zero or a negative value means there is no system notification to cancel.
     */
    var notificationID = 0

    override fun onDismiss(dialogInterface: DialogInterface) {
        //注销eventbus
        EventBusUtil.unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_pushnotice_view, null)
        setContentView(view)
        EventBusUtil.register(this)
        // Without this listener, onDismiss would never run and the dialog would stay registered
        // with EventBus after it closed.
        setOnDismissListener(this)

        val iv_start_answer = view.findViewById<ImageView>(R.id.iv_start_answer)


        // Types outside 1–4 keep whatever image the layout defines.
        when (type) {
            1 -> iv_start_answer!!.setImageResource(R.mipmap.iv_mathematics_start_answer)
            2 -> iv_start_answer!!.setImageResource(R.mipmap.iv_physics_start_answer)
            3 -> iv_start_answer!!.setImageResource(R.mipmap.iv_chemistry_start_answer)
            4 -> iv_start_answer!!.setImageResource(R.mipmap.iv_english_start_answer)
        }

        iv_start_answer.setOnClickListener {
            if(notificationID > 0) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationID)
            }

            // The activity is opened before dismiss; dismissing then unregisters the EventBus
            // subscriber.
            OpenHandler.openPushQuestionActivity(context, tiIds, courseId, cid, itemCode, planId, type, gradeId, notificationID)
            dismiss()
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so dismiss runs there whichever thread
     * posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        // This local type is the event's action and hides the subject-type field of the same name.
        val type = messageEvent.type

        //接收EventBus
        if (type == MessageEvent.ACTION_NOTIFICATION_OPENED) {
            dismiss()
        }
    }


}
