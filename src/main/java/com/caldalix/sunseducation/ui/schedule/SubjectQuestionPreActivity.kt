/*
 * Runs a timed pre-class quiz: it fetches the question list for the passed tid, turns each
 * question into a ViewPager page with a two-column grid of options, and gathers the answers into
 * QuestionEndActivity's extras. The lists questions, viewsList and viewsAdapter are filled
 * together in initQuestions, so one index names one question across all three. The countdown
 * writes remainingTime each tick, and the commit handler reads it to work out the time used. init
 * reads the extras and starts the timer before the asynchronous fetch, so the clock already runs
 * while the loading layout is still shown.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.Options
import com.caldalix.sunseducation.bean.SubjectValue
import com.caldalix.sunseducation.bean.TestList
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.http.TestListResponse
import com.caldalix.sunseducation.http.getEncodeId
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.CountDownTimer
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.Utils

import kotlinx.android.synthetic.main.activity_subject_question.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubjectQuestionPreActivity : BaseActivity() {

    /**
     * Assigned in daoJiShi during init and cancelled in onDestroy.
     */
    lateinit var timer : CountDownTimer
    /**
     * Holds one adapter per question in question order, and each adapter's selectItem is that
     * question's chosen option.
     */
    lateinit var viewsAdapter: ArrayList<OptionGridViewAdapter>
    var viewsList = ArrayList<View>()
    lateinit var viewAdapter: ViewPageAdapter
    /**
     * Page index changed only by the previous and next buttons.
     */
    var indexQues = 0

    /**
     * Registers with the event bus before anything else, reads the extras, starts the timer, and
     * only then requests the questions.
     */
    override fun init() {
        iv_wide_back.setOnClickListener {
            finish()
        }
        EventBusUtil.register(this)

        type = intent.getIntExtra("type", 1)
        scheduleType = intent.getStringExtra("scheduleType")
        tid = intent.getStringExtra("tid")

        setFunctionbgByType()

        daoJiShi()
        //上一页
        iv_pre.setOnClickListener {
            // Moving back from page 0 would give -1, so the index is reset to 0 and a toast is
            // shown instead of paging.
            indexQues--
            if (indexQues < 0) {
                indexQues = 0
                showToast("已经是第一道题了")
                return@setOnClickListener
            }
            view_pager.setCurrentItem(indexQues)
        }
        //下一页
        iv_next.setOnClickListener {
            // viewsList stays empty until the question list has loaded; with 5 questions the
            // index clamps at 4.
            indexQues++
            if (indexQues > viewsList.size - 1) {
                indexQues--
                showToast("已经是最后一题了")
                return@setOnClickListener
            }
            view_pager.setCurrentItem(indexQues)
        }

        //提交
        tv_commit.setOnClickListener {
            // Before the list has loaded, questions is the empty initial list, so the loop adds
            // nothing and an empty answer array is sent.
            val intent = Intent(context, QuestionEndActivity().javaClass)
            val values = ArrayList<SubjectValue>()
            for ((i, test) in questions.withIndex()) {
                val value = SubjectValue()
                value.tid = test.tid
                value.curentTestNum = test.tiIndex
                val select = viewsAdapter[i].selectItem
                // A negative selectItem leaves answer unset; otherwise only the first character of
                // the chosen option's text is kept, after HTML conversion and Utils.getFilterText.
                if (select >= 0) value.answer = Utils.getFilterText(Html.fromHtml(test.options!![select].toString()).toString()).substring(0, 1)
                values.add(value)
            }
            intent.putExtra("answerArray", Gson().toJson(values))
            // The correct answers, types and ids are sent as parallel lists in the same order as
            // answerArray.
            intent.putStringArrayListExtra("answerList", ArrayList(questions.map { it.answer }))
            intent.putStringArrayListExtra("questionTypeList", ArrayList(questions.map { it.tType }))
            intent.putStringArrayListExtra("questionIdList", ArrayList(questions.map { it.tid }))
            intent.putExtra("type", type)
            intent.putExtra("tid", tid)
            intent.putExtra("scheduleType", scheduleType)
            // Time used is the full 600000 ms minus what was left, so 420000 ms remaining gives
            // 180000 ms, or three minutes. remainingTime stays 0 until the first tick.
            intent.putExtra("answerUserTime", Utils.formatTime(10 * 60 * 1000 - remainingTime))
            context.startActivity(intent)
        }

        getCourseTestList()
    }

    //题目列表
    fun getCourseTestList() {
        // Overwrites the scheduleType read from the intent, and this request value is the one
        // forwarded on commit.
        scheduleType = "testBefore"
        val service = CourseService.getInstance()
        service.getCourseTestList(getEncodeId(tid), scheduleType).enqueue(object : Callback<TestListResponse> {
            override fun onFailure(call: Call<TestListResponse>?, t: Throwable?) {
                loading_layout.visibility = View.GONE
            }

            override fun onResponse(call: Call<TestListResponse>?, response: Response<TestListResponse>?) {
                loading_layout.visibility = View.GONE
                val body = response?.body()
                // On a failure or an unsuccessful body, no pages are built and only the loading
                // layout is hidden.
                if (body != null && body.success) {
                    initQuestions(body.data!!)
                }
            }
        })
    }

    fun setFunctionbgByType(){
        var bg = 0
        // A type outside 1 to 4 leaves bg at 0, and setBackgroundResource(0) clears the
        // background.
        when(type){
            1-> bg = R.mipmap.iv_mathematics_question_bg
            2-> bg = R.mipmap.iv_physics_question_bg
            3-> bg = R.mipmap.iv_chemistry_question_bg
            4-> bg = R.mipmap.iv_english_question_bg
        }
        iv_bg.setBackgroundResource(bg)
    }

    /**
     * Filled from getIntExtra with a default of 1, so in practice it is never null.
     */
    var type : Int? = 1  //课程类型 1 数学 2 物理 3 化学  4 英语
    var scheduleType = ""
    var tid = ""
    var questions: List<TestList> = ArrayList()
    var remainingTime = 0L

    override fun getViewLayoutId(): Int {
        return R.layout.activity_subject_question
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        EventBusUtil.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {

        }
    }

    //倒计时
    fun daoJiShi() {
        // Ten minutes (600000 ms) counted down in steps of 1000 ms, each step updating
        // remainingTime and the clock text.
        timer = object : CountDownTimer(10 * 60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingTime = millisUntilFinished
                iv_question_time.text = Utils.formatTime(millisUntilFinished)
            }

            override fun onFinish() {
                iv_question_time.text = "00:00"
                showToast("答题时间到")
                timer.cancel()

            }
        }
        timer.start()
    }

    //-----------------------------------初始化单选题---------------------------------------
    fun initSingleElection() {
    }

    //-----------------------------------初始化单选题 带图---------------------------------------
    fun initSinglePicElection() {
    }

    //-----------------------------------初始化问题---------------------------------------
    fun initQuestions(questionList: List<TestList>?) {
        // A null list throws here, before any page state is replaced.
        questions = questionList!!
        viewsList = ArrayList<View>()
        viewsAdapter = ArrayList<OptionGridViewAdapter>()
        for (index in 0 until questionList!!.size) {
            val test = questionList[index]
            // iv_bg only supplies layout params, and attachToRoot is false because the pager adds
            // the view itself in instantiateItem.
            val view = LayoutInflater.from(context).inflate(R.layout.question_include_gridview, iv_bg, false)

            val tv_question_title = view.findViewById<TextView>(R.id.tv_question_title)
            // The page title is the question type in parentheses followed by the title converted
            // from HTML.
            tv_question_title.text = "(${test.tType})"+ Html.fromHtml(test.title)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycleview_question)
            recyclerView.layoutManager = GridLayoutManager(context, 2)
            val singleElectionAdapter = OptionGridViewAdapter(context, ArrayList())
            recyclerView.adapter = singleElectionAdapter
            val mDataList = ArrayList<MultiItemEntity>()
            // Each option is wrapped as a type-0 item holding its string form, and that same
            // string is parsed again at commit.
            for (i in 0 until test.options!!.size) {
                val option = Options()
                option.title = test.options!![i].toString()
                val option_item = BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, option)
                mDataList.add(option_item)
            }
            singleElectionAdapter.setNewData(mDataList)
            // Only the tapped position is stored, and the commit handler later uses it to index
            // test.options.
            singleElectionAdapter.setOnItemClickListener { adapter, view, position ->
                singleElectionAdapter.selectItem = position
            }

            viewsAdapter.add(singleElectionAdapter)
            viewsList.add(view)
        }

        viewAdapter = ViewPageAdapter(viewsList)
        view_pager.adapter = viewAdapter
    }

    /**
     * Serves the prebuilt question views as pages and uses each view as its own key, so
     * isViewFromObject matches by identity. instantiateItem adds the view at the wrapped position
     * and destroyItem removes it. Positions stay below getCount, so the modulo leaves them
     * unchanged; for example, page 2 of 5 is view 2.
     */
    inner class ViewPageAdapter(list_view: List<View>) : PagerAdapter() {
        private val list_view: List<View>

        init {
            this.list_view = list_view
        }

        override fun getCount(): Int {
            return list_view.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(list_view[position % list_view.size])//添加view到viewpage中
            return list_view[position % list_view.size]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(list_view[position % list_view.size])
        }
    }
}
