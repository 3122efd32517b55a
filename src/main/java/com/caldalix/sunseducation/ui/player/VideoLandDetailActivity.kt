/*
 * Shows a video full screen on top of GSYBaseActivityDetail. onCreate reads the URL and the course
 * identifiers from the intent, then initVideoPlayer starts playback and schedules a
 * VideoPlayCheckTask every second. Near the end of the video, that task's runnable calls back into
 * getCourseSaveVideoRecord or addJiFen depending on from. The runnable uses isHasCount and
 * playTimer as shared state so the report is sent only once. Results are shown in MyDialog1,
 * stored in the P_jifen preferences, or returned through setResult before the screen closes. The
 * timer is stopped either by the check or in onDestroy.
 */
package com.caldalix.sunseducation.ui.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.text.TextUtils
import android.transition.Transition
import android.view.View

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cylalor.mvpretrofitrxdemo.view.adapter.VideoSelectListAdapter
import com.cylalor.mvpretrofitrxdemo.view.player.OnTransitionListener
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.Config
import com.caldalix.sunseducation.bean.BaseBean
import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.http.MrmService
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import kotlinx.android.synthetic.main.activity_land_video_detail.*

import java.util.Timer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 类描述：全屏功能
 */
class VideoLandDetailActivity : GSYBaseActivityDetail() {
    companion object {
        var is_add = false
        var perview = ""
    }

    lateinit var adapter: VideoSelectListAdapter
    var myDialog1: MyDialog1? = null
    /**
     * No builder is supplied; the player is set up by hand in initVideoPlayer instead.
     */
    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder? {
        return null
    }

    override fun getGSYVideoPlayer(): GSYBaseVideoPlayer {
        return video_player
    }

    /**
     * Automatic rotation from the sensor is turned off for this screen.
     */
    override fun getDetailOrientationRotateAuto(): Boolean {
        return false
    }

    override fun clickForFullScreen() {//横屏按钮不执行事件

    }

    lateinit var transition: Transition
    var videoPlayUrl: String = ""
    val IMG_TRANSITION = "IMG_TRANSITION"
    var cid: String = ""//浏览量id
    var courseId: String = ""
    var videoId: String = ""
    var itemCode: String = ""
    var planId: String = ""
    var gradeId: String = ""
    /**
     * Caller tag from the intent. "home" and "Preview" choose which end-of-video report runs and
     * how its result is shown, and together with "scan" they let the back action close the screen.
     */
    var from: String = ""
    /**
     * Becomes true once the end-of-video report has fired, so later timer ticks skip it; it is
     * read and written from the check thread.
     */
    var isHasCount: Boolean = false
    /**
     * Runs the check once a second, and is cancelled by the check after reporting and again in
     * onDestroy.
     */
    var playTimer: Timer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_land_video_detail)
        // The videoPlayUrl extra is required, because it is assigned to a non-null String; if it
        // is missing, this line throws.
        videoPlayUrl = intent.getStringExtra("videoPlayUrl")
        // Each optional extra is copied only when it is present, so otherwise the field keeps its
        // empty default.
        if (intent.getStringExtra("from") != null)
            from = intent.getStringExtra("from")
        if (intent.getStringExtra(Config.cid) != null)
            cid = intent.getStringExtra(Config.cid)
        if (intent.getStringExtra(Config.courseId) != null)
            courseId = intent.getStringExtra(Config.courseId)
        if (intent.getStringExtra(Config.videoId) != null)
            videoId = intent.getStringExtra(Config.videoId)
        if (intent.getStringExtra(Config.itemCode) != null)
            itemCode = intent.getStringExtra(Config.itemCode)
        if (intent.getStringExtra(Config.planId) != null)
            planId = intent.getStringExtra(Config.planId)
        if (intent.getStringExtra("gradeId") != null)
            gradeId = intent.getStringExtra("gradeId")
        // Player setup needs videoPlayUrl, so it runs only after all extras are read.
        this.initVideoPlayer()
        if (from == "xxgc") {
        }else if(from =="Preview"){
        }
    }

    /**
     * 添加积分
     */
    fun addJiFen() {
        // The request runs asynchronously, so from and myDialog1 are read when the response
        // arrives, not when the call is made.
        MrmService.getInstance().ADDXXGCJiFen(User.getInstance().userid, cid, videoId).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                try {
                    val gson = Gson()
                    // The body is turned back into JSON text and parsed into BaseBean; any failure
                    // while reading or parsing it lands in the catch below.
                    var baseBean =gson.fromJson(response!!.body().toString(), BaseBean::class.java)
                    if (baseBean.isSuccess) {
                        // Callers other than home see the message in a dialog. Home gets it back
                        // as the "jifen" extra with RESULT_OK, and the screen then closes.
                        if (!from.equals("home")) {
                            myDialog1 = MyDialog1(this@VideoLandDetailActivity, dailogceping)
                            myDialog1!!.Create(baseBean.msg, "确定")
                        } else {
                            val intent = Intent()
                            intent.putExtra("jifen", baseBean.msg)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // On a network failure nothing is shown; isHasCount is already true, so later ticks do
            // not send the request again.
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
            }
        })
    }

    /**
     * Shared by both dialogs; only the queding button is handled, and it closes whichever
     * myDialog1 was created last.
     */
    private val dailogceping = View.OnClickListener { v ->
        when (v.id) {
            R.id.queding -> {
                myDialog1!!.dissmis()
            }
        }
    }

    fun initVideoPlayer() {
        video_player.setEnlargeImageRes(R.mipmap.iv_video_player_fullscreen);
        video_player.setShrinkImageRes(R.mipmap.iv_video_player_fullscreen);
        video_player.setUp(videoPlayUrl, false, "");
        // The audio icon shows when the URL ends in .mp3 in any letter case, e.g. LESSON.MP3.
        video_player.showMp3PlayerIcon(videoPlayUrl.toLowerCase().endsWith(".mp3"))
        orientationUtils = OrientationUtils(this, video_player)
        video_player.startPlayLogic()
        //关闭按钮
        video_player.backButton.setOnClickListener({ onBackPressed() })
        video_player.fullscreenButton.setOnClickListener { onBackPressed() }
        playTimer = Timer()
        var taskCheck = VideoPlayCheckTask(this)
        // The first check runs after one second, then once every second until the timer is
        // cancelled.
        playTimer!!.schedule(taskCheck, 1000, 1000)
    }

    /**
     * 添加浏览量

     */
    fun getCourseSaveVideoRecord() {
        // Without a cid there is nothing to record, so no request is sent.
        if (TextUtils.isEmpty(cid)) {
            return
        }
        CourseService.getInstance().getCourseSaveVideoRecord(cid, courseId, videoId, itemCode, planId, gradeId).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                println("t==" + response!!.body().toString())
                // The preferences are cleared before parsing, so if parsing fails, P_jifen holds
                // nothing instead of an older result.
                this@VideoLandDetailActivity.getSharedPreferences("P_jifen", Context.MODE_PRIVATE).edit().clear().commit()
                try {
                    var baseBean = Gson().fromJson(response!!.body().toString(), BaseBean::class.java)
                    if (baseBean.isSuccess) {
                        // Only callers other than Preview get a dialog. Preview, and any
                        // unsuccessful response, store msg and the success flag as text in
                        // P_jifen, e.g. mess becomes "true" or "false".
                        if (!from.equals("Preview")) {
                            myDialog1 = MyDialog1(this@VideoLandDetailActivity, dailogceping)
                            myDialog1!!.Create(baseBean.msg, "确定")
                        } else {
                            val editor = this@VideoLandDetailActivity.getSharedPreferences("P_jifen", MODE_PRIVATE).edit()
                            editor.putString("Previewjifen", baseBean.msg)
                            editor.putString("mess", baseBean.isSuccess.toString())
                            editor.commit()
                        }
                    } else {
                        val editor = this@VideoLandDetailActivity.getSharedPreferences("P_jifen", Context.MODE_PRIVATE).edit()
                        editor.putString("Previewjifen", baseBean.msg)
                        editor.putString("mess", baseBean.isSuccess.toString())
                        editor.commit()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                println("t==" + t)
            }
        })
    }

    /**
     * 过度动画
     */
    private fun initTransition() {
        // Shared-element transitions need API 21; older versions start playback at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition()
            ViewCompat.setTransitionName(video_player, IMG_TRANSITION)
            addTransitionListener()
            startPostponedEnterTransition()
        } else {
            video_player.startPlayLogic()
        }
    }

    /**
     * 监听过度动画，结束后开始播放并移除监听
     */
    private fun addTransitionListener(): Boolean {
        // sharedElementEnterTransition may be null when no shared element is set up; then false is
        // returned and no listener is added.
        transition = window.sharedElementEnterTransition
        if (transition != null) {
            transition.addListener(object : OnTransitionListener() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    video_player.startPlayLogic()
                    // The listener removes itself, so playback starts only on the first transition
                    // end.
                    transition.removeListener(this)
                }
            })
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. skips the call when no timer was created.
        playTimer?.cancel()
    }

    override fun onBackPressed() {
        // Clears the player's callbacks before the screen is left.
        video_player.setStandardVideoAllCallBack(null)
        // Only the from values home, Preview and scan close the screen here; the base back
        // handling is never called.
        if (from == "home") {
            finish()
        }
        if (from == "Preview") {
            finish()
        }
        if (from == "scan") {
            finish()
        }
    }

}
