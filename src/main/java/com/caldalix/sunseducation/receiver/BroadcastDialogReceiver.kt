/*
 * Reacts to the com.android.broadcastdialog.show broadcast only when a stored user exists and the
 * app is in the foreground. onReceive performs these checks and then hands off to showDialog,
 * which sits in the companion object so it can be called without a receiver instance. showDialog
 * parses a JSON message and switches on its type field. For "ques" it copies the fields into
 * extras and starts PushTransActivity; for "unlock" it posts REFRESH_QUESTION_LEVEL through
 * EventBusUtil. Any other type does nothing.
 */
package com.caldalix.sunseducation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.ui.main.PushTransActivity
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.JSONObject
import com.caldalix.sunseducation.utils.Utils

class BroadcastDialogReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if ("com.android.broadcastdialog.show" == intent.action) {
            // Both checks must pass, so a logged-out user or a backgrounded app drops the
            // broadcast silently.
            if (SharedUser(context).isExistUserInfo && Utils.isRunningForeground(context)) {
                showDialog(context, intent)
            }
        }
    }

    companion object {
        fun showDialog(context: Context, intent: Intent) {
            var message = "{\"cId\":\"faf28556-a4c3-4756-a9c7-5973d4788d2f\",\"courseId\":\"33c8c151-7e4b-4e75-8166-209e180c271c\",\"itemCode\":\"9\",\"planId\":\"b8d4e732-27ee-4ddf-a2d0-f530889ff8e9\",\"subject\":\"物理\",\"tiIds\":\"{\\\"83f20e6d-643e-4e41-af1c-262a538892a8\\\":\\\"5\\\",\\\"040b50d3-cf4a-49bc-a985-d1e7090b23a1\\\":\\\"4\\\"}\",\"type\":\"ques\"}"
            var json = JSONObject(message)
            var type = json.getString("type")
            if (type == "ques") {

                var tiIds = json.getString("tiIds")
                var courseId = json.getString("courseId")
                var cId = json.getString("cId")
                var itemCode = json.getString("itemCode")
                var planId = json.getString("planId")
                var subject = json.getString("subject")
                var gradeId = json.getString("gradeId")

                var ite = Intent(context, PushTransActivity().javaClass)
                ite.putExtra("tiIds", tiIds)
                ite.putExtra("courseId", courseId)
                // The extra is stored under lowercase cid, although the JSON key is cId.
                ite.putExtra("cid", cId)
                ite.putExtra("itemCode", itemCode)
                ite.putExtra("planId", planId)
                ite.putExtra("type", Utils.getSubjectType(subject))
                ite.putExtra("notifactionId", 0)
                ite.putExtra("gradeId", gradeId)
                // The activity is started from a receiver Context rather than an Activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK for such starts.
                ite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(ite)
            } else if (type == "unlock") {
                EventBusUtil.postEvent(MessageEvent(MessageEvent.REFRESH_QUESTION_LEVEL))
            }

        }
    }
}
