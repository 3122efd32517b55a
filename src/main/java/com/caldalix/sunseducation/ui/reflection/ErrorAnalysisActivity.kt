/*
 * Shows the analysis screen for one question. initContent copies the launch extras into fields,
 * and init wires the click and touch listeners. A subjective question with no wrongCode is then
 * drawn straight from the extras; every other case calls getReflProblemDetail. That request's
 * callback stores problemDetail and fills the label, title, answer, error and video sections. It
 * then builds a body view for the question type and adds it to layout_zidingyi. The init* builders
 * read problemDetail with !!, so they run only from that callback. onNewIntent re-reads the extras
 * and fetches again.
 */
package com.caldalix.sunseducation.ui.reflection

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.haozhang.lib.SlantedTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.Options
import com.caldalix.sunseducation.bean.ProblemDetail
import com.caldalix.sunseducation.http.ProblemDetailResponse
import com.caldalix.sunseducation.http.ReflectionService
import com.caldalix.sunseducation.ui.handler.DialogOpenHandler
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.ui.schedule.OptionGridViewAnalyAdapter
import com.caldalix.sunseducation.utils.GlideUtil
import com.caldalix.sunseducation.utils.Utils

import java.util.ArrayList

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class ErrorAnalysisActivity: BaseActivity(){

    /**
     * Only 1 and 3 make initContent read cid and courseId, and make the callback offer the
     * correction button or the already-corrected dialog.
     */
    var type: Int = 0
    var problemId: String = ""
    /**
     * An empty value selects the offline path: answerUrl and checkedUrl come from extras, and the
     * video thumbnail plays checkedUrl. A non-empty value is sent with the detail request, and the
     * thumbnail opens the video detail page.
     */
    var wrongCode: String = ""
    var answer: String = ""
    var tiIndex: String = ""
    var isComplete: Int = 0
    var selectAnswer: String = ""
    /**
     * When true, the iscorrection extra decides the right/wrong icon in initSubjective, instead of
     * problemDetail.iscorrection.
     */
    var isLookAna: Boolean = false
    var corrResult = -1
    var iscorrection : Boolean = false
    /**
     * Filled from extras only when wrongCode is empty. initSubjective then copies both into
     * problemDetail, replacing the server's values.
     */
    var answerUrl: String = ""
    var checkedUrl: String = ""
    var msg1 = ""

    var cid: String = ""
    var courseId: String = ""

    /**
     * Created only in the response callback, when the question is already corrected. dailogceping
     * below dismisses it.
     */
    var myDialog1: MyDialog1? = null
    private val dailogceping = View.OnClickListener { v ->
        when(v.id){
            R.id.queding ->{
                // The listener is handed only to the dialog built just before, so myDialog1 is set
                // whenever this runs.
                myDialog1!!.dissmis()
            }
        }
    }

    /**
     * Stays null until a successful response carries data, so every builder that dereferences it
     * runs after that point.
     */
    var problemDetail: ProblemDetail? = null

    override fun getViewLayoutId(): Int {
        return R.layout.activity_question_analysis
    }

    /**
     * Re-reads the extras of the new intent, then always fetches, even for a subjective question
     * that init would draw from extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initContent(intent!!)
        getReflProblemDetail()
    }

    /**
     * initContent must run first, because the routing below reads wrongCode and checkedUrl.
     */
    override fun init() {
        initContent(intent)

        findViewById<TextView>(R.id.tv_centertitle).text = "题目解析"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        //播放解析视频
        findViewById<RoundedImageView>(R.id.iv_video_thumb).setOnClickListener {
            Log.i("ppp", "wrongCode:" + wrongCode)

                // With no wrongCode there is no server detail to use, so checkedUrl is played
                // directly; an empty checkedUrl makes the tap do nothing. Otherwise
                // problemDetail.videoparsing is opened, so this branch needs the response to have
                // arrived.
                if (wrongCode.equals("")) {
                    Log.i("ppp", "checkedUrl:" + checkedUrl)
                    if (!checkedUrl.equals("")) {
                        OpenHandler.startZhiBoVideo(context, checkedUrl!!)
                    }
                } else {
                    //跳转视频详情
                    OpenHandler.startLandVideoDetailActivity(context, problemDetail!!.videoparsing!!)
                }

        }

        //订正
        findViewById<TextView>(R.id.tv_error_commit).setOnClickListener {
            // Opens ErrorQuestionActivity to redo the question, passing on the same cid, courseId,
            // tiIndex, problemId and wrongCode.
            val intent = Intent()
            intent.setClass(context, ErrorQuestionActivity()::class.java)
            intent.putExtra("cid", cid)
            intent.putExtra("type", type)
            // The second putExtra replaces the first, so the target always receives type 3.
            intent.putExtra("type", 3)
            intent.putExtra("courseId", courseId)
            intent.putExtra("problemTime", "")
            intent.putExtra("tiIndex", tiIndex)
            intent.putExtra("problemId", problemId)
            intent.putExtra("wrongCode", wrongCode)
            context.startActivity(intent)
            // Finishing keeps this screen from staying under the correction screen.
            finish()
        }

        //竖解决scrollview嵌套问题
        findViewById<ScrollView>(R.id.parentScroll).setOnTouchListener(object : View.OnTouchListener {
            // A touch on the outer ScrollView lets the parent intercept again. Returning false
            // leaves normal scrolling to the view itself.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val childScroll = findViewById<ScrollView>(R.id.childScroll)
                childScroll.parent.requestDisallowInterceptTouchEvent(false)
                return false
            }

        })
        findViewById<ScrollView>(R.id.childScroll).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A touch inside the inner ScrollView stops its parent from intercepting, so the
                // inner content scrolls instead of the page.
                v!!.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }

        })
        // Only "from" = "Question" with a subjective tType and an empty wrongCode is drawn from
        // extras without any request. Every other intent loads the detail from the server.
        if (intent.getStringExtra("from") != null){

            if (intent.getStringExtra("from").equals("Question")){

                if (intent.getStringExtra("tType")!= null) {

                    if (intent.getStringExtra("tType").equals("主观题")) {

                        //设置标签
                        findViewById<SlantedTextView>(R.id.iv_topic_type).setText("主观题")

                        // No request is made on this path, so the loading overlay is hidden right
                        // away and the view is drawn only from extras.
                        if (wrongCode.equals("")){
                            findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                            //除了选择题以外，隐藏选项
                            findViewById<LinearLayout>(R.id.lin_optipons).visibility = View.GONE

                            //设置标题
                            if (intent.getStringExtra("timuTitle") != null){
                                findViewById<TextView>(R.id.tv_topic_title).setMovementMethod(LinkMovementMethod.getInstance())
                                // The title comes from the timuTitle extra, rendered through
                                // Utils.getHtmlPicText so it can carry images and tappable links.
                                Utils.getHtmlPicText(context, intent.getStringExtra("timuTitle"), findViewById(R.id.tv_topic_title))
                            }



                            // Without a graded image there is nothing to play, so the video
                            // section and the whole bottom area are hidden.
                            if (checkedUrl.equals("")){
                                findViewById<LinearLayout>(R.id.lin_error_video).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.GONE
                            }else{
                                findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.lin_error_video).visibility = View.VISIBLE
                            }
                        }else getReflProblemDetail()

                    }else{
                        //显示选项
                        findViewById<LinearLayout>(R.id.lin_optipons).visibility = View.VISIBLE
                        getReflProblemDetail()
                    }
                }else getReflProblemDetail()
            }else{
                findViewById<LinearLayout>(R.id.lin_optipons).visibility = View.VISIBLE
                getReflProblemDetail()
            }
        }else{
            findViewById<LinearLayout>(R.id.lin_optipons).visibility = View.VISIBLE
            getReflProblemDetail()
        }


    }

    fun initContent(intent: Intent) {
        // problemId, tiIndex and selectAnswer are non-null Strings, so each of these extras must
        // be present; a missing one throws here.
        problemId = intent.getStringExtra("problemId")
        // A missing extra becomes "", which sends the screen down the offline subjective path.
        wrongCode = intent.getStringExtra("wrongCode") ?: ""
        corrResult = intent.getIntExtra("corrResult", -1)
        isComplete = intent.getIntExtra("isComplete", 0)
        tiIndex = intent.getStringExtra("tiIndex")
        isLookAna = intent.getBooleanExtra("isLookAna", false)

        if (isLookAna){
            // Defaults to the field's current value, so on a later intent without this extra the
            // earlier flag is kept.
            iscorrection = intent.getBooleanExtra("iscorrection",iscorrection)
        }

        selectAnswer = intent.getStringExtra("selectAnswer")

        // With a wrongCode these URLs are not read, and the fields keep whatever they held before.
        if (TextUtils.isEmpty(wrongCode)) {
            answerUrl = intent.getStringExtra("answerUrl") ?: ""
            checkedUrl = intent.getStringExtra("checkedUrl") ?: ""
        }

        type = intent.getIntExtra("type", 0)
        isComplete = intent.getIntExtra("isComplete", 0)

        // For other types cid and courseId are not touched. For types 1 and 3 both extras must be
        // present, since the fields are non-null Strings.
        if (type == 1 || type == 3) {
            cid = intent.getStringExtra("cid")
            courseId = intent.getStringExtra("courseId")
        }
    }

    fun getReflProblemDetail() {

        // The call is enqueued asynchronously. Retrofit on Android delivers both callbacks on the
        // main thread, so they can touch views directly.
        ReflectionService.getInstance().getReflProblemDetail(problemId, wrongCode).enqueue(object : retrofit2.Callback<ProblemDetailResponse> {

            // A failed request only removes the loading overlay; the screen keeps whatever it
            // showed before.
            override fun onFailure(call: Call<ProblemDetailResponse>?, t: Throwable?) {
                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
            }

            override fun onResponse(call: Call<ProblemDetailResponse>?, response: Response<ProblemDetailResponse>?) {

                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE

                //防止重复加载动态数据
                findViewById<LinearLayout>(R.id.layout_zidingyi).removeAllViews()

                val problemDetailResponse = response?.body()
                // A null body or success == false leaves the screen unchanged, apart from the
                // hidden overlay and the cleared layout_zidingyi.
                if (problemDetailResponse != null && problemDetailResponse.success) {
                    problemDetail = problemDetailResponse.data

                    if (problemDetail == null) return

                    // An empty item shows tType as the label. Otherwise the label comes from
                    // Utils.getReflectionType(item), in white text.
                    if (TextUtils.isEmpty(problemDetail!!.item)){
                        findViewById<SlantedTextView>(R.id.iv_topic_type).setText(problemDetail!!.tType)
                    }else{
                        findViewById<SlantedTextView>(R.id.iv_topic_type).setText(Utils.getReflectionType(problemDetail!!.item)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                    }


                    findViewById<TextView>(R.id.tv_topic_title).movementMethod = LinkMovementMethod.getInstance()

                    if (!TextUtils.isEmpty(problemDetail!!.title)){
                        // A tiIndex from the extras wins; the server's index is used only when
                        // none was passed.
                        if (TextUtils.isEmpty(tiIndex)){
                            tiIndex = problemDetail!!.tiIndex
                        }
                        // For example, tiIndex "3", tType "单选" and title "x" give "3.（单选)x". With
                        // an empty tiIndex the "3." prefix is dropped.
                        Utils.getHtmlPicText(context,
                                (if (!TextUtils.isEmpty(tiIndex)) "$tiIndex." else "") + "（" + problemDetail!!.tType + ")" + problemDetail!!.title!!,
                                findViewById<TextView>(R.id.tv_topic_title))
                    }

                    // When the error analysis, video and answer are all empty, the whole bottom
                    // area is hidden. Otherwise each part is shown or hidden on its own.
                    if (TextUtils.isEmpty(problemDetail!!.errorparsing) && TextUtils.isEmpty(problemDetail!!.videoparsing!!) && TextUtils.isEmpty(problemDetail!!.answer)) {
                        findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.VISIBLE

                        //正确答案
                        if (!TextUtils.isEmpty(problemDetail!!.answer)){
                            findViewById<RelativeLayout>(R.id.rel_correct).visibility = View.VISIBLE
                            // Joining the Spanned from Html.fromHtml to a String keeps only its
                            // plain text.
                            findViewById<TextView>(R.id.tv_correct).text = "正确答案：" + Html.fromHtml(problemDetail!!.answer)
                        }else{
                            findViewById<RelativeLayout>(R.id.rel_correct).visibility = View.GONE
                        }

                        //错因解析
                        if (!TextUtils.isEmpty(problemDetail!!.errorparsing)){
                            findViewById<TextView>(R.id.tv_errorparsing).setText(problemDetail!!.errorparsing)
                            findViewById<LinearLayout>(R.id.lin_error_analy).visibility = View.VISIBLE
                        }else{
                            findViewById<LinearLayout>(R.id.lin_error_analy).visibility = View.GONE
                        }

                        //视频解析
                        if (!TextUtils.isEmpty(problemDetail!!.videoparsing)){
                            findViewById<LinearLayout>(R.id.lin_error_video).visibility = View.VISIBLE
                        }else{
                            findViewById<LinearLayout>(R.id.lin_error_video).visibility = View.GONE
                        }
                    }


                    //未订正时显示订正按钮，已订正时弹出提示
                    findViewById<TextView>(R.id.tv_error_commit).visibility = View.GONE
                    // The correction button starts hidden. For types 1 and 3 it appears only while
                    // the question is uncorrected; once corrected, a one-button dialog is shown
                    // instead.
                    if (type == 1 || type == 3){
                        if (!problemDetail!!.iscorrection){
                            findViewById<TextView>(R.id.tv_error_commit).visibility = View.VISIBLE
                        }else{
                            myDialog1 = MyDialog1(context, dailogceping)
                            myDialog1!!.Create("订正成功，获得10积分", "确定")
                        }

                    }

                    var view : View? = null
                    // Cloze ("完型填空") and reading ("阅读理解") both use the sub-question list, and
                    // "主观题" uses the subjective view. Every other tType falls to the option list.
                    when (problemDetail!!.tType){
                        "完型填空" -> {
                            view = initBlankFiliing()
                        }

                        "阅读理解" -> {
                            view = initBlankFiliing()
                        }

                        "主观题" -> {
                            view = initSubjective()
                        }
                        else ->{
                            view = initSingleElection()
                        }
                    }

                    // The corrected badge depends only on the server flag, not on the isLookAna
                    // extra.
                    if (problemDetail!!.iscorrection){
                        findViewById<ImageView>(R.id.iv_corrResult).setImageResource(R.mipmap.iv_error_over_correction)
                        findViewById<ImageView>(R.id.iv_corrResult).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_corrResult).text = "订正成功"
                    }else{
                        findViewById<ImageView>(R.id.iv_corrResult).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_corrResult).text = ""
                    }

                    //动态加载  调用自定义控件
                    findViewById<LinearLayout>(R.id.layout_zidingyi).addView(view)
                }
            }

        })
    }

    /**
     * 单选、多选、判断
     */
    fun initSingleElection(): View {
        //题目 选项 Include
        val rootview = LayoutInflater.from(context).inflate(R.layout.question_include_gridview_left, null, false)
        // Nested scrolling is off, so the list scrolls with the surrounding ScrollView.
        val recyclerView = rootview.findViewById<RecyclerView>(R.id.recycleview_question)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        val optionSubjectAdapter = OptionGridViewAnalyAdapter(context, ArrayList<MultiItemEntity>())
        recyclerView.adapter = optionSubjectAdapter
        val listButton = ArrayList<MultiItemEntity>()
        // Builds one row per option string. Each row carries the full answer, the option title,
        // and correct/selected flags.
        for (i in 0 until problemDetail!!.options!!.size) {
            val options = Options()
            options.answer = problemDetail!!.answer!!

            options.title = problemDetail!!.options!![i].toString()
            // opt is whatever Utils.getFilterFirstText takes from the title. The flags test it as
            // a substring, so with answer "AC", an opt of "A" or "C" is marked correct.
            val opt = Utils.getFilterFirstText(options.title)
            if (problemDetail!!.answer!!.contains(opt)) {
                options.isCorrect = true
            } else {
                options.isCorrect = false
            }

            // When selectAnswer does not contain opt, select keeps the Options default.
            if (selectAnswer.contains(opt)) {
                if (selectAnswer.contains(opt)) {
                    options.select = true
                } else {
                    options.select = false
                }
            }

            // Only "多选" rows use view type ITEM_4; all other option types use ITEM_0.
            if (problemDetail!!.tType.equals("多选")) {
                listButton.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_4, options))
            } else {
                listButton.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, options))
            }
        }
        optionSubjectAdapter.setNewData(listButton)

        return rootview
    }

    fun initBlankFiliing(): View {

        //题目 选项 Include
        val rootview = LayoutInflater.from(context)
                .inflate(R.layout.question_include_gridview, null, false)

        val title = rootview.findViewById<TextView>(R.id.tv_question_title)
        // This header is built, but both tTypes handled below hide it, because each sub-question
        // carries its own title.
        title.text = "(" + problemDetail!!.tType + ")" + Html.fromHtml(problemDetail!!.title)
        val recyclerView = rootview.findViewById<RecyclerView>(R.id.recycleview_question)
        recyclerView.isNestedScrollingEnabled = false
        val manager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager
        val optionSubjectAdapter = OptionGridViewAnalyAdapter(context, ArrayList<MultiItemEntity>())
        recyclerView.adapter = optionSubjectAdapter
        val listButton = ArrayList<MultiItemEntity>()

        // Each options entry must parse as a JSON object with a "childTitle" string and a
        // "childOptions" array. JSONObject, getString and getJSONArray throw JSONException
        // otherwise.
        when (problemDetail!!.tType) {
            "完型填空" -> {
                //转换成JSONObject进行解析数据  完型填空
                title.visibility = View.GONE
                for (i in problemDetail!!.options!!.indices) {
                    val gapFilling = JSONObject(problemDetail!!.options!![i])
                    val  childTitle = gapFilling.getString("childTitle")
                    // The child options are passed on as JSON array text, for the ITEM_3 row to
                    // interpret.
                    var  childOptions = gapFilling.getJSONArray("childOptions").toString()
                    // The whole answer and selectAnswer strings go to every sub-question, not a
                    // per-question slice.
                    listButton.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_3, childTitle, childOptions, problemDetail!!.answer!!, selectAnswer))
                }
            }

            "阅读理解" -> {
                //转换成JSONObject进行解析数据   阅读理解
                title.visibility = View.GONE
                for (i in problemDetail!!.options!!.indices) {
                    val readingComprehension = JSONObject(problemDetail!!.options!![i])
                    val  childTitle = readingComprehension.getString("childTitle")
                    // Same as the cloze branch: one ITEM_3 row per entry, each carrying the full
                    // answer and selectAnswer.
                    var  childOptions = readingComprehension.getJSONArray("childOptions").toString()
                    listButton.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_3, childTitle, childOptions, problemDetail!!.answer!!, selectAnswer))
                }
            }
        }
        optionSubjectAdapter.setNewData(listButton)

        return rootview
    }

    /**
     * Builds the subjective view. It shows the teacher's graded image when checkedUrl is set,
     * otherwise the student's own answer image.
     */
    fun initSubjective(): View {

        //题目 选项 Include
        val rootview = LayoutInflater.from(context)
                .inflate(R.layout.question_include_subjective, findViewById<ConstraintLayout>(R.id.iv_bg), false)

        //标题
        var title = rootview.findViewById<TextView>(R.id.tv_question_title)
        //主观题的提示
        var iv_take_pic = rootview.findViewById<ImageView>(R.id.iv_take_pic)
        var lin_answers = rootview.findViewById<LinearLayout>(R.id.lin_answers)
        var lin_teacher = rootview.findViewById<LinearLayout>(R.id.lin_teacher)
        var li_my_answer = rootview.findViewById<LinearLayout>(R.id.lin_my_answer)
        var iv_my_anwser = rootview.findViewById<ImageView>(R.id.iv_my_anwser)
        var iv_teacher_anwser = rootview.findViewById<ImageView>(R.id.iv_teacher_anwser)
        var iv_answer_result = rootview.findViewById<ImageView>(R.id.iv_answer_result)
        //注销中间的线
        var xian = findViewById<TextView>(R.id.tv_xuanxian)
        // tv_xuanxian is looked up in the activity layout, not in rootview, so this divider stays
        // hidden for the rest of the screen.
        xian.visibility = View.GONE

        //答案的话
        title.visibility = View.GONE
        iv_take_pic.visibility = View.GONE
        lin_answers.visibility = View.VISIBLE

        // On the offline path the extras' URLs replace the server's values. The preview listeners
        // below then read these overridden values.
        if (TextUtils.isEmpty(wrongCode)){
            problemDetail!!.answerUrl = answerUrl
            problemDetail!!.checkedUrl = checkedUrl
        }

        //不为空，说明批过了
        if (!TextUtils.isEmpty(problemDetail!!.checkedUrl)){
            iv_answer_result.visibility = View.VISIBLE
            lin_teacher.visibility = View.VISIBLE
            li_my_answer.visibility = View.GONE
            // The icon follows the iscorrection extra when isLookAna is set, and the server's flag
            // otherwise.
            if (isLookAna){
                if (iscorrection){
                    iv_answer_result.setImageResource(R.mipmap.iv_answer_right_icon)
                }else{
                    iv_answer_result.setImageResource(R.mipmap.iv_answer_wrong_icon)
                }
            }else{
                if (problemDetail!!.iscorrection){
                    iv_answer_result.setImageResource(R.mipmap.iv_answer_right_icon)
                }else{
                    iv_answer_result.setImageResource(R.mipmap.iv_answer_wrong_icon)
                }

            }


            if (!problemDetail!!.checkedUrl.equals("")){
                //老师的答案
                GlideUtil.loaderImage(context,problemDetail!!.checkedUrl,iv_teacher_anwser)
            }

        }else{
            //没有批过，就显示自己的答案
            if (!TextUtils.isEmpty(problemDetail!!.answerUrl)){
                // If answerUrl is empty too, none of these visibilities change and the layout's
                // defaults stay.
                li_my_answer.visibility = View.VISIBLE
                iv_answer_result.visibility = View.GONE
                lin_teacher.visibility = View.GONE
                GlideUtil.loaderImage(context,problemDetail!!.answerUrl,iv_my_anwser)
            }

        }

        //预览图片
        iv_my_anwser.setOnClickListener {
           // Tapping opens answerUrl in the photo dialog. answerUrl is read when tapped, not when
           // the listener is built.
           DialogOpenHandler.openPhotoViewDialog(context,problemDetail!!.answerUrl)
        }

        //老师答案
        iv_teacher_anwser.setOnClickListener {
            // Tapping opens checkedUrl in the photo dialog, the same way as the student's image
            // above.
            DialogOpenHandler.openPhotoViewDialog(context,problemDetail!!.checkedUrl)
        }

        return rootview
    }

}
