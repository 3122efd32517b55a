/*
 * Handles JPush broadcasts by switching on the intent action, and for notification arrival and
 * notification taps reads the JSON in EXTRA_EXTRA and branches on its "type" field. When a
 * notification arrives and a user is stored, showDialog acts at once: it opens a question screen,
 * opens error analysis, or posts EventBus refresh events. Arriving "ques" payloads are also kept
 * as the single JpushMsg row, and with no stored user the notification is cancelled instead. On a
 * tap, processNotificationOpen opens screens through OpenHandler, using the plain variant when
 * Utils.isRunningForeground is true and the Push variant otherwise. The receiver keeps no fields
 * of its own; what it shares with the rest of the app is the LitePal table and EventBus events.
 */
package com.caldalix.sunseducation.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.caldalix.sunseducation.bean.JpushMsg
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.main.PushTransActivity
import com.caldalix.sunseducation.ui.marumeng.utils.DateUtils
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.JSONObject
import com.caldalix.sunseducation.utils.Utils
import org.litepal.crud.DataSupport

/**
 * 自定义接收器
 */
class JPushReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = JPushReceiver::class.java.simpleName

        /**
         * Called from onReceive for every arriving notification while a user is stored. Unlike
         * processNotificationOpen it has no try block, so a missing extras bundle (the !! below)
         * or a parse failure goes up to onReceive.
         */
        fun showDialog(context: Context, intent: Intent) {
            val extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
            val notifactionId = intent.extras!!.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)
            val jo = JSONObject(extras)
            val type = jo.getString("type")
            if (type == "ques") {  //问题推送
                val tiIds = jo.getString("tiIds")
                val courseId = jo.getString("courseId")
                val cId = jo.getString("cId")
                val itemCode = jo.getString("itemCode")
                val planId = jo.getString("planId")
                val subjectName = jo.getString("subject")
                val grade = jo.getString("gradeId")

                // This local intent shadows the parameter, so from here on "intent" means the new
                // PushTransActivity intent carrying the question fields and the notification id.
                val intent = Intent(context, PushTransActivity::class.java)
                intent.putExtra("tiIds", tiIds)
                intent.putExtra("courseId", courseId)
                intent.putExtra("cid", cId)
                intent.putExtra("itemCode", itemCode)
                intent.putExtra("planId", planId)
                intent.putExtra("gradeId", grade)
                intent.putExtra("type", Utils.getSubjectType(subjectName))
                intent.putExtra("notifactionId", notifactionId)
                // FLAG_ACTIVITY_NEW_TASK is needed because the context comes from a receiver, not
                // an Activity.
                if (Utils.isRunningForeground(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } else {
                    // When the app is in the background, MainActivity and the question screen
                    // start together, in that order. The question screen ends up on top and
                    // MainActivity sits under it in the back stack.
                    val intent1 = Intent(context, MainActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val intents: Array<Intent> = arrayOf(intent1, intent)
                    context.startActivities(intents)
                }
            } else if (type == "unlock") {
                // "unlock" and "message" only post events for screens that are already listening;
                // no activity is started.
                EventBusUtil.postEvent(MessageEvent(MessageEvent.REFRESH_QUESTION_LEVEL))
            } else if (type == "message") {
                EventBusUtil.postEvent(MessageEvent(MessageEvent.JPUSH_MSG_NOTICE_NUM))
            } else if (type == "pyResult") {   //报告推送
                val problemId = jo.getString("problemId")
                var wrongCode = jo.getString("wrongCode")
                val corrResult = jo.getInt("corrResult")
                val tiIndex = jo.getString("tiIndex")
                // wrongCode is Base64-encoded only when it is non-empty and contains "{". For
                // example, "{x:1}" is encoded, while "E12" is passed unchanged. Base64.DEFAULT
                // line-wraps the output and ends it with a newline.
                if (!TextUtils.isEmpty(wrongCode)) {
                    if (wrongCode.contains("{")) {
                        wrongCode = Base64.encodeToString(wrongCode.toByteArray(), Base64.DEFAULT)
                    }
                }
                // The reflection list refresh is posted after the error-analysis screen is asked
                // to open.
                OpenHandler.openErrorAnalisis(context, problemId, wrongCode, "", "", "", tiIndex, corrResult)
                EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_REFLEC_LIST_REFRESH))
            }
        }

        // 打印所有的 intent extra 数据
        private fun printBundle(bundle: Bundle): String {
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                if (key == JPushInterface.EXTRA_NOTIFICATION_ID) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (key == JPushInterface.EXTRA_CONNECTION_CHANGE) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key))
                }
            }
            return sb.toString()
        }
    }


    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        // printBundle runs before any dispatch, so a broadcast with no extras fails here for every
        // action.
        Log.d(TAG, "[JPushReceiver] onReceive - " + intent.action + ", extras: " + printBundle(bundle!!))

        if (JPushInterface.ACTION_REGISTRATION_ID == intent.action) {
            val regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID)!!
            Log.d(TAG, "[JPushReceiver] 接收Registration Id : $regId")
            // Only the event type is posted; listeners must get the registration id elsewhere.
            EventBusUtil.postEvent(MessageEvent(MessageEvent.ACTION_REGISTRATION_ID))

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED == intent.action) {
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE)!!)

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent.action) {
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知")
            // This id is used later both to record the saved JpushMsg and to cancel the
            // notification.
            val notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)
            println("接收到推送下==${intent.getStringExtra(JPushInterface.EXTRA_EXTRA)}")
            val user=SharedUser(context)
            val extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
            // The payload is parsed here, and showDialog parses the same string again.
            val jo = JSONObject(extras)
            val type = jo.getString("type")
            // With no stored user, the notification is removed and nothing else happens.
            if (user.isExistUserInfo) {
                showDialog(context, intent)
                // This check uses contains while showDialog uses equality, so any type containing
                // "ques" is saved. deleteAll runs first, which leaves at most one JpushMsg row:
                // the latest one, with its arrival time in milliseconds.
                if (type.contains("ques")){
                    DataSupport.deleteAll(JpushMsg::class.java)
                    val jpushMsg = JpushMsg()
                    jpushMsg.jpushExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
                    jpushMsg.currentTime = System.currentTimeMillis()
                    jpushMsg.notifactionId = notifactionId
                    jpushMsg.save()
                }
            }
            else {
                val nMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nMgr.cancel(notifactionId)
            }
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知的ID: $notifactionId")

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent.action) {
            Log.d(TAG, "[JPushReceiver] 用户点击打开了通知")

            //打开自定义的Activity
            processNotificationOpen(context, intent)
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK == intent.action) {
            Log.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA)!!)

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE == intent.action) {
            val connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false)
            Log.w(TAG, "[JPushReceiver]" + intent.action + " connected state change to " + connected)
        } else {
            Log.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.action!!)
        }
    }

    /**
     * The notification id is read before the try block, so missing extras still throw. Any error
     * in parsing or launching is printed, and the tap does nothing more.
     */
    private fun processNotificationOpen(context: Context, intent: Intent) {
        val bundle = intent.extras
        val notifactionId = bundle!!.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)
        try {
            val extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
            val jo = JSONObject(extras)
            Log.i("kkk", "jo:$jo")
            val type = jo.getString("type")
            // "dayi", "pyResult" and "zyResult" all take a url and open it in the same way.
            if (type == "dayi") {
                val url = jo.getString("url")
                if (Utils.isRunningForeground(context)) {
                    OpenHandler.startZhiBoVideo(context, url)
                } else {
                    OpenHandler.startZhiBoVideoPush(context, url)
                }
            }
            else if (type == "live") {
                val begin = jo.getString("begin")
                val end = jo.getString("end")
                val meetingId = jo.getString("meetingId")
                val liveUrl = jo.getString("url")
                // begin, end and the current time are compared in whatever unit
                // DateUtils.timeStamp uses. The 5 * 60 margin is 300 of those units.
                val currentTime: Long = DateUtils.timeStamp().toLong()
                val beginTime = begin.toLong()
                val endTime = end.toLong()
                // Each case is chosen by the difference from now. If begin is now+600, that is
                // more than 300 ahead, so the session counts as too early. If end is now-10, the
                // session has ended. Both of these cases notify the app or open MainActivity. If
                // begin is now+100 and end is now+3600, the live stream is opened.
                if (beginTime - currentTime > 5 * 60) {
                    if (Utils.isRunningForeground(context)) {
                        EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_PUSH_LIVE))
                    } else {
                        OpenHandler.startMainActivity(context)
                    }
                } else if (endTime - currentTime < 0) {
                    if (Utils.isRunningForeground(context)) {
                        EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_PUSH_LIVE))
                    } else {
                        OpenHandler.startMainActivity(context)
                    }
                } else {
                    // "0" and meetingId are passed through to the OpenHandler live-stream methods.
                    if (Utils.isRunningForeground(context)) {
                        Log.i("hhh", "前台有")
                        OpenHandler.startZhiBoVideo1(context, liveUrl, "0", meetingId)
                    } else {
                        Log.i("hhh", "前台没有")
                        OpenHandler.startZhiBoVideoPush(context, liveUrl, "0", meetingId)
                    }
                }
            }
            else if (type == "pyResult") {
                val url = jo.getString("url")
                if (Utils.isRunningForeground(context)) {
                    Log.i("hhh", "前台有")
                    OpenHandler.startZhiBoVideo(context, url)
                } else {
                    Log.i("hhh", "前台没有")
                    OpenHandler.startZhiBoVideoPush(context, url)
                }
            }
            else if (type == "zyResult") {
                val url = jo.getString("url")
                if (Utils.isRunningForeground(context)) {
                    Log.i("hhh", "前台有")
                    OpenHandler.startZhiBoVideo(context, url)
                } else {
                    Log.i("hhh", "前台没有")
                    OpenHandler.startZhiBoVideoPush(context, url)
                }
            }
            else if (type == "unlock") {
                val courseId = jo.getString("courseId")
                val kjCode = jo.getString("kjCode")
                // An unlock tap only asks open screens to refresh question levels.
                EventBusUtil.postEvent(MessageEvent(MessageEvent.REFRESH_QUESTION_LEVEL))
            } else if (type == "ques") { //问题推送
                val tiIds = jo.getString("tiIds")
                val courseId = jo.getString("courseId")
                val cId = jo.getString("cId")
                val itemCode = jo.getString("itemCode")
                val planId = jo.getString("planId")
                val subjectName = jo.getString("subject")
                val grade = jo.getString("gradeId")
                // The notification id travels with the question so the opened screen receives it,
                // and the opened event is posted after the launch.
                if (Utils.isRunningForeground(context)) {
                    OpenHandler.openPushQuestionActivity(context, tiIds, courseId, cId,
                            itemCode, planId, Utils.getSubjectType(subjectName), grade, notifactionId)
                } else {
                    OpenHandler.openPushQuestionPushActivity(context, tiIds, courseId, cId,
                            itemCode, planId, Utils.getSubjectType(subjectName), grade, notifactionId)
                }
                EventBusUtil.postEvent(MessageEvent(MessageEvent.ACTION_NOTIFICATION_OPENED))
            } else if (type == "message") {
                val title = jo.getString("title")
                // The "content" field is passed as the page URL to the web activity, with "title"
                // as its title.
                val messageUrl = jo.getString("content")
                OpenHandler.startWebActivity(context, messageUrl, 0, title)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
