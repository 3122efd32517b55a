/*
 * Shows the worked analysis of one question. init reads the intent extras, sets a subject
 * background and fetches a question list. In the push case the list comes by encoded question ids;
 * otherwise it comes by course id and schedule type. Either callback stores questionList and
 * renders only the entry at position into lin_question. Rendering depends on tType: "单选" and "多选"
 * become one row per option, while other types parse each option as JSON child blocks. The
 * analysis button opens the analysis screen for that same entry with selectAnswer, then closes
 * this screen.
 */
package com.caldalix.sunseducation.ui.schedule

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.Options
import com.caldalix.sunseducation.bean.SubjectValue
import com.caldalix.sunseducation.bean.TestList
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.http.TestListResponse
import com.caldalix.sunseducation.http.getEncodeId
import com.caldalix.sunseducation.http.getTidsBase64
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.Utils
import kotlinx.android.synthetic.main.activity_subject_question_analy.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubjectQuestionAnalyActivity : BaseActivity(){
    /**
     * Picks the background in setFunctionbgByType; the intent default is 1.
     */
    var type : Int?= 1
    var tid :String = ""
    var cid :String = ""
    var courseId :String = ""
    var scheduleType :String = ""
    /**
     * Null until a fetch succeeds; the click handler checks for this before indexing.
     */
    var questionList:List<TestList>?=null
    var valuesList:ArrayList<SubjectValue>?=null
    var answerList: ArrayList<String>? = null

    var isPush = false   //是不是推送进来的 推送进来的走另外一个接口
    val REQUEST_CODE = 1
    /**
     * Index of the single entry in questionList that is rendered and passed on to the analysis
     * screen.
     */
    var position = 0   //推送进来的 显示哪个问题
    internal var mapValue: MutableMap<Int, String>? = LinkedHashMap()
    /**
     * Matched by substring containment, so a value like "AC" marks every option whose filtered
     * first text is "A" or "C".
     */
    var selectAnswer:String = ""

    /**
     * Read from the intent only when isPush is true; it is the input to getCourseTestListByIds.
     */
    var tiIds :String = ""

    override fun getViewLayoutId(): Int {
        return R.layout.activity_subject_question_analy
    }


    override fun init() {
        iv_wide_back.setOnClickListener {
            finish()
        }
        // Extras are read before setFunctionbgByType and the fetch, because both use type,
        // position, tiIds and courseId.
        type = intent.getIntExtra("type",1)
        scheduleType = intent.getStringExtra("scheduleType")
        courseId = intent.getStringExtra("tid")
        selectAnswer = intent.getStringExtra("selectAnswer")
        System.out.println("selectAnswer=="+selectAnswer)
        position = intent.getIntExtra("position",0)
        isPush = intent.getBooleanExtra("isPush",false)
        if (isPush){
            tiIds = intent.getStringExtra("tiIds")
        }

        valuesList = ArrayList()
        answerList = ArrayList()
        setFunctionbgByType()
        tv_look_analysis.setOnClickListener {
            // A click before the list loads, or with position past its end, does nothing.
            if (questionList?.getOrNull(position) == null) return@setOnClickListener
            val questionTid = questionList!![position].tid
            val answer = selectAnswer
            // Example: a tiIndex of 3 gives "3"; a tiIndex of 0 or less gives an empty index.
            var indexStr =  if (questionList!![position].tiIndex>0){
                questionList!![position].tiIndex.toString()
            }else{
                ""
            }
            //跳转题目的解析 把题目的id传过去
            OpenHandler.openErrorAnalisis(context,questionTid,"","",
                "",answer,indexStr)
            // Finishes after opening the analysis, so going back skips this screen.
            this@SubjectQuestionAnalyActivity.finish()
        }
        if (isPush){
            getCourseTestListByIds()
        }else{
            getCourseTestList()
        }
    }

    //通过id获取问题
    fun getCourseTestListByIds(){
        // With no ids, no request is sent and the loading layout stays visible.
        if (TextUtils.isEmpty(tiIds)){
            return
        }
        // The ids are passed through getTidsBase64 before the request.
        val courseGetTiByIds = CourseService.getInstance().getCourseGetTiByIds(getTidsBase64(tiIds))
        courseGetTiByIds.enqueue(object :Callback<TestListResponse>{
            override fun onFailure(call: Call<TestListResponse>?, t: Throwable?) {
                // On failure the loading layout is hidden and the error printed; no question view
                // is added.
                loading_layout.visibility=View.GONE
                System.out.println("t==="+t)
            }

            override fun onResponse(call: Call<TestListResponse>?, response: Response<TestListResponse>?) {
                loading_layout.visibility=View.GONE
                val body = response?.body()

                // Only a body whose success flag is set renders; any other response just hides the
                // loading layout.
                if (body!=null&&body.success){
                    questionList = body.data!!
                    if (questionList!=null&&questionList!!.size>0){
                        // Each successful response adds exactly one view, for
                        // questionList[position], to lin_question.
                        if (questionList!!.get(position)!=null){
                            initQuestions(questionList!!.get(position))
                        }
                    }
                }

            }
        })

    }

    fun getCourseTestList(){
        // courseId holds the "tid" extra and goes through getEncodeId; scheduleType is sent as
        // given.
        val courseTestListCall = CourseService.getInstance()
            .getCourseTestList(getEncodeId(courseId),scheduleType)
        courseTestListCall.enqueue(object :Callback<TestListResponse>{
            override fun onFailure(call: Call<TestListResponse>?, t: Throwable?) {
                loading_layout.visibility=View.GONE
                System.out.println("t==="+t)
            }

            override fun onResponse(call: Call<TestListResponse>?, response: Response<TestListResponse>?) {
                loading_layout.visibility=View.GONE
                val body = response?.body()

                if (body!=null&&body.success){
                    questionList = body.data!!
                    if (questionList!=null&&questionList!!.size>0){
                        if (questionList!!.get(position)!=null){
                            initQuestions(questionList!!.get(position))

                        }
                    }
                }
            }

        })
    }

    fun setFunctionbgByType() {
        var backRes = 0
        // A type outside 1..4 leaves backRes at 0, and setBackgroundResource(0) removes the
        // background.
        when (type) {
            1 -> backRes = R.mipmap.iv_mathematics_question_bg
            2 -> backRes = R.mipmap.iv_physics_question_bg
            3 -> backRes = R.mipmap.iv_chemistry_question_bg
            4 -> backRes = R.mipmap.iv_english_question_bg
        }
        iv_bg.setBackgroundResource(backRes)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    fun initQuestions(testList : TestList){
        var views :View
        // Both choice types share one builder; tType is passed on so it can pick the item type.
        when(testList.tType){
            "单选" ->{
                views = initSingleElection(testList,testList.tType!!)
            }
            "多选" ->{
                views = initSingleElection(testList,testList.tType!!)
            }else ->{
            views = initBlankFiliing(testList,testList.tType!!)
            }

        }
        lin_question.addView(views)
    }

    @SuppressLint("SetTextI18n")
    fun initSingleElection(testList : TestList,tType:String): View {
        // iv_bg is given only for layout params (attachToRoot false); initQuestions adds the view
        // to lin_question.
        var contentView = LayoutInflater.from(context).inflate(R.layout.question_include_gridview,iv_bg,false)
        var tvTitle :TextView = contentView.findViewById(R.id.tv_question_title)
        var questionAnswer :TextView = contentView.findViewById(R.id.tv_correct)
        // Example: tiIndex 2, tType "单选" and title "X" give "2.(单选)X", which Utils.getHtmlPicText
        // renders into the title view.
        val title =  "${if (testList.tiIndex>0){testList.tiIndex.toString()+"."}else{""}}" +
                "(${testList.tType})${testList.title}"
        Utils.getHtmlPicText(context,title,tvTitle)
        questionAnswer.text = "正确答案："+testList.answer
        var recyclerView = contentView.findViewById<RecyclerView>(R.id.recycleview_question)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = OptionGridViewAnalyAdapter(context, ArrayList())
        recyclerView.setAdapter(adapter)

        var choiceList = ArrayList<MultiItemEntity>()
        // One entity per option, in the server's order.
        for ( i in 0..testList.options!!.size -1){
            var option = Options()
            option.answer = testList.answer!!
            option.title = testList.options!!.get(i).toString()
            var filterFirstText = Utils.getFilterFirstText(option.title)
            // An option counts as correct when the answer string contains its filtered first text.
            option.isCorrect = testList.answer!!.contains(filterFirstText)
            // select is set only on a match; otherwise it keeps the Options default.
            if (selectAnswer.contains(filterFirstText)){
                option.select = selectAnswer.contains(filterFirstText)
            }
            // "多选" items use COMMON_TYPE_ITEM_4 and all others use COMMON_TYPE_ITEM_0, which lets
            // the adapter choose a row layout by type.
            if (tType=="多选"){
                choiceList.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_4,option)
                )
            }else{
                choiceList.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0,option)
                )
            }

        }
        // Replaces the empty list the adapter was created with.
        adapter.setNewData(choiceList)

        return contentView!!
    }

    /**
     * Only "完型填空" and "阅读理解" yield items. For any other tType the list stays empty, and only the
     * title and the answer line show.
     */
    @SuppressLint("SetTextI18n")
    //完型填空、阅读理解
    fun initBlankFiliing(testList : TestList,tType:String): View {
        var v = LayoutInflater.from(context).inflate(R.layout.question_include_gridview,iv_bg,false)
        var tvTitle :TextView = v.findViewById(R.id.tv_question_title)
        var questionAnswer :TextView = v.findViewById(R.id.tv_correct)
        questionAnswer.text = "正确答案："+testList.answer
        val title =  "${if (testList.tiIndex>0){testList.tiIndex.toString()+"."}else{""}}" +
                "(${testList.tType})${testList.title}"
        Utils.getHtmlPicText(context,title,tvTitle)
        var recyclerView = v.findViewById<RecyclerView>(R.id.recycleview_question)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = OptionGridViewAnalyAdapter(context, ArrayList())
        recyclerView.setAdapter(adapter)
        var blankList = ArrayList<MultiItemEntity>()
        when(tType){
            "完型填空" ->{
                mapValue!!.clear()
                // The question title is hidden for this type, while the correct-answer line stays
                // visible.
                tvTitle.visibility = View.GONE
                for (i in 0..testList.options!!.size-1){
                    val responseBO = testList.options!![i]
                    // Each option string must be a JSON object with a "childTitle" string and a
                    // "childOptions" array, or org.json throws JSONException.
                    val jsonObject = JSONObject(responseBO)
                    var header = jsonObject.getString("childTitle")
                    var childOptions = jsonObject.getJSONArray("childOptions").toString()
                    // The childOptions array goes on as JSON text, together with the whole answer
                    // and selectAnswer, as a COMMON_TYPE_ITEM_3 entity.
                    blankList.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_3,
                        header,childOptions,testList.answer!!,selectAnswer)
                    )
                }
            }
            "阅读理解" ->{
                mapValue!!.clear()
                tvTitle.visibility = View.GONE
                // Same parsing and item type as the "完型填空" branch.
                for (k in 0..testList.options!!.size-1){
                    val responseBO = testList.options!![k]
                    val jsonObject = JSONObject(responseBO)
                    var header = jsonObject.getString("childTitle")
                    var childOptions = jsonObject.getJSONArray("childOptions").toString()
                    blankList.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_3,
                        header,childOptions,testList.answer!!,selectAnswer)
                    )
                }
            }
        }
        // Like the choice builder, the returned view is not yet attached; initQuestions adds it.
        adapter.setNewData(blankList)
        return v
    }
}
