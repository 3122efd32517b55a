/*
 * Runs a question set: it loads questions from CourseService, builds one pager page per question
 * by type, keeps each answer in valuesList and submits either the current question or the whole
 * set. init and onNewIntent both go through initContent, which clears the answer lists and picks
 * push or schedule mode, then fetch. Schedule mode asks getAnswerList_2 for earlier answers before
 * getCourseTestList, and push mode calls getCourseTestListByIds. handleQuestions fills the
 * per-question lists in question order and initQuestions builds the pages, so index i of
 * questionList, valuesList, viewsList and viewsAdapter all describe one question. indexQues, the
 * page shown, is the index every handler reads.
 */
package com.caldalix.sunseducation.ui.schedule

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.AnswerList
import com.caldalix.sunseducation.bean.JpushMsg
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.Options
import com.caldalix.sunseducation.bean.SubjectValue
import com.caldalix.sunseducation.bean.TestList
import com.caldalix.sunseducation.http.AnswerListResponse
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.http.TestListResponse
import com.caldalix.sunseducation.http.getEncodeId
import com.caldalix.sunseducation.http.getTidsBase64
import com.caldalix.sunseducation.http.getUserId
import com.caldalix.sunseducation.ui.handler.DialogOpenHandler
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.CountDownTimer
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.GlideUtil
import com.caldalix.sunseducation.utils.Utils
import com.caldalix.sunseducation.view.ViewPagerSlide

import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import me.iwf.photopicker.utils.PhotoPickerIntent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import org.litepal.crud.DataSupport

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class SubjectQuestionActivity : BaseActivity() {

    /**
     * Pager adapter over viewsList, set only in initQuestions; viewsList has pages only after that
     * call, which is why the pre, next and commit handlers first check its size.
     */
    lateinit var viewAdapter: ViewPageAdapter
    /**
     * Subject number from the "type" extra, default 1; setFunctionbgByType maps it to a background
     * and it is passed on to the result screen.
     */
    var type: Int = 1 //学科
    var tid: String = ""  //课程ID
    var cid: String = ""
    /**
     * Filled from the same "tid" extra as tid; courseId goes to the test-list and submit calls,
     * tid only to the earlier-answer request.
     */
    var courseId: String = ""  //课程组ID
    var itemCode: String = ""
    var planId: String = ""
    var score_type = ""
    /**
     * Index of the page shown; the answer handlers, the commit button and the photo result all
     * write to this slot, so it must move together with the pager.
     */
    var indexQues: Int = 0
    /**
     * Milliseconds left on the daoJiShi countdown, updated each tick; stays 0 if the countdown
     * never runs.
     */
    var Remainingtime: Long = 0
    /**
     * Schedule mode from the extras; "exercise" and "powerUp" turn on per-question submission and
     * hide the clock, and the value is sent with the test-list request.
     */
    var scheduleType: String = ""

    var questionList: List<TestList>? = null
    /**
     * One SubjectValue per question in question order; its answer and answerImg are what both
     * submit paths send.
     */
    var valuesList: ArrayList<SubjectValue>? = null//提交的答案
    /**
     * Indexes of questions sent one at a time, appended on each successful single submit.
     */
    var hasComitList: ArrayList<Int>? = null
    /**
     * The server's answer for each question, in question order, handed to the result screen.
     */
    var answerList: ArrayList<String>? = null
    var questionIdList: ArrayList<String>? = null
    var questionTypeList: ArrayList<String>? = null
    val REQUEST_CODE = 1
    /**
     * True only in schedule mode with "powerUp" or "exercise"; a push set is always submitted as a
     * whole.
     */
    var isSingleCommit:Boolean = false
    var mediaPlayer: IjkMediaPlayer? = null//语音播放器
    /**
     * Set by the prepared callback and cleared by audioStop and onError; while it is true a tap on
     * the play icon toggles pause, otherwise it starts preparing.
     */
    var isPrepared = false
    /**
     * Play icon of the listening page that initListening built last; the audio callbacks swap its
     * play and pause images.
     */
    var iv_player : ImageView?=null
    /**
     * From the "isPush" extra: hides the back arrow, loads questions by tiIds, starts the
     * countdown after loading and keeps the back key from leaving.
     */
    var isPush: Boolean = false
    var notifactionId: Int = 0
    var gradeId: String = ""

    /**
     * Countdown started by daoJiShi; it is checked with isInitialized before each cancel because a
     * set may never start it.
     */
    lateinit var timer: CountDownTimer
    /**
     * One view per question in questionList order; ViewPageAdapter holds this list itself, so
     * replacing an entry and notifying changes the pager.
     */
    lateinit var viewsList: ArrayList<View>
    /**
     * One adapter per page, parallel to viewsList; pages without an interactive list add an empty
     * adapter so viewsAdapter[indexQues] is always the shown page's adapter.
     */
    lateinit var viewsAdapter: ArrayList<OptionGridViewAdapter>
    /**
     * Timer behind getTimerCount's one-second ticks; replaced in push loads and cancelled in
     * onDestroy.
     */
    var countTimer: Timer? = null
    /**
     * Sub-question number to chosen answer for blank pages; a single field shared by all such
     * pages, cleared whenever one is built and replaced by the adapter's map on each change.
     */
    internal var mapValue: MutableMap<Int, String>? = mutableMapOf()
    /**
     * Last answer text built by the choice and blank handlers just before it is copied into
     * valuesList.
     */
    var optionText = ""
    /**
     * Question ids from a push intent; when empty, getCourseTestListByIds returns without loading.
     */
    var tiIds = ""

    /**
     * Commit button labels; the click handler compares the button text with lookAnalyText to
     * choose between opening the analysis and submitting.
     */
    var lookAnalyText:String = "查看解析"
    var commitText:String = "提  交"
    /**
     * Drives RefreshProgressTask; a new one replaces the old on each prepare and onDestroy cancels
     * it.
     */
    var mTimer: Timer? = null   //Timer有自己的线程

    // Receives the ticks posted by the count timer
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * Layout holding the pager, the clock text, the commit button, the back arrow and the iv_bg
     * background looked up below.
     */
    override fun getViewLayoutId(): Int {
        return com.caldalix.sunseducation.R.layout.activity_subject_question
    }

    /**
     * Reloads the set when this open screen gets a new launch: initContent first clears the answer
     * lists and picks the mode, then the extras are read again and the same fetch as init runs.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initContent(intent!!)
        gradeId = intent.getStringExtra("gradeId")
        courseId = intent.getStringExtra("tid")
        cid = intent.getStringExtra("cid")
        tid = intent.getStringExtra("tid")
        itemCode = intent.getStringExtra("itemCode")
        // Push reloads skip getAnswerList_2, clear score_type and leave the countdown to
        // getCourseTestListByIds; schedule reloads default a missing score_type to empty text.
        if (isPush){
            planId = intent.getStringExtra("planId")
            score_type = ""
            getCourseTestListByIds()
        }else{
            scheduleType = intent.getStringExtra("scheduleType")
            score_type = intent.getStringExtra("score_type") ?: ""
            getAnswerList_2()
        }
    }

    /**
     * Sets up listeners, the background and the tick timer, then copies each present extra over
     * its field and starts the fetch for the mode initContent chose.
     */
    override fun init() {
        initContent(intent)
        // The back arrow goes through the same confirm dialog as the back key.
        findViewById<ImageView>(R.id.iv_wide_back).setOnClickListener {
            showExitDiolog()
        }
        EventBusUtil.register(this)
        println("参数值=")
        setFunctionbgByType()
        countTimer = Timer()
        viewsList = ArrayList()
        viewsAdapter = ArrayList<OptionGridViewAdapter>()
        // Schedules on the Timer created just above, so it must come after that assignment.
        getTimerCount()

        findViewById<ImageView>(R.id.iv_pre).setOnClickListener {
            preQuestion()
        }
        findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            nextQuestion()
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // Nothing is submitted or opened before the pages exist.
            if (viewsList.size == 0) return@setOnClickListener
            // The label decides the action: view-analysis opens the analysis screen for the
            // current question, passing its number as text only when tiIndex is positive.
            if (findViewById<TextView>(R.id.tv_commit).text == lookAnalyText){
                val b = questionList!![indexQues]
                OpenHandler.openHomeErrorAnalisis(context, b.tid, "", b.answerUrl, b.weikeUrl, b.selectAnswer, if (b.tiIndex > 0) b.tiIndex.toString() else "", b.iscorrection,
                        true, b.title, "Question",b.tType)
            }else{
                // Schedule sets in exercise or powerUp mode send the current question after
                // getSingleComplete; every other set needs getAnswerComplete to pass and sends all
                // questions together.
                if (isSingleCommit&&!isPush){
                    val complete = getSingleComplete()
                    if (complete){
                        println("提交类型--单题提交")
                        getCourseSubmitAnswer()
                    }else{
                        showToast("请检查题目是否答题完毕！")
                    }
                }else{
                    if (getAnswerComplete()){
                        println("提交类型--一套题提交")
                        getCourseSubmitMultiAnswer()
                    }else{
                        showToast("请检查所有题是否答题完毕！")
                    }
                }
            }
        }

        // Each extra overwrites its field only when present, so a missing one keeps the empty
        // default.
        if (intent.getStringExtra("scheduleType") != null) {
            scheduleType = intent.getStringExtra("scheduleType")
        }
        if (intent.getStringExtra("gradeId") != null) {
            gradeId = intent.getStringExtra("gradeId")
        }
        if (intent.getStringExtra("tid") != null) {
            courseId = intent.getStringExtra("tid")
        }
        if (intent.getStringExtra("cid") != null) {
            cid = intent.getStringExtra("cid")
        }
        if (intent.getStringExtra("tid") != null) {
            tid = intent.getStringExtra("tid")
        }
        if (intent.getStringExtra("itemCode") != null) {
            itemCode = intent.getStringExtra("itemCode")
        }
        if (intent.getStringExtra("planId") != null) {
            planId = intent.getStringExtra("planId")
        }
        if (intent.getStringExtra("score_type") != null) {
            score_type = intent.getStringExtra("score_type")
        }
        // isPush was read by initContent at the start of init.
        if (isPush){
            getCourseTestListByIds()
        }else{
            getAnswerList_2()
        }
    }

    /**
     * Resets the per-set answer lists and reads type and isPush; it must run before any fetch
     * because handleQuestions appends to these lists. Push mode hides the back arrow, reads tiIds
     * and notifactionId and submits whole sets. Schedule mode turns on per-question submission for
     * "powerUp" and "exercise" and hides the clock for those two.
     */
    fun initContent(intent: Intent) {
        overAnswerList = ArrayList<AnswerList>()
        hasComitList = ArrayList<Int>()
        valuesList = ArrayList<SubjectValue>()
        answerList = ArrayList<String>()
        questionIdList = ArrayList<String>()
        questionTypeList = ArrayList<String>()
        type = intent.getIntExtra("type", 1)
        isPush = intent.getBooleanExtra("isPush",false)
        if (isPush){
            val iv_wide_back = findViewById<ImageView>(R.id.iv_wide_back)
            iv_wide_back.setVisibility(View.GONE)
            tiIds = intent.getStringExtra("tiIds")
            notifactionId = intent.getIntExtra("notifactionId",0)
            isSingleCommit = false
            jpushTextView!!.setVisibility(View.GONE)
        }else{
            if (intent.getStringExtra("scheduleType") != null){
                scheduleType = intent.getStringExtra("scheduleType")
            }
            val iv_wide_back = findViewById<ImageView>(R.id.iv_wide_back)
            iv_wide_back.setVisibility(View.VISIBLE)
            when(scheduleType){
                "powerUp","exercise"->{
                    isSingleCommit = true
                }else->{
                isSingleCommit = false
            }
            }
            if (scheduleType == "exercise" || scheduleType == "powerUp"){
                findViewById<TextView>(R.id.iv_question_time).setVisibility(View.INVISIBLE)
            }else{
                findViewById<TextView>(R.id.iv_question_time).setVisibility(View.VISIBLE)
            }
        }
    }


    /**
     * The dialog cannot be cancelled by back or outside taps; "continue" only closes it and "sure"
     * finishes the activity.
     */
    private fun showExitDiolog() {
        val alterDiaglog = AlertDialog.Builder(this).create()//创建对话框
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_question_notice, null)
        alterDiaglog.setCancelable(false)
        val tv_continue = view.findViewById(R.id.tv_continue) as TextView
        val tv_sure = view.findViewById(R.id.tv_sure) as TextView
        tv_continue.setOnClickListener {
            alterDiaglog.dismiss()
        }
        tv_sure.setOnClickListener {
            finish()
        }
        alterDiaglog.setView(view)
        alterDiaglog.show()
    }

    /**
     * Asks for answers already given to this set; the result decides whether the countdown runs
     * and whether the commit button can later show view-analysis. On success or failure it then
     * loads the questions.
     */
    fun getAnswerList_2() {
        var call = CourseService.getInstance().getAnswerList(getEncodeId(cid), gradeId, tid, itemCode)
        call.enqueue(object : Callback<AnswerListResponse> {
            override fun onFailure(call: Call<AnswerListResponse>, t: Throwable) {
                println("t===" + t)
                getCourseTestList()
            }

            override fun onResponse(call: Call<AnswerListResponse>, response: Response<AnswerListResponse>?) {
                val t = response?.body()
                // A null body or success false keeps the empty list set by initContent.
                if (t != null) {
                    if (t.success) {
                        overAnswerList = t.data
                    }
                }
                // The timer is shown and started only when no earlier answers came back and the mode
                // is not practice. A failed request still goes on to load the questions.
                if (overAnswerList!!.size <= 0 && scheduleType != "exercise" && scheduleType != "powerUp"){
                    findViewById<TextView>(R.id.iv_question_time).setVisibility(View.VISIBLE)
                    daoJiShi()
                }else{
                    findViewById<TextView>(R.id.iv_question_time).setVisibility(View.INVISIBLE)
                }
                getCourseTestList()
            }
        })
    }

    /**
     * Sends message 1 to mHandler every 1000 ms, first after 1000 ms, from countTimer's own
     * thread.
     */
    fun getTimerCount() {
        // Posts a tick to the handler once a second
        val timerCount = object : TimerTask() {
            override fun run() {
                mHandler.sendEmptyMessage(1)
            }
        }
        countTimer!!.schedule(timerCount, 1000, 1000)
    }

    /**
     * Goes back one page and sets the commit button for it; audio stops first so playback does not
     * go on under another page.
     */
    fun preQuestion() {
        if (viewsList.size == 0) return
        audioStop()
        // Post-decrement: from 0 the test is true and indexQues, now -1, is put back to 0; from 3
        // the test is false and the pager moves to page 2.
        if (indexQues-- <= 0) {
            indexQues = 0
            showToast("已经是第一道题了")
        } else {
            val view_pager = findViewById<ViewPagerSlide>(R.id.view_pager)
            view_pager.setCurrentItem(indexQues)
            val view = viewsList[indexQues]
            // Scrolls the page to its top; set plus notify re-instantiates only this page through
            // getItemPosition.
            view.scrollTo(0, 0)
            viewsList.set(indexQues, view)
            viewAdapter.notifyDataSetChanged()
        }
        // Per-question mode: an unanswered question shows submit, an answered one shows
        // view-analysis only when isParse is set.
        if (isSingleCommit){
            findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
            if (questionList!![indexQues].isOverAnswer){
                if (questionList!![indexQues].isParse){
                    findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_commit).setText(lookAnalyText)
                }else{
                    findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                }
            }else{
                findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_commit).setText(commitText)
            }
        }else{
            // Whole-set mode: with earlier answers the button can only show view-analysis; without
            // them submit shows only for a one-question set, since stepping back never lands on
            // the last page of a longer set.
            if (overAnswerList != null && overAnswerList!!.size > 0) {
                if (questionList!![indexQues].isParse){
                    findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_commit).setText(lookAnalyText)
                }else{
                    findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                }
            }else{
                if (questionList!!.size == 1) {
                    findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                } else {
                    findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Advances one page and sets the commit button; in whole-set mode without earlier answers,
     * submit appears only on the last page.
     */
    fun nextQuestion() {
        if (viewsList.size == 0) return
        audioStop()
        // The page being left is scrolled back to its top.
        var view = viewsList!!.get(indexQues)
        view.scrollTo(0, 0)
        // Post-increment: with 3 pages at index 1 the test 1 < 2 passes and page 2 shows; at index
        // 2 the test fails, indexQues becomes 3 and is put back to 2.
        if (viewsList!!.size != 0 && indexQues++ < (viewsList!!.size - 1)) {
            val view_pager = findViewById<ViewPagerSlide>(R.id.view_pager)
            view_pager.setCurrentItem(indexQues)
            if (isSingleCommit){
                findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                if (questionList!![indexQues].isOverAnswer){
                    if (questionList!![indexQues].isParse){
                        findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_commit).setText(lookAnalyText)
                    }else{
                        findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                    }
                }else{
                    findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_commit).setText(commitText)
                }
            }else{
                if (overAnswerList != null && overAnswerList!!.size > 0) {
                    if (questionList!![indexQues].isParse){
                        findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_commit).setText(lookAnalyText)
                    }else{
                        findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                    }
                }else{
                    if (indexQues == viewsList.size - 1) {
                        findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_commit).setText(commitText)
                    } else {
                        findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                    }
                }
            }
        } else {
            indexQues = (viewsList!!.size - 1)
            showToast("已经是最后一题了")
        }
    }

    /**
     * Loads the set by courseId and scheduleType; the loading overlay hides on either outcome and
     * a null body leaves the pager empty.
     */
    fun getCourseTestList() {
        var call = CourseService.getInstance().getCourseTestList(getEncodeId(courseId), scheduleType)
        call.enqueue(object : Callback<TestListResponse> {
            override fun onFailure(call: Call<TestListResponse>, t: Throwable) {
                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                println("t===" + t)
            }

            override fun onResponse(call: Call<TestListResponse>, response: Response<TestListResponse>?) {
                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                var t = response?.body()
                t?.let {
                    handleQuestions(t)
                }
            }
        })
    }

    /**
     * Push mode: loads the questions named by tiIds and starts the countdown once a body arrives.
     */
    fun getCourseTestListByIds() {
        if (TextUtils.isEmpty(tiIds)){
            return
        }
        var call = CourseService.getInstance().getCourseGetTiByIds(getTidsBase64(tiIds))
        call.enqueue(object : Callback<TestListResponse> {
            override fun onFailure(call: Call<TestListResponse>, t: Throwable) {
                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                println("t===" + t)
            }

            override fun onResponse(call: Call<TestListResponse>, response: Response<TestListResponse>?) {
                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                var t = response?.body()
                t?.let {
                    handleQuestions(t)
                    daoJiShi()
                }
            }
        })
    }

    /**
     * Rebuilds every page from a response; push loads also clear the answer lists here and swap
     * countTimer for a new Timer.
     */
    fun handleQuestions(result: TestListResponse) {
        findViewById<ViewPagerSlide>(R.id.view_pager).removeAllViews()
        findViewById<ViewPagerSlide>(R.id.view_pager).setOffscreenPageLimit(0)
        // Any set, also one opened again through onNewIntent, starts on new pages at the first one.
        indexQues = 0
        viewsList = ArrayList()
        viewsAdapter = ArrayList<OptionGridViewAdapter>()
        if (isPush){
            overAnswerList = ArrayList<AnswerList>()
            hasComitList = ArrayList<Int>()
            valuesList = ArrayList<SubjectValue>()
            answerList = ArrayList<String>()
            questionIdList = ArrayList<String>()
            questionTypeList = ArrayList<String>()
            countTimer!!.cancel()
            countTimer = Timer()
        }
        // With success false no pages are built.
        var status = result.success
        if (status) {
            // Questions without tid are dropped, so every later index counts only the kept
            // questions.
            questionList = result.data!!.filter { !TextUtils.isEmpty(it.tid) }
            if (questionList != null && questionList!!.size != 0) {
                // First-page commit button: a one-question set behaves like per-question mode
                // whatever isSingleCommit says; a longer whole-set set shows view-analysis on page
                // 0 only for an answered question with isParse.
                if (questionList!!.size == 1) {
                    findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                    if (questionList!![0].isOverAnswer){
                        if (questionList!![0].isParse){
                            findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.tv_commit).setText(lookAnalyText)
                        }else{
                            findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                        }
                    }else{
                        findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_commit).setText(commitText)
                    }
                }else {
                    if (isSingleCommit) {
                        findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                        if (questionList!![0].isOverAnswer){
                            if (questionList!![0].isParse){
                                findViewById<TextView>(R.id.tv_commit).setText(lookAnalyText)
                                findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                            }else{
                                findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                            }
                        }else{
                            findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.tv_commit).setText(commitText)
                        }
                    }else{
                        if (questionList!![0].isOverAnswer){
                            if (questionList!![0].isParse){
                                findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                                findViewById<TextView>(R.id.tv_commit).setText(lookAnalyText)
                            }else{
                                findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                            }
                        } else {
                            findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                        }

                    }

                }
                // Appends to the parallel lists in question order; the tid check always passes
                // after the filter above.
                for (b in questionList!!) {
                    val question: SubjectValue = SubjectValue()
                    if (!TextUtils.isEmpty(b.tid)) {
                        question.tid = b.tid
                        question.curentTestNum = b.tiIndex
                        // Listening questions get the text "null" as answer; both completeness
                        // checks skip listening questions.
                        if (b.tType.contains("听力题")){
                            question.answer = "null"
                        }
                        valuesList!!.add(question)
                        // Every kept question needs a non-null answer; the !! throws otherwise.
                        answerList!!.add(b.answer!!)
                        questionIdList!!.add(b.tid)
                        questionTypeList!!.add(b.tType)
                    }
                }
                // Pages are built after the lists so each page index matches its valuesList slot.
                initQuestions()
            }
        }
    }

    /**
     * Types 1 to 4 map to subject backgrounds; any other type gives resource 0, which leaves no
     * background.
     */
    fun setFunctionbgByType() {
        val bg_id: Int = when(type){
            1->{
                R.mipmap.iv_mathematics_question_bg
            }2->{
            R.mipmap.iv_physics_question_bg
        }3->{
            R.mipmap.iv_chemistry_question_bg
        }4->{
            R.mipmap.iv_english_question_bg
        }
            else -> {
                0
            }
        }
            findViewById<ConstraintLayout>(R.id.iv_bg).setBackgroundResource(bg_id)
    }

    /**
     * Stops both timers, the countdown and the player and leaves EventBus; the countdown is
     * checked with isInitialized because it may never have started.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countTimer != null) {
            countTimer!!.cancel()           //Timer 释放
        }
        if (::timer.isInitialized) timer.cancel()
        mTimer?.cancel()
        audioStop()
        EventBusUtil.unregister(this)
    }

    /**
     * EventBus 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Runs on the main thread for each MessageEvent posted while registered, between init and
        // onDestroy; it reads the type and acts on nothing.
        event.type
    }

    fun daoJiShi() {
        // The countdown is 600 s (10 × 60) with a tick every 1000 ms. Remainingtime keeps the
        // milliseconds left for the result screen. A set opened again (onNewIntent) restarts it.
        val original_time = (10 * 60).toLong()
        // Cancelling first keeps only one countdown writing to the clock text.
        if (::timer.isInitialized) timer.cancel()
        timer = object : CountDownTimer(original_time * 1000, (1 * 1000).toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                // Read by getCourseSubmitMultiAnswer when it works out the time used.
                Remainingtime = millisUntilFinished
                findViewById<TextView>(R.id.iv_question_time).text = Utils.formatTime(millisUntilFinished)
            }

            // At zero only the clock and a toast change; no answers are submitted.
            override fun onFinish() {
                findViewById<TextView>(R.id.iv_question_time).text = "00:00"
                showToast("答题时间到")
                timer.cancel()
            }
        }
        timer.start()
    }

    /**
     * Builds one page per question by tType: single and multiple choice share initSingleElection,
     * subjective and listening have their own builders, and every other type, cloze and reading
     * comprehension included, goes to initBlankFiliing. Each builder adds exactly one viewsAdapter
     * entry.
     */
    fun initQuestions() {
        if (questionList == null || questionList!!.size == 0) {
            return
        }
        for (i in 0 until questionList!!.size){
            var b = questionList!![i]
            if (TextUtils.isEmpty(b.tid)) {
                return
            }
            when (b.tType) {
                "单选" -> {
                    val view = initSingleElection(b, b.tType)
                    viewsList.add(view)
                }"多选" -> {
                    val view = initSingleElection(b, b.tType)
                    viewsList.add(view)
                }"主观题" -> {
                    val view = initSubjective(b)
                    viewsList.add(view)
                }"听力题" -> {
                    val view = initListening(b)
                    viewsList.add(view)
                }else -> {
                    val view = initBlankFiliing(b, b.tType)
                    viewsList.add(view)
                }
            }
        }
        // The adapter keeps a reference to viewsList, not a copy.
        viewAdapter = ViewPageAdapter(
                viewsList)
        findViewById<ViewPagerSlide>(R.id.view_pager).setAdapter(viewAdapter)
    }

    /**
     * Choice page: an answered question gets a read-only analysis list, an unanswered one an
     * interactive list whose callbacks write the answer into valuesList.
     */
    fun initSingleElection(testList: TestList, tType: String): View {
        val viewQuestion = LayoutInflater.from(context).inflate(R.layout.question_include_gridview, findViewById<ConstraintLayout>(R.id.iv_bg), false)
        var tv_question_title = viewQuestion.findViewById<TextView>(R.id.tv_question_title)
        tv_question_title.text = ""
        // With tiIndex 2, type 单选 and title T this gives " 2.(单选)T"; a tiIndex of 0 or less drops
        // the number.
        var str = " " + (if (testList.tiIndex > 0) (testList.tiIndex).toString() + "." else "") + "(" + testList.tType + ")" + testList.title
        Utils.getHtmlPicText(context, str, tv_question_title)
        val recycleview_question = viewQuestion.findViewById<RecyclerView>(R.id.recycleview_question)
        recycleview_question.setNestedScrollingEnabled(false)
        recycleview_question.setLayoutManager(LinearLayoutManager(context))
        if (testList.isOverAnswer){
            val gridAdapter = OptionGridViewAnalyAdapter(context, ArrayList())
            recycleview_question.setAdapter(gridAdapter)
            var questionOptions = ArrayList<MultiItemEntity>()
            for (i in testList.options!!.indices) {
                var options = Options()
                options.answer = testList.answer!!
                options.title = testList.options!![i].toString()
                val optionText = Utils.getFilterFirstText(options.title)
                // An option counts as correct when the answer text contains its leading text, so
                // answer "A,C" marks both A and C.
                if (testList.answer!!.contains(optionText)) {
                    options.isCorrect = true
                } else {
                    options.isCorrect = false
                }
                if (testList.selectAnswer.contains(optionText)) {
                    if (testList.selectAnswer.contains(optionText)) {
                        options.select = true
                    } else {
                        options.select = false
                    }
                }
                // Item type 4 for multiple choice and 0 for single, in both branches.
                if (tType == "多选") {
                    questionOptions.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_4, options))
                } else {
                    questionOptions.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, options))
                }
            }
            gridAdapter.setNewData(questionOptions)

            // An empty adapter fills this page's slot in viewsAdapter so indexes stay aligned.
            val a = OptionGridViewAdapter(context, ArrayList())
            viewsAdapter!!.add(a)
        }else{
            val gridAdapter = OptionGridViewAdapter(context, ArrayList())
            recycleview_question.setAdapter(gridAdapter)
            var questionOptions = ArrayList<MultiItemEntity>()
            for (i in testList.options!!.indices) {
                var options = Options()
                options.answer = testList.answer!!
                options.title = testList.options!![i].toString()
                if (tType == "多选") {
                    questionOptions.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_4, options))
                } else {
                    questionOptions.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, options))
                }
            }
            gridAdapter.setNewData(questionOptions)
            gridAdapter.questionSelectListerner = object : QuestionSelectListener{
                override fun questionSelect(mmapValue: MutableMap<Int, String>?) {

                }

                // Multiple choice: rebuilds the answer from the options marked selected in the
                // shown page's adapter.
                override fun questionSelect() {
                    var selectOrderList = ArrayList<Options>()
                    val c = viewsAdapter[indexQues]
                    for (entity in c.getData()) {
                        val p = (entity as BaseMultiItemEntity).options
                        if (p.select) {
                            selectOrderList.add(p)
                        }
                    }
                    optionText = ""
                    // Joins first characters with commas: selections starting with A and C give
                    // ",A,C", and substring(1) leaves "A,C"; no selection leaves empty text.
                    if (selectOrderList.size > 0) {
                        for (k in selectOrderList.indices) {
                            optionText += ("," + Utils.getFilterText(Html.fromHtml(selectOrderList[k].title).toString()).substring(0, 1))
                        }
                        optionText = optionText.substring(1, optionText.length)
                    }

                    println("optionText==" + optionText)
                    valuesList!![indexQues].answer = optionText
                }
            }
            gridAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    // Single choice only: the tapped option's first filtered character becomes the
                    // answer, replacing any earlier pick.
                    if (tType == "单选") {
                        gridAdapter.selectItem = position
                        optionText = Utils.getFilterText(Html.fromHtml(testList.options!![position].toString()).toString()).substring(0, 1)
                        println("optionText==" + optionText)
                        valuesList!![indexQues].answer = optionText
                    }
                }
            })
            viewsAdapter!!.add(gridAdapter)
        }

        return viewQuestion
    }

    /**
     * Blank and passage page. Cloze and reading comprehension options are JSON objects with
     * childTitle and a childOptions array, one per sub-question; other types get an empty option
     * list.
     */
    fun initBlankFiliing(testList: TestList, tType: String): View {
        val viewQuestion = LayoutInflater.from(context).inflate(R.layout.question_include_gridview, findViewById<ConstraintLayout>(R.id.iv_bg), false)
        var tv_question_title = viewQuestion.findViewById<TextView>(R.id.tv_question_title)
        tv_question_title.setText("")
        var str = "(" + testList.tType + ")" + testList.title
        Utils.getHtmlPicText(context, str, tv_question_title)
        // The title set above is replaced: tiIndex 3 with type 完型填空 gives "3.(完型填空)", a negative
        // tiIndex gives empty text and 0 hides the title.
        if (testList.tiIndex != 0) {
            tv_question_title.visibility = View.VISIBLE
            tv_question_title.text = (if (testList.tiIndex > 0) (testList.tiIndex).toString() + ".(" + testList.tType + ")" else "")
        } else {
            tv_question_title.visibility = View.GONE
        }
        val recycleview_question = viewQuestion.findViewById<RecyclerView>(R.id.recycleview_question)
        recycleview_question.setNestedScrollingEnabled(false)
        recycleview_question.setLayoutManager(LinearLayoutManager(context))
        if (testList.isOverAnswer){
            val gridAdapter = OptionGridViewAnalyAdapter(context, ArrayList())
            recycleview_question.setAdapter(gridAdapter)
            var questionOptions = ArrayList<MultiItemEntity>()
            when(tType){
                "完型填空", "阅读理解"->{
                    mapValue!!.clear()
                    tv_question_title.visibility = View.GONE
                    for (i in testList.options!!.indices) {
                        val childQuestionValue = testList.options!![i]
                        // JSONObject throws JSONException on an option that is not a JSON object.
                        val bj = JSONObject(childQuestionValue)
                        val childTitle = bj.getString("childTitle")
                        val childOptions = bj.getJSONArray("childOptions").toString()
                        // The answered form also carries selectAnswer, which the unanswered form
                        // leaves out.
                        questionOptions.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_3, childTitle, childOptions, testList.answer!!,testList.selectAnswer))
                    }
                }
            }
            gridAdapter.setNewData(questionOptions)

            val a = OptionGridViewAdapter(context, ArrayList())
            viewsAdapter!!.add(a)
        }else{
            val gridAdapter = OptionGridViewAdapter(context, ArrayList())
            // The adapter reports the whole sub-answer map; the answer goes to this question's
            // slot found by indexOf, not to indexQues.
            gridAdapter.questionSelectListerner = object : QuestionSelectListener{
                override fun questionSelect(mmapValue: MutableMap<Int, String>?) {
                    this@SubjectQuestionActivity.mapValue = mmapValue
                    optionText = ""
                    optionText = Utils.simpleMapToJsonStr(this@SubjectQuestionActivity.mapValue)
                    valuesList!![questionList!!.indexOf(testList)].answer = optionText
                    println("optionText==" + optionText)
                }

                override fun questionSelect() {

                }

            }
            recycleview_question.setAdapter(gridAdapter)
            var questionOptions = ArrayList<MultiItemEntity>()
            when(tType){
                "完型填空", "阅读理解"->{
                    // Every sub-question starts empty: three options give keys 1, 2 and 3 mapped
                    // to "", serialized into the answer so the completeness checks see blanks.
                    mapValue!!.clear()
                    for (i in testList.options!!.indices) {
                        val childQuestionValue = testList.options!![i]
                        val bj = JSONObject(childQuestionValue)
                        val childTitle = bj.getString("childTitle")
                        val childOptions = bj.getJSONArray("childOptions").toString()
                        questionOptions.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_3, childTitle, childOptions, testList.answer!!))
                        mapValue!!.put(i + 1, "")
                    }
                    optionText = ""
                    optionText = Utils.simpleMapToJsonStr(mapValue)
                    valuesList!![questionList!!.indexOf(testList)].answer = optionText
                }
            }
            gridAdapter.setNewData(questionOptions)
            viewsAdapter!!.add(gridAdapter)
        }
        return viewQuestion
    }

    /**
     * Checks only CAMERA; if it is granted the picker opens at once, otherwise the request with
     * code 2 continues in onRequestPermissionsResult.
     */
    fun selectImgPic() {
        var mPermissionList = ArrayList<String>()
        //1.权限判断
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.CAMERA)
        }
        //2.请求权限
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            chooseImg_photo()
        } else {//请求权限方法
            val requestPermissions = mPermissionList.toTypedArray()//将List转为数组
            ActivityCompat.requestPermissions(this@SubjectQuestionActivity, requestPermissions, 2)
        }
    }

    /**
     * The picker allows one photo and offers the camera; its result returns to onActivityResult
     * under REQUEST_CODE.
     */
    fun chooseImg_photo() {
        val photoPickerIntent = PhotoPickerIntent(context)
        photoPickerIntent.setPhotoCount(1)
        photoPickerIntent.setShowCamera(true)
        this.startActivityForResult(photoPickerIntent, REQUEST_CODE)
    }

    /**
     * Listening page: the audio address is the filtered text of the last option, and the play icon
     * shows only when that text is not empty.
     */
    fun initListening(testList: TestList): View {
        val viewQuestion = LayoutInflater.from(context).inflate(R.layout.question_include_listener, findViewById<ConstraintLayout>(R.id.iv_bg), false)
        var tv_question_title = viewQuestion.findViewById<TextView>(R.id.tv_question_title)
        // iv_player and progress_seekbar are fields, so after several listening pages they hold
        // the last page's views.
        iv_player = viewQuestion.findViewById<ImageView>(R.id.iv_player)
        var tv_audioUrl = viewQuestion.findViewById<TextView>(R.id.tv_audioUrl)
        progress_seekbar = viewQuestion.findViewById<SeekBar>(R.id.progress_seekbar)
        tv_question_title.text = (if (testList.tiIndex > 0) (testList.tiIndex).toString() + "." else "") + "(" + testList.tType + ")" + Html.fromHtml(testList.title)
        var audioPlayUrl = ""
        for (i in testList.options!!.indices) {
            audioPlayUrl = Utils.getFilterText(testList.options!![i].toString())
        }
        tv_audioUrl.text = audioPlayUrl
        if (TextUtils.isEmpty(audioPlayUrl)){
            iv_player!!.visibility = View.GONE
        }else{
            iv_player!!.visibility = View.VISIBLE
        }
        // Once prepared a tap toggles pause and play; before that it starts preparing, and
        // onPrepared starts playback.
        iv_player!!.setOnClickListener{
            if (isPrepared){
                if(isPlaying()) {
                    mediaPlayer!!.pause()
                    iv_player!!.setBackgroundResource(R.mipmap.iv_player_video_play) // 显示“播放”图标
                } else {
                    mediaPlayer!!.start()
                    iv_player!!.setBackgroundResource(R.mipmap.iv_player_video_pause) // 显示“暂停”图标
                }
            }else{
                playAudio(audioPlayUrl)
            }
        }
        val a = OptionGridViewAdapter(context, ArrayList())
        viewsAdapter!!.add(a)
        return viewQuestion
    }

    /**
     * Releases the player on each page change and in onDestroy. isPrepared is cleared first, so
     * isPlaying returns false without touching the null player and the progress task stops
     * updating.
     */
    fun audioStop() {
        if (mediaPlayer != null) {
            isPrepared = false
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
            iv_player!!.setBackgroundResource(R.mipmap.iv_player_video_play) // 显示“播放”图标
        }
    }

    /**
     * Releases any earlier player and prepares a new one asynchronously with a partial wake lock;
     * only the prepared callback is registered on it here.
     */
    fun playAudio(audioPlayUrl: String) {
        mediaPlayer?.release()
        mediaPlayer = IjkMediaPlayer() // 创建新的对象实例
        mediaPlayer!!.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK)
        mediaPlayer!!.setOnPreparedListener(MediaPlayerListener())
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer!!.reset()
        // 指定音频流的路径
        mediaPlayer!!.setDataSource(audioPlayUrl)
        // 让MediaPlayer进入到准备状态
        mediaPlayer!!.prepareAsync()
    }
    inner class MediaPlayerListener:IMediaPlayer.OnPreparedListener,IMediaPlayer.OnCompletionListener,IMediaPlayer.OnSeekCompleteListener,IMediaPlayer.OnErrorListener{
        /**
         * Starts playback and restarts the progress timer, first tick at once and then every 1000
         * ms.
         */
        override fun onPrepared(mp: IMediaPlayer) {
            isPrepared = true
            mp.start()
            iv_player!!.setBackgroundResource(R.mipmap.iv_player_video_pause) // 显示“暂停”图标
            if (mTimer != null) {
                mTimer!!.cancel()           //Timer 释放
            }
            mTimer = Timer("ProgressTimer")
            mTimer!!.schedule(RefreshProgressTask(), 0, 1000)
        }

        override fun onCompletion(mp: IMediaPlayer) {
            iv_player!!.setBackgroundResource(R.mipmap.iv_player_video_play) // 显示“播放”图标
        }

        override fun onSeekComplete(mp: IMediaPlayer) {
            isPrepared = true
        }

        /**
         * Resets the player and clears isPrepared so the next tap prepares again.
         */
        override fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
            showToast("播放失败：" + what + " " + extra)
            iv_player!!.setBackgroundResource(R.mipmap.iv_player_video_play) // 显示“播放”图标
            isPrepared = false
            mp.reset()
            return false
        }
    }
    var isSeeking: Boolean = false
        private set
    var duration: Int = 0
        private set
    var progress_seekbar: SeekBar? = null
    /**
     * Runs on mTimer's thread, reads the player there and posts the seek bar change to the UI
     * thread; an exception is printed and the next tick tries again.
     */
    inner class RefreshProgressTask : java.util.TimerTask() {
        override fun run() {
            try {
                if (isPlaying() && !isSeeking) {
                    val current = mediaPlayer!!.getCurrentPosition()
                    val duration = mediaPlayer!!.getDuration()
                    val currentTime = Utils.formatTime(current)
                    val endTime = Utils.formatTime(duration)
                    runOnUiThread {
                        // Moves the seek bar to the playback position
                        if (progress_seekbar != null && duration > 0) {
                            // Percent played: 30000 ms of 120000 ms gives 25.
                            progress_seekbar!!.progress = (current * 100 / duration).toInt()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * False whenever the player is not prepared, without reading mediaPlayer.
     */
    fun isPlaying():Boolean {
        if (isPrepared&&mediaPlayer!!.isPlaying)
            return true
        else
            return false
    }

    /**
     * Checks the current question only. Choice and blank answers containing "{" are read as a JSON
     * array of objects and every value must be non-empty; other answers must be non-empty
     * themselves. Subjective questions need answerImg, and listening questions always pass.
     */
    fun getSingleComplete(): Boolean {
        var b:Boolean = true
        var answerList = ArrayList<String>()
        var a = valuesList!![indexQues]
        if (!questionTypeList!![indexQues].contains("主观题") && !questionTypeList!![indexQues].contains("听力题")){
            // For example [{"1":"B"},{"2":""}] yields B and an empty value, so the check fails.
            if (a.answer.contains("{")){
                var aa = valuesList!![indexQues].answer
                val s = JSONArray(aa)
                if (s.length() > 0) {
                    var i = 0
                    var l = s.length() - 1
                    while (i <= l) {
                        val `object` = s.getJSONObject(i)
                        val itt = `object`.keys()
                        while (itt.hasNext()) {
                            var key = itt.next()
                            answerList.add(`object`.get(key).toString())
                        }
                        if (i == l) {
                            break
                        }
                        i++
                    }
                }

            }else{
                answerList.add(a.answer)
            }
            if (answerList.size > 0){
                answerList.forEach{
                    if (TextUtils.isEmpty(it)){
                        b = false
                    }
                }
            }
        }else if (questionTypeList!![indexQues].contains("主观题")){
            if (TextUtils.isEmpty(a.answerImg)){
                b = false
            }
        }
        return b
    }

    /**
     * Same rules as getSingleComplete over every question: an empty subjective image returns false
     * at once, other values are gathered and checked after the loop.
     */
    fun getAnswerComplete(): Boolean {
        var b:Boolean = true
        var answerList = ArrayList<String>()
        val size = valuesList!!.size - 1
        var i = 0
        // With an empty valuesList, size is -1, the loop does not run and the result is true.
        while (i <= size){
            val a = valuesList!![i]
            if (!questionTypeList!![i].contains("主观题") && !questionTypeList!![i].contains("听力题")){
                if (a.answer.contains("{")){
                    var aa = this@SubjectQuestionActivity.valuesList!![i].answer
                    val s = JSONArray(aa)
                    if (s.length() > 0) {
                        var j = 0
                        var l = s.length() - 1
                        while (j <= l) {
                            val `object` = s.getJSONObject(j)
                            val itt = `object`.keys()
                            while (itt.hasNext()) {
                                var key = itt.next()
                                answerList.add(`object`.get(key).toString())
                            }
                            if (j == l) {
                                break
                            }
                            j++
                        }
                    }

                }else{
                    answerList.add(a.answer)
                }
            }else if (questionTypeList!![i].contains("主观题")){
                if (TextUtils.isEmpty(a.answerImg)){
                    return false
                }
            }
            if (i == size) {
                break
            }
            i++
        }
        if (answerList.size > 0){
            answerList.forEach{
                if (TextUtils.isEmpty(it)){
                    b = false
                }
            }
        }
        println("所有题目都已经答完了=="+b)
        return b
    }
    /**
     * Sends the current question's answer and image with its 1-based number indexQues + 1; the
     * commit button stays unclickable until the call ends.
     */
    fun getCourseSubmitAnswer() {
        val mDialog = ProgressDialog.show(this, "", "正在提交答案 ...")
        val tid = questionList!![indexQues].tid
        findViewById<TextView>(R.id.tv_commit).isClickable = false
        print("getUserId()==" + getUserId())
        val myObserver = CourseService.getInstance().getCourseSubmitAnswer(getEncodeId(cid), getEncodeId(courseId), getEncodeId(tid), valuesList!![indexQues].answer, valuesList!![indexQues].answerImg, indexQues + 1, itemCode, planId, gradeId, score_type, com.caldalix.sunseducation.http.getUserId())
        myObserver.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                findViewById<TextView>(R.id.tv_commit).isClickable = true
                println("t==" + t)
                mDialog.dismiss()
                showToast("提交失败")
            }

            // The button is re-enabled and the dialog closed before the body is read, whatever it
            // holds.
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>?) {
                println("提交答案==" + response)
                findViewById<TextView>(R.id.tv_commit).isClickable = true
                mDialog.dismiss()
                val t: BaseResponse? = response?.body()
                if (t == null) {
                    showToast("提交失败")
                } else {
                    // A body without msg counts as a failure and changes no state, even with
                    // success set.
                    if (t.msg == null) {
                        showToast("提交失败")
                    } else {
                        showToast(t.msg!!)
                        if (t.success) {
                            // Marks the question answered and rebuilds choice, cloze and reading
                            // pages in their answered form; other pages stay as they were.
                            questionList!![indexQues].selectAnswer = valuesList!![indexQues].answer
                            questionList!![indexQues].isOverAnswer = true
                            findViewById<TextView>(R.id.tv_commit).visibility = View.GONE
                            var answeredView : View ?= null
                            when(questionList!![indexQues].tType){
                                "单选", "多选"->{
                                    answeredView = initSingleElection(questionList!![indexQues], questionList!![indexQues].tType)
                                }
                                "完型填空", "阅读理解"->{
                                    answeredView = initBlankFiliing(questionList!![indexQues], questionList!![indexQues].tType)
                                }
                            }

                            if (answeredView != null){
                                // Replacing the entry and notifying redraws the page, because
                                // getItemPosition returns POSITION_NONE for the page tagged
                                // indexQues.
                                viewsList.set(indexQues,answeredView)
                                viewAdapter.notifyDataSetChanged()
                            }
                            if(questionList!![indexQues].isParse){
                                findViewById<TextView>(R.id.tv_commit).setVisibility(View.VISIBLE)
                                findViewById<TextView>(R.id.tv_commit).setText(lookAnalyText)
                            }else{
                                findViewById<TextView>(R.id.tv_commit).setVisibility(View.GONE)
                            }
                            hasComitList!!.add(indexQues)
                        }
                    }
                }
            }
        })
    }

    /**
     * Submits valuesList as JSON together with isPush; on success it may open QuestionEndActivity
     * and always finishes.
     */
    fun getCourseSubmitMultiAnswer() {
        findViewById<TextView>(R.id.tv_commit).isClickable = false

        println("cid=="+cid+"courseId=="+courseId+"itemCode=="+itemCode+"planId=="+planId+"isPush=="+isPush+"gradeId=="+gradeId
            +"getUserId()=="+getUserId())
        println("getListToJson=="+getListToJson())
        val mDialog = ProgressDialog.show(this, "", "正在提交答案 ...")
        CourseService.getInstance().getCourseSubmitMultiAnswer(getEncodeId(cid),
                getEncodeId(courseId), itemCode, planId, getListToJson(), isPush, gradeId,score_type, com.caldalix.sunseducation.http.getUserId())
                .enqueue(object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showToast("提交失败了")
                        println("t==" + t)
                        findViewById<TextView>(R.id.tv_commit).isClickable = true
                        mDialog.dismiss()
                    }
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>?) {
                        println("提交答案==" + response)
                        findViewById<TextView>(R.id.tv_commit).isClickable = true
                        mDialog.dismiss()
                        val t: BaseResponse? = response?.body()
                        if (t == null) {
                            showToast("提交失败")
                        } else {
                            if (t.msg == null) {
                                showToast("提交失败")
                            } else {
                                showToast(t.msg!!)
                                if (t.success) {
                                    if (isPush){
                                        // Stored JpushMsg rows come newest first; all of them are
                                        // deleted only when the newest is the notification that
                                        // opened this set.
                                        val allMsg = DataSupport.order("currentTime desc").find(JpushMsg::class.java)
                                        if (allMsg!=null&&allMsg.size>0){
                                            if(notifactionId == allMsg[0].notifactionId){
                                                DataSupport.deleteAll(JpushMsg::class.java)
                                            }
                                        }
                                    }
                                    // flag stays true only if every question type is exactly 主观题;
                                    // such sets finish without the result screen.
                                    var flag = true
                                    for (i in 0 until questionTypeList!!.size) {
                                        if (questionTypeList!![i] != "主观题") {
                                            flag = false
                                        }
                                    }
                                    if (!flag) {
                                        var intent = Intent(context, QuestionEndActivity()::class.java)
                                        //清空主观题内容
                                        for (i in 0 until valuesList!!.size){
                                            valuesList!![i].answerImg = ""
                                        }
                                        // Serialized after the images were cleared, so answerArray
                                        // carries no image strings.
                                        intent.putExtra("answerArray", getListToJson())
                                        intent.putStringArrayListExtra("answerList", answerList)
                                        intent.putStringArrayListExtra("questionTypeList", questionTypeList)
                                        intent.putStringArrayListExtra("questionIdList", questionIdList)
                                        intent.putExtra("type", type)
                                        intent.putExtra("tid", courseId)
                                        intent.putExtra("scheduleType", scheduleType)
                                        // The time used: the daoJiShi countdown's 10 minutes less
                                        // Remainingtime, the milliseconds it has left.
                                        intent.putExtra("answerUserTime", Utils.formatTime(10 * 60 * 1000 - Remainingtime))
                                        intent.putExtra("isPush", isPush)
                                        if (isPush){
                                            intent.putExtra("tiIds", tiIds)
                                        }

                                        context.startActivity(intent)
                                    }
                                    finish()
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Gson form of valuesList, used as the submitted answers and as answerArray for the result
     * screen.
     */
    fun getListToJson(): String {
        var answerArray = Gson().toJson(valuesList)
        println("answerArray==" + answerArray)
        return answerArray
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any denied permission stops with a toast; an empty result array skips the loop and opens
        // the picker.
        if (requestCode == 2) {
            if (grantResults.isNotEmpty()) {
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "无法使用拍照功能", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            }
            chooseImg_photo()
        }
    }

    /**
     * Photo result for the subjective page shown: hides its take-photo icon, shows its answer area
     * and compresses the first path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        println("================requestCode==" + requestCode + "==resultCode" + resultCode)
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) return
            when (requestCode) {
                REQUEST_CODE -> {
                    println("================data==" + data!!)
                    val photos = data!!.getStringArrayListExtra("SELECTED_PHOTOS")
                    println("================photos==" + photos.get(0))
                    if (photos != null && photos.size > 0) {
                        takePicList?.get(indexQues)!!.visibility = View.GONE
                        lin_answersList?.get(indexQues)!!.visibility = View.VISIBLE
                        val file = File(photos.get(0))
                        println("压缩之前的图片大小" + Utils.bytes2kb(Utils.getFileSize(file).toLong()))
                        val list_file = ArrayList<File>()
                        list_file.add(file)
                        getFile(list_file)
                    }
                }
            }
        }
    }

    /**
     * Compresses into getPath(), skipping empty paths. Either outcome decodes a bitmap, using the
     * original file when compression fails or its output cannot be decoded, stores it under
     * indexQues, shows it, clears the text answer and sets answerImg from it.
     */
    fun getFile(files:List<File>){
        Luban.with(context)
                .load(files)
                .ignoreBy(80)
                .setTargetDir(getPath())
                .filter(CompressionPredicate { path -> !TextUtils.isEmpty(path) })
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(file: File) {
                        println("图片压缩成功")
                        println("压缩之后的图片大小" + Utils.bytes2kb(Utils.getFileSize(file).toLong()))
                        var options = BitmapFactory.Options()
                        var bm = BitmapFactory.decodeFile(file.path, options)
                        if (bm == null){
                            println("压缩失败了哦")
                            bm = BitmapFactory.decodeFile(files[0].path, options)
                        }
                        bitmaps!!.put(indexQues,bm)
                        my_anwserList?.get(indexQues)!!.setImageBitmap(bm)
                        valuesList!![indexQues].answer = ""
                        valuesList!![indexQues].answerImg = Utils.Bitmap2StrByBase64(bm)
                    }

                    override fun onError(e: Throwable) {
                        println("图片压缩失败" + e.toString())
                        var options = BitmapFactory.Options()
                        var bm = BitmapFactory.decodeFile(files[0].path, options)
                        bitmaps!!.put(indexQues,bm)
                        my_anwserList?.get(indexQues)!!.setImageBitmap(bm)
                        valuesList!![indexQues].answer = ""
                        valuesList!![indexQues].answerImg = Utils.Bitmap2StrByBase64(bm)
                    }
                }).launch()
    }

    /**
     * Creates the folder under external storage if missing; the result of mkdirs is not checked.
     */
    fun getPath(): String {
        val path = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
        File(path).mkdirs()
        return path
    }

    /**
     * Back is handled here without calling super: schedule sets ask through the exit dialog, push
     * sets only show a toast.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isPush) {
                showExitDiolog()
            } else {
                showToast("请先提交作答!")
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Pager adapter over a live list of prebuilt page views.
     */
    inner class ViewPageAdapter : PagerAdapter {

        private var list_view: List<View>? = null
        constructor(list_view: List<View>) : super() {
            this.list_view = list_view
        }

        override fun getCount(): Int {
            return list_view!!.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // With getCount equal to the list size the modulo returns the position itself; the tag
            // records the position for getItemPosition.
            val view = list_view!!.get(position % list_view!!.size)
            view.tag = position
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        /**
         * Only the page tagged indexQues reports POSITION_NONE, so notifyDataSetChanged removes
         * and re-adds just the current page from viewsList.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if ((`object` as View).tag == indexQues)
                PagerAdapter.POSITION_NONE
            else
                PagerAdapter.POSITION_UNCHANGED
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Callbacks from OptionGridViewAdapter: choice pages act on the no-argument form and blank
     * pages on the map form, each leaving the other empty.
     */
    interface QuestionSelectListener{
        fun questionSelect()
        fun questionSelect(mapValue: MutableMap<Int, String>?)
    }

    /**
     * Earlier answers from getAnswerList_2; when non-empty the countdown stays off and whole-set
     * pages only offer view-analysis.
     */
    var overAnswerList: List<AnswerList>? = null

    /**
     * Views of subjective pages keyed by question index; onActivityResult and getFile update the
     * entries for indexQues.
     */
    var takePicList: MutableMap<Int,ImageView>? = mutableMapOf()
    var lin_answersList: MutableMap<Int,LinearLayout>? = mutableMapOf()
    var my_anwserList: MutableMap<Int,ImageView>? = mutableMapOf()
    /**
     * Picked photo per question index, shown when the answer image of an unanswered question is
     * tapped.
     */
    var bitmaps: MutableMap<Int,Bitmap>? = mutableMapOf()
    /**
     * Subjective page: an unanswered question shows the take-photo icon. An answered one with
     * checkedUrl shows the checked image and a right or wrong mark; otherwise it shows its own
     * answer image, or a play icon when weikeUrl is set.
     */
    fun initSubjective(testList: TestList): View {
        val viewQuestion = LayoutInflater.from(context).inflate(R.layout.question_include_subjective, findViewById<ConstraintLayout>(R.id.iv_bg), false)
        var tv_question_title = viewQuestion.findViewById<TextView>(R.id.tv_question_title)
        var take_pic = viewQuestion.findViewById<ImageView>(R.id.iv_take_pic)
        var lin_my_answer = viewQuestion.findViewById<LinearLayout>(R.id.lin_my_answer)
        var my_anwser = viewQuestion.findViewById<ImageView>(R.id.iv_my_anwser)
        var iv_play = viewQuestion.findViewById<ImageView>(R.id.iv_my_anwser_play)
        var lin_teacher = viewQuestion.findViewById<LinearLayout>(R.id.lin_teacher)
        var teacher_answer = viewQuestion.findViewById<ImageView>(R.id.iv_teacher_anwser)
        var iv_answer_result = viewQuestion.findViewById<ImageView>(R.id.iv_answer_result)
        var str = "" + (if (testList.tiIndex > 0) (testList.tiIndex).toString() + "." else "") + "(" + testList.tType + ")" + testList.title
        Utils.getHtmlPicText(context,str,tv_question_title)
        iv_answer_result.visibility = View.GONE
        if (testList.isOverAnswer) {//已经提交了答案,就要显示图片
            take_pic.visibility = View.GONE
            if (!TextUtils.isEmpty(testList.checkedUrl)){//已经检查了，需要显示结果
                iv_answer_result.visibility = View.VISIBLE
                if (testList.iscorrection){
                    iv_answer_result.setImageResource(R.mipmap.iv_answer_right_icon)
                }else{
                    iv_answer_result.setImageResource(R.mipmap.iv_answer_wrong_icon)
                }
                lin_teacher.visibility = View.VISIBLE
                lin_my_answer.visibility = View.GONE
                GlideUtil.loaderImage(context,testList.checkedUrl,teacher_answer)
            }else{
                iv_answer_result.visibility = View.GONE
                lin_teacher.visibility = View.GONE
                if (!TextUtils.isEmpty(testList.answerUrl)){
                    lin_my_answer.visibility = View.VISIBLE
                    Log.i("ppp","testList!!.weikeUrl："+testList.weikeUrl)
                    if (testList.weikeUrl == ""){
                        iv_play.visibility = View.GONE
                        GlideUtil.loaderImage(context,testList.answerUrl,my_anwser)
                    }else{
                        iv_play.visibility = View.VISIBLE
                    }
                }else{
                    lin_my_answer.visibility = View.GONE
                }
            }
        } else {
            take_pic.visibility = View.VISIBLE
            lin_my_answer.visibility = View.GONE
            lin_teacher.visibility = View.GONE
        }
        // Keys are the question's index in questionList, the same index indexQues takes.
        val a = questionList!!.indexOf(testList)
        takePicList!!.put(a,take_pic)
        lin_answersList!!.put(a,lin_my_answer)
        my_anwserList!!.put(a,my_anwser)
        take_pic.setOnClickListener({
            selectImgPic()
        })
        my_anwser.setTag(testList)
        // Tap: without weikeUrl an answered question opens answerUrl and an unanswered one the
        // picked bitmap, if there is one; with weikeUrl it opens the video.
        my_anwser.setOnClickListener({
            val t = my_anwser.getTag() as TestList
            if (t.weikeUrl == ""){
                if (testList.isOverAnswer){
                    DialogOpenHandler.openPhotoViewDialog(context,(my_anwser.getTag() as TestList).answerUrl)
                }else{
                    val bt = bitmaps!!.get(indexQues)
                    if (bt!=null)
                        DialogOpenHandler.openPhotoViewDialog(context,bt)
                }
            }else{
                OpenHandler.startZhiBoVideo(context,(my_anwser.getTag() as TestList).weikeUrl)
            }
        })
        teacher_answer.setTag(testList)
        // Opens checkedUrl read from the answer image's tag, which holds the same TestList.
        teacher_answer.setOnClickListener({
            DialogOpenHandler.openPhotoViewDialog(context,(my_anwser.getTag() as TestList).checkedUrl)
        })
        // A long press on an unanswered question picks a new photo; the press is always consumed.
        my_anwser.setOnLongClickListener({
            if (!testList.isOverAnswer){
                selectImgPic()
            }
            true
        })

        // An empty adapter keeps viewsAdapter aligned with the pages.
        val a1 = OptionGridViewAdapter(context, ArrayList())
        viewsAdapter!!.add(a1)
        return viewQuestion
    }

}
