/*
 * Base for screens that share a push-answer overlay and a login check. onCreate registers the
 * activity with ActivityContainer and sets the subclass layout. It then lays include_push_answer
 * over the whole screen, where tapping iv_push runs pushAnswer, and finally calls the subclass
 * init(); onDestroy unregisters the activity. Each onResume first shows or hides the overlay based
 * on the newest stored JpushMsg. Unless cancleLogin is set, it then sends the JPush registration
 * id to the server and opens the other-login dialog when the reply's data is false.
 */
package com.caldalix.sunseducation.base

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.bean.JpushMsg
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.PushCodeResponse
import com.caldalix.sunseducation.ui.handler.DialogOpenHandler
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.utils.JSONObject
import com.caldalix.sunseducation.utils.Utils

import org.litepal.crud.DataSupport

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseActivity : AppCompatActivity() {
    lateinit var context: Context
    var sharedUser: SharedUser? = null
    var jpushView: View? = null
    var jpushTextView: TextView? = null

    /**
     * Layout resource passed to setContentView before the overlay is added on top of it.
     */
    abstract fun getViewLayoutId(): Int

    /**
     * Subclass setup hook, called last in onCreate once context, sharedUser and the overlay views
     * exist.
     */
    abstract fun init()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityContainer.getInstance().addActivity(this)
        setContentView(getViewLayoutId())
        context = this
        instance = context
        sharedUser = SharedUser(context)
        // Inflated with no parent and added through addContentView with MATCH_PARENT params, so it
        // covers the layout set just before.
        jpushView = LayoutInflater.from(context).inflate(R.layout.include_push_answer, null)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addContentView(jpushView, params)
        jpushTextView=jpushView!!.findViewById(R.id.iv_push)
        jpushTextView!!.setOnClickListener { pushAnswer() }
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityContainer.getInstance().removeActivity(this)
    }

    /**
     * 推送的答题通知
     */
    fun pushAnswer() {
        // Sorted newest first by currentTime and only the first row is used; an empty table or
        // blank extras does nothing.
        val results = DataSupport.order("currentTime desc").find(JpushMsg::class.java)
        if (results != null && results.size != 0) {
            var ex = results.get(0).jpushExtras
            var nId = results.get(0).notifactionId

            if (!TextUtils.isEmpty(ex)) {
                var jpushExtras = JSONObject(ex)

                var type = jpushExtras.getString("type")
                // Only extras whose type is "ques" open the question screen; any other type is
                // ignored.
                if (type.equals("ques")) {
                    var tiIds = jpushExtras.getString("tiIds")
                    var courseId = jpushExtras.getString("courseId")
                    var cId = jpushExtras.getString("cId")
                    var itemCode = jpushExtras.getString("itemCode")
                    var planId = jpushExtras.getString("planId")
                    var subject = jpushExtras.getString("subject")
                    var gradeId = jpushExtras.getString("gradeId")

                    // A positive id removes the matching system notification before the question
                    // screen opens; zero or negative ids skip this.
                    if (nId > 0) {
                        val nManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        nManager.cancel(nId)

                    }

                    OpenHandler.openPushQuestionActivity(context, tiIds, courseId, cId, itemCode, planId, Utils.getSubjectType(subject), gradeId, nId)


                }


            }

        }
    }


    override fun onResume() {
        super.onResume()
        checkLastPush()

        getSavePushCode()

    }

    //获取推送的code码
    fun getSavePushCode() {
        if (context != null) {
            // When true the server call is skipped; MyApplication clears it when the app returns
            // to the foreground.
            var cancleLogin: Boolean = sharedUser!!.cancleLogin
            if (!cancleLogin) {

                // enqueue runs the request asynchronously; a failure is only printed and a null
                // body returns without action.
                MyUserService.getInstance().getSavePushCode(JPushInterface.getRegistrationID(context), 1).enqueue(object : Callback<PushCodeResponse> {
                    override fun onFailure(call: Call<PushCodeResponse>?, t: Throwable?) {
                        println("t==" + t)
                    }

                    override fun onResponse(call: Call<PushCodeResponse>?, response: Response<PushCodeResponse>?) {
                        println("response==" + response)
                        val resultBean = response!!.body() ?: return
                        val data = resultBean.data
                        // A false data flag in the reply opens the other-login dialog on this
                        // activity.
                        if (!data) {
                            DialogOpenHandler.openOtherLoginDialog(context)
                        }


                    }

                })
            }
        }
    }

    fun checkLastPush() {
        // With no stored user info the overlay is hidden whatever messages exist.
        if (sharedUser!!.isExistUserInfo) {
            if (jpushView == null) {
                return
            }
            val results = DataSupport.order("currentTime desc").find(JpushMsg::class.java)
            if (results != null && results.size > 0) {

                val currentTime = results[0].currentTime
                // 3600000 / 6 = 600000 ms, ten minutes. A newest message stored 11 minutes ago
                // deletes every JpushMsg row and hides the overlay, while one stored 5 minutes ago
                // shows it.
                if (System.currentTimeMillis() - currentTime >= 3600000 / 6) {
                    DataSupport.deleteAll(JpushMsg::class.java)
                    jpushView!!.visibility = View.GONE
                } else {
                    jpushView!!.visibility = View.VISIBLE
                }


            } else {

                jpushView!!.visibility = View.GONE
            }
        } else {

            jpushView!!.visibility = View.GONE

        }
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: Context? = null
    }

}
