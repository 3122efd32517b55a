/*
 * Builds explicit Intents that open the app's screens: live video, course-level selection,
 * one-to-one lessons, landscape video detail, web message pages, pushed question sets and error
 * analysis. Each method copies its arguments into named extras that the target activity reads back
 * by the same key. Every entry point sits in a companion object, so callers use them statically
 * with whatever Context they hold, and no state is kept between calls. The variants meant for
 * notifications check SharedUser.isExistUserInfo first. They then stop, show a toast, or start
 * MainActivity together with the target through startActivities, so the target opens on top of the
 * main screen.
 */
package com.caldalix.sunseducation.ui.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.widget.Toast

import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.http.getEncodeId
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.marumeng.VipOneToOneActivity
import com.caldalix.sunseducation.ui.marumeng.ZhiBoVideoActivity
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone
import com.caldalix.sunseducation.ui.player.PagerVideoDetailActivity
import com.caldalix.sunseducation.ui.player.VideoLandDetailActivity
import com.caldalix.sunseducation.ui.reflection.ErrorAnalysisActivity
import com.caldalix.sunseducation.ui.schedule.SubjectLevelActivity
import com.caldalix.sunseducation.ui.schedule.SubjectLevelOneActivity
import com.caldalix.sunseducation.ui.schedule.SubjectQuestionActivity
import com.caldalix.sunseducation.ui.user.MsgWebUrlActivity
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.Utils

/**
 * Has no instance members; callers only use the companion functions, for example
 * OpenHandler.startWebActivity(ctx, url, 1, title).
 */
class OpenHandler {
    companion object {
        /**
         * Casts mContext to Activity, so calling it with an application or service context throws
         * ClassCastException. The result comes back to that activity's onActivityResult with
         * request code 10000. The meeting id goes under the lowercase key "meetingid", which the
         * receiver must read exactly as written.
         */
        fun startZhiBoVideo(mContext: Context, video_url: String, live_type: String, meetingId: String) {
            val intent = Intent(mContext,
                    ZhiBoVideoActivity::class.java)
            intent.putExtra("video_url", video_url)
            intent.putExtra("meetingid", meetingId)
            intent.putExtra("live_type", live_type)
            ActivityCompat.startActivityForResult(mContext as Activity, intent, 10000, null)
        }

        /**
         * Puts the same extras as startZhiBoVideo plus "from" = "jPush". It uses plain
         * startActivity, so no result is returned and no Activity cast is needed.
         */
        fun startZhiBoVideo1(mContext: Context, video_url: String, live_type: String, meetingId: String) {
            val intent = Intent(mContext,
                    ZhiBoVideoActivity::class.java)
            intent.putExtra("video_url", video_url)
            intent.putExtra("meetingid", meetingId)
            intent.putExtra("live_type", live_type)
            intent.putExtra("from", "jPush")
            // NEW_TASK lets this run from a push receiver's context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        }


        //推送跳转入口
        fun startZhiBoVideoPush(mContext: Context, video_url: String, live_type: String, meetingId: String) {
            // A new SharedUser is built from the context on each call. When no user info exists,
            // only the toast appears and no screen starts.
            val mUserInfo = SharedUser(
                    mContext)
            if (mUserInfo.isExistUserInfo) {
                val intent1 = Intent(mContext, MainActivity::class.java)
                // Assigning flags replaces any flags already set, while the target intent below
                // uses addFlags; here both end up with NEW_TASK alone.
                intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                val intent = Intent(mContext,
                        ZhiBoVideoActivity::class.java)
                intent.putExtra("video_url", video_url)
                intent.putExtra("meetingid", meetingId)
                intent.putExtra("live_type", live_type)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Passes the array in order [main, video], so the video screen is on top and
                // MainActivity sits behind it. Pressing back from the video returns to the main
                // screen instead of leaving the app.
                mContext.startActivities(arrayOf(intent1, intent))
            } else {
                ToastAlone.showToast(mContext, "用户未登录")
            }
        }

        /**
         * Carries only video_url, with no meeting id or live type. NEW_TASK lets it be called from
         * a non-Activity context.
         */
        fun startZhiBoVideo(mContext: Context, video_url: String) {
            val intent = Intent(mContext,
                    ZhiBoVideoActivity::class.java)
            intent.putExtra("video_url", video_url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        }

        //推送跳转入口
        fun startZhiBoVideoPush(mContext: Context, video_url: String) {
            // Unlike the four-argument push variant, a missing user returns silently with no
            // toast.
            if (!SharedUser(
                            mContext).isExistUserInfo) {
                return
            }
            // TextUtils.isEmpty is true for both null and "", so an empty URL starts nothing at
            // all, not even MainActivity.
            if (TextUtils.isEmpty(video_url)) {
                return
            }
            val intent1 = Intent(mContext, MainActivity::class.java)
            intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val intent = Intent(mContext,
                    ZhiBoVideoActivity::class.java)
            intent.putExtra("video_url", video_url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivities(arrayOf(intent1, intent))

        }


        /*
     *  推送打开主页
     */
        fun startMainActivity(mContext: Context) {
            // When no user info exists, nothing starts and no event is posted.
            if (SharedUser(
                            mContext).isExistUserInfo) {
                val mainIntent = Intent(mContext,
                        MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mContext.startActivity(mainIntent)
                // The event is posted right after the start request. startActivity returns without
                // waiting for MainActivity to be created.
                EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_PUSH_LIVE))
            }
        }

        /*
    * 进入课程选择页面
    */
        fun startSubjectLevleActivity(mContext: Context,
                                      cid: String, title: String, gradeId: String, nianjiId: String) {
            // Only cid is passed through getEncodeId; gradeId and nianjiId are stored unchanged.
            // nianjiId goes under the key "ninaji", and that spelling is what the receiver must
            // use.
            val intent = Intent(mContext,
                    SubjectLevelActivity::class.java)
            intent.putExtra("cid", getEncodeId(cid))
            intent.putExtra("title", title)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("ninaji", nianjiId)
            mContext.startActivity(intent)
        }


        /**
         * Copies six strings under keys that match the parameter names. There is no login check,
         * no id encoding and no flag, so the caller's context must be able to start activities
         * directly.
         */
        fun startVipValueActivity(mContext: Context,
                                  teacherId: String, gradeId: String, subjecttitle: String, subjectId: String, studentName: String, subjectName: String) {
            val intent = Intent(mContext,
                    VipOneToOneActivity::class.java)
            intent.putExtra("teacherId", teacherId)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("subjecttitle", subjecttitle)
            intent.putExtra("subjectId", subjectId)
            intent.putExtra("studentName", studentName)
            intent.putExtra("subjectName", subjectName)
            mContext.startActivity(intent)
        }

        /*
  * 进入课程选择页面
  */
        fun startSubjectLevleActivity(mContext: Context,
                                      cid: String, type: Int, title: String, gradeId: String, nianjiId: String) {
            // Matches the five-argument overload but adds the Int "type". Callers of that overload
            // send no "type" extra, so the receiver falls back to whatever default it reads with.
            val intent = Intent(mContext,
                    SubjectLevelActivity::class.java)
            intent.putExtra("cid", getEncodeId(cid))
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("ninaji", nianjiId)
            mContext.startActivity(intent)
        }

        /*
 * 进入课程选择页面
 */
        fun startSubjectLevle1Activity(mContext: Context,
                                       cid: String, type: Int, title: String, gradeId: String, nianjiId: String, subjectid: String) {
            // Targets SubjectLevelOneActivity instead and adds "subjectid". As in the other
            // course-selection methods, only cid is encoded.
            val intent = Intent(mContext,
                    SubjectLevelOneActivity::class.java)
            intent.putExtra("cid", getEncodeId(cid))
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("ninaji", nianjiId)
            intent.putExtra("subjectid", subjectid)
            mContext.startActivity(intent)
        }


        /*
    * 进入视频详情页面
    */

        fun startVideoDetailActivity(mContext: Context,
                                     cid: String) {
            // "videoPlayUrl" is always put as an empty string, so the detail page receives cid as
            // its only usable value.
            val intent = Intent(mContext,
                    PagerVideoDetailActivity::class.java)
            intent.putExtra("videoPlayUrl", "")
            intent.putExtra("cid", cid)
            mContext.startActivity(intent)
        }

        fun startLandVideoDetailActivity(mContext: Context,
                                         videoPlayUrl: String, cid: String, courseId: String, videoId: String, itemCode: String, planId: String, gradeId: String, from: String) {
            // Example: videoPlayUrl = "" shows the toast and returns, and no activity is started.
            if (TextUtils.isEmpty(videoPlayUrl)) {
                Toast.makeText(mContext, "没有视频播放地址！", Toast.LENGTH_SHORT).show()
                return
            }
            // Eight extras are copied here, including courseId, itemCode, planId and gradeId,
            // which the shorter overloads omit.
            val intent = Intent(mContext,
                    VideoLandDetailActivity::class.java)
            intent.putExtra("videoPlayUrl", videoPlayUrl)
            intent.putExtra("cid", cid)
            intent.putExtra("courseId", courseId)
            intent.putExtra("videoId", videoId)
            intent.putExtra("itemCode", itemCode)
            intent.putExtra("planId", planId)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("from", from)
            mContext.startActivity(intent)
        }

        /**
         * Uses the same empty-URL guard, then tags the launch with "from" = "scan"; cid and
         * videoId are not sent.
         */
        fun startLandVideoDetailActivity(mContext: Context,
                                         videoPlayUrl: String) {
            if (TextUtils.isEmpty(videoPlayUrl)) {
                Toast.makeText(mContext, "没有视频播放地址！", Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent(mContext,
                    VideoLandDetailActivity::class.java)
            intent.putExtra("videoPlayUrl", videoPlayUrl)
            intent.putExtra("from", "scan")
            mContext.startActivity(intent)
        }

        /**
         * Unlike the other two overloads, this one casts mContext to Activity and asks for a
         * result with request code 10000. An Activity that uses both this and startZhiBoVideo gets
         * the same code back from both.
         */
        fun startLandVideoDetailActivity(mContext: Context,
                                         videoPlayUrl: String, videoId: String, cid: String, from: String) {
            if (TextUtils.isEmpty(videoPlayUrl)) {
                Toast.makeText(mContext, "没有视频播放地址！", Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent(mContext,
                    VideoLandDetailActivity::class.java)
            intent.putExtra("videoPlayUrl", videoPlayUrl)
            intent.putExtra("videoId", videoId)
            intent.putExtra("cid", cid)
            intent.putExtra("from", from)
            ActivityCompat.startActivityForResult(mContext as Activity, intent, 10000, null)
        }

        /**
         * content is stored under "url", and "messageId" is fixed to "". NEW_TASK allows calls
         * from non-Activity contexts.
         */
        fun startWebActivity(mContext: Context, content: String,
                             type: Int, title: String) {
            val intent = Intent(mContext,
                    MsgWebUrlActivity::class.java)
            intent.putExtra("url", content)
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            intent.putExtra("messageId", "")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        }

        /**
         * Identical to startWebActivity except that the caller's messageId is sent instead of an
         * empty one.
         */
        fun startWebMsgActivity(mContext: Context, content: String,
                                type: Int, title: String, messageId: String) {
            val intent = Intent(mContext,
                    MsgWebUrlActivity::class.java)
            intent.putExtra("url", content)
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            intent.putExtra("messageId", messageId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        }

        /**
         * The login check comes first, and an empty tiIds then returns silently. The "用户未登录" toast
         * therefore appears only for a missing user, never for missing question ids.
         */
        fun openPushQuestionActivity(mContext: Context, tiIds: String,
                                     courseId: String, cid: String, itemCode: String, planId: String, type: Int, gradeId: String, notifactionId: Int) {
            val mUserInfo = SharedUser(
                    mContext)
            if (mUserInfo.isExistUserInfo) {
                if (TextUtils.isEmpty(tiIds)) {
                    return
                }
                val intent = Intent(mContext,
                        SubjectQuestionActivity::class.java)
                intent.putExtra("tiIds", tiIds)
                intent.putExtra("isPush", true)
                // courseId is sent under the key "tid", not "courseId", and "isPush" is always
                // true here.
                intent.putExtra("tid", courseId)
                intent.putExtra("cid", cid)
                intent.putExtra("itemCode", itemCode)
                intent.putExtra("planId", planId)
                intent.putExtra("type", type)
                intent.putExtra("gradeId", gradeId)
                intent.putExtra("notifactionId", notifactionId)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Starts the question screen alone, so no MainActivity is placed beneath it; back
                // may leave the app when it was opened from a notification.
                mContext.startActivity(intent)
            } else {
                Toast.makeText(mContext, "用户未登录",
                        Toast.LENGTH_SHORT).show()
            }

        }

        /**
         * Takes the same parameters and sends the same extras as openPushQuestionActivity. The
         * difference is that this one launches the question screen together with MainActivity.
         */
        fun openPushQuestionPushActivity(mContext: Context, tiIds: String,
                                         courseId: String, cid: String, itemCode: String, planId: String, type: Int, gradeId: String, notifactionId: Int) {
            val mUserInfo = SharedUser(
                    mContext)
            if (mUserInfo.isExistUserInfo) {
                if (TextUtils.isEmpty(tiIds)) {
                    return
                }
                val intent1 = Intent(mContext, MainActivity::class.java)
                intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val intent = Intent(mContext,
                        SubjectQuestionActivity::class.java)
                intent.putExtra("tiIds", tiIds)
                intent.putExtra("isPush", true)
                intent.putExtra("tid", courseId)
                intent.putExtra("cid", cid)
                intent.putExtra("itemCode", itemCode)
                intent.putExtra("planId", planId)
                intent.putExtra("type", type)
                intent.putExtra("gradeId", gradeId)
                intent.putExtra("notifactionId", notifactionId)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // With [main, question] in that order, the question screen is on top and back
                // returns to MainActivity.
                mContext.startActivities(arrayOf(intent1, intent))
            } else {
                Toast.makeText(mContext, "用户未登录",
                        Toast.LENGTH_SHORT).show()
            }

        }

        /**
         * Sends six strings and a fixed "type" = 0. It adds no NEW_TASK flag, unlike the
         * corrResult overload, so the caller's context must be able to start activities directly.
         */
        fun openErrorAnalisis(context: Context, problemId: String, wrongCode: String, answerUrl: String, checkedUrl: String, selectAnswer: String, tiIndex: String) {
            val intent = Intent(context,
                    ErrorAnalysisActivity::class.java)
            intent.putExtra("problemId", problemId)
            intent.putExtra("wrongCode", wrongCode)
            intent.putExtra("answerUrl", answerUrl)
            intent.putExtra("checkedUrl", checkedUrl)
            intent.putExtra("selectAnswer", selectAnswer)
            intent.putExtra("tiIndex", tiIndex)
            intent.putExtra("type", 0)
            context.startActivity(intent)
        }

        /**
         * Sends the same six strings and "type" = 0 as openErrorAnalisis, plus the flags
         * iscorrection and isLookAna and the strings timuTitle, from and tType.
         */
        fun openHomeErrorAnalisis(context: Context, problemId: String, wrongCode: String, answerUrl: String, checkedUrl: String, selectAnswer: String, tiIndex: String, iscorrection: Boolean, isLookAna: Boolean, timuTitle: String, from: String, tType: String) {
            val intent = Intent(context,
                    ErrorAnalysisActivity::class.java)
            intent.putExtra("problemId", problemId)
            intent.putExtra("wrongCode", wrongCode)
            intent.putExtra("answerUrl", answerUrl)
            intent.putExtra("checkedUrl", checkedUrl)
            intent.putExtra("selectAnswer", selectAnswer)
            intent.putExtra("tiIndex", tiIndex)
            intent.putExtra("type", 0)
            intent.putExtra("iscorrection", iscorrection)
            intent.putExtra("isLookAna", isLookAna)
            intent.putExtra("timuTitle", timuTitle)
            intent.putExtra("from", from)
            intent.putExtra("tType", tType)
            context.startActivity(intent)
        }

        /**
         * Adds corrResult, and picks how to launch from whether the app is in the foreground.
         */
        fun openErrorAnalisis(context: Context, problemId: String, wrongCode: String, answerUrl: String, checkedUrl: String, selectAnswer: String, tiIndex: String, corrResult: Int) {
            val intent = Intent(context, ErrorAnalysisActivity::class.java)
            intent.putExtra("problemId", problemId)
            intent.putExtra("wrongCode", wrongCode)
            intent.putExtra("answerUrl", answerUrl)
            intent.putExtra("checkedUrl", checkedUrl)
            intent.putExtra("selectAnswer", selectAnswer)
            intent.putExtra("tiIndex", tiIndex)
            intent.putExtra("corrResult", corrResult)
            intent.putExtra("type", 0)
            // Example: when isRunningForeground returns true, only ErrorAnalysisActivity starts,
            // with NEW_TASK. When it returns false, the else branch runs and MainActivity is
            // placed under it.
            if (Utils.isRunningForeground(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                // 应用在后台时先启动主页，再打开解析页
                val intent1 = Intent(context, MainActivity::class.java)
                intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The array order makes the analysis screen the top one, with MainActivity behind
                // it for back navigation.
                context.startActivities(arrayOf(intent1, intent))
            }
        }
    }
}
