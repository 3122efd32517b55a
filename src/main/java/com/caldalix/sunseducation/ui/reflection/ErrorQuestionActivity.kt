/*
 * Shows one wrong question from the reflection service, builds an answer view that fits its
 * question type, collects the learner's answer and submits it as a correction. init reads the
 * intent extras and wires the submit button, then getReflProblemDetail stores problemDetail and
 * adds one view from initBlankFiliing, initSubjective or initSingleElection to layout_zidingyi.
 * Those builders write the answer into the shared optionText field (option letters or a JSON map),
 * or into answerImg after a photo is picked and compressed by Luban. The submit click checks these
 * fields and calls getReflWrongtopicparsing, which on success opens ErrorAnalysisActivity, posts a
 * list refresh event and finishes.
 */
package com.caldalix.sunseducation.ui.reflection

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.Options
import com.caldalix.sunseducation.bean.ProblemDetail
import com.caldalix.sunseducation.http.ProblemDetailResponse
import com.caldalix.sunseducation.http.ReflectionService
import com.caldalix.sunseducation.http.WrongtopicparsingResponse
import com.caldalix.sunseducation.ui.handler.DialogOpenHandler
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.ui.schedule.OptionGridViewAdapter
import com.caldalix.sunseducation.ui.schedule.SubjectQuestionActivity
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.Utils

import java.io.File

import kotlinx.android.synthetic.main.activity_error_question.*

import me.iwf.photopicker.utils.PhotoPickerIntent

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

//  用户反思本-错题详情
class ErrorQuestionActivity : BaseActivity() {
    /**
     * Set only from a successful detail response; the view builders and click handlers dereference
     * it with !!, so they run only after the response has arrived.
     */
    var problemDetail: ProblemDetail? = null

    /**
     * Read from the intent; 3 changes the button label to 提  交, and 1 or 3 also forwards cid and
     * courseId to the analysis screen after a successful submit.
     */
    var type = 0
    var problemId = ""//题id
    var problemTime = ""//题Time
    var wrongCode = ""
    var cid = ""
    var courseId = ""//课程ID
    /**
     * For single or multiple choice this holds comma-joined option letters such as "A,C"; for
     * cloze or reading it holds the JSON text of mapValue; a successful photo answer clears it.
     */
    var optionText: String = ""//选项
    /**
     * Base64 text of the compressed answer photo, from Utils.Bitmap2StrByBase64; while empty, a
     * subjective question cannot be submitted.
     */
    var answerImg = ""//图片答案
    /**
     * Keys are 1-based sub-question numbers; initBlankFiliing seeds each key with an empty string,
     * and the adapter's callback later replaces the whole map.
     */
    internal var mapValue: MutableMap<Int, String> = mutableMapOf()//阅读理解或者完型的(问题、答案)Key-Value数据
    /**
     * When not empty, it prefixes the shown title as "3." and is passed on to the analysis screen.
     */
    var tiIndex = ""

    override fun getViewLayoutId(): Int {
        return R.layout.activity_error_question
    }

    override fun init() {

        tv_centertitle.text = "反思本"

        problemId = intent.getStringExtra("problemId")
        problemTime = intent.getStringExtra("problemTime")
        type = intent.getIntExtra("type", 0)

        // The button label depends only on type; the submit action is the same for every type.
        if (type == 3) {
            tv_error_commit.text = "提  交"
        } else {
            tv_error_commit.text = "订正提交"
        }

        cid = intent.getStringExtra("cid")
        courseId = intent.getStringExtra("courseId")
        wrongCode = intent.getStringExtra("wrongCode")

        tiIndex = intent.getStringExtra("tiIndex")

        iv_back.setOnClickListener {
            finish()
        }

        // Validation reads only optionText or answerImg, so the answer must already be written by
        // the view built for this question type.
        tv_error_commit.setOnClickListener {

            val checkSuccess: Boolean//check是否完成题目
            // Subjective questions need an answer image. Every other type, or a question not yet
            // loaded, needs optionText.
            if (problemDetail?.tType == "主观题") {
                if (TextUtils.isEmpty(answerImg)) {
                    checkSuccess = false
                } else {
                    checkSuccess = true
                }
            } else {

                if (TextUtils.isEmpty(optionText)) {
                    checkSuccess = false
                } else {

                    when (problemDetail!!.tType) {
                        "完型填空", "阅读理解" -> {
                            // optionText is parsed as a JSON array of objects and every value
                            // under every key is collected; one empty value fails the check.
                            // Example: [{"1":"B","2":""}] gives values "B" and "", so checkJson
                            // becomes false. An empty array passes because there is nothing to
                            // test.
                            var checkJson = true
                            val valueList = mutableListOf<String>()
                            val ja = JSONArray(optionText)
                            for (i in 0..(ja.length() - 1)) {
                                val jsonObject = ja.getJSONObject(i)
                                val iterator = jsonObject.keys()
                                while (iterator.hasNext()) {
                                    valueList.add(jsonObject.get(iterator.next()).toString())
                                }
                            }

                            if (valueList.size > 0) {
                                for (value in valueList) {
                                    if (TextUtils.isEmpty(value)) {
                                        checkJson = false
                                    }
                                }
                            }
                            checkSuccess = checkJson

                        }
                        else -> {
                            // Choice questions and any other type pass as soon as optionText is
                            // not empty.
                            checkSuccess = true
                        }
                    }
                }
            }

            if (!checkSuccess) {
                showToast("请检查是否答题完毕！")
                return@setOnClickListener
            }

            getReflWrongtopicparsing()
        }

        getReflProblemDetail()
    }

    //用户反思本-解析
    fun getReflProblemDetail() {
        // The request runs asynchronously; both callbacks hide loading_layout, and a failure
        // leaves the screen with no question view.
        ReflectionService.getInstance().getReflProblemDetail(problemId, wrongCode).enqueue(object : Callback<ProblemDetailResponse> {
            override fun onResponse(call: Call<ProblemDetailResponse>, response: Response<ProblemDetailResponse>?) {
                loading_layout.visibility = View.GONE

                val data = response?.body()
                if (data != null && data.success) {

                    problemDetail = data.data

                    // A successful response with no data returns early, so no answer view is added
                    // and submit cannot pass validation.
                    if (problemDetail == null) return

                    // The item value is mapped to a label by Utils.getReflectionType and drawn in
                    // white.
                    iv_topic_type.setText(Utils.getReflectionType(problemDetail!!.item)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))

                    // Lets links inside the HTML title respond to taps.
                    tv_topic_title.movementMethod = LinkMovementMethod.getInstance()

                    if (!TextUtils.isEmpty(problemDetail!!.title)) {
                        var title = ""
                        if (!TextUtils.isEmpty(tiIndex)) {
                            title += tiIndex + "."
                        }
                        // Example: tiIndex "3", tType "单选" and title "abc" produce "3.（单选)abc",
                        // which Utils.getHtmlPicText renders into tv_topic_title.
                        title += "（" + problemDetail!!.tType + ")" + problemDetail!!.title!!
                        Utils.getHtmlPicText(context, title, tv_topic_title)
                    }

                    var view: View? = null
                    // Any type that is neither cloze, reading nor subjective is built as a choice
                    // question.
                    when (problemDetail!!.tType) {
                        "完型填空", "阅读理解" -> {
                            view = initBlankFiliing()
                        }
                        "主观题" -> {//简答
                            view = initSubjective()
                        }
                        else//其他只按照单选多选处理
                        -> {
                            view = initSingleElection()
                        }
                    }

                    layout_zidingyi.addView(view)
                }
            }

            override fun onFailure(call: Call<ProblemDetailResponse>, t: Throwable) {
                loading_layout.visibility = View.GONE
            }
        })
    }


    //初始化单选题
    fun initSingleElection(): View {
        // Inflated without a parent; getReflProblemDetail attaches the returned view to
        // layout_zidingyi.
        val view = LayoutInflater.from(context).inflate(R.layout.question_include_gridview_left, null, false)
        val recycleviewQuestion = view.findViewById<RecyclerView>(R.id.recycleview_question)
        recycleviewQuestion.setNestedScrollingEnabled(false)
        recycleviewQuestion.setLayoutManager(LinearLayoutManager(context))

        val optionAdapter = OptionGridViewAdapter(context, mutableListOf())
        recycleviewQuestion.setAdapter(optionAdapter)

        val mulList = mutableListOf<MultiItemEntity>()
        if (problemDetail!!.options != null) {
            // Each option string becomes one row; 多选 rows use COMMON_TYPE_ITEM_4 and every other
            // type uses COMMON_TYPE_ITEM_0.
            for (i in 0..problemDetail!!.options!!.size - 1) {
                val options = Options()

                options.title = problemDetail!!.options!![i].toString()

                val optionItem: BaseMultiItemEntity
                if (problemDetail!!.tType == "多选") {//多选
                    optionItem = BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_4, options)//多选
                } else {//单选
                    optionItem = BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, options)
                }

                mulList.add(optionItem)
            }
        }

        optionAdapter.setNewData(mulList)
        // The adapter calls the no-argument questionSelect when a selection changes; the map
        // version is left empty because choice questions have no sub-questions.
        optionAdapter.questionSelectListerner = object : SubjectQuestionActivity.QuestionSelectListener {
            override fun questionSelect(mmapValue: MutableMap<Int, String>?) {

            }

            // optionText is rebuilt from every selected row. Example: selected titles "A. red" and
            // "C. blue" give ",A,C", and dropping the first character leaves "A,C". With nothing
            // selected it stays empty and submit is refused.
            override fun questionSelect() {
                val optionList = mutableListOf<Options>()
                for (item in optionAdapter.data) {
                    val options = (item as BaseMultiItemEntity).options
                    if (options.select == true) {
                        optionList.add(options)
                    }
                }
                optionText = ""
                if (optionList.size > 0) {
                    for (options in optionList) {
                        optionText += "," + Utils.getFilterText(Html.fromHtml(options.title).toString()).substring(0, 1)
                    }

                    optionText = optionText.substring(1, optionText.length)
                }

                System.out.println("optionText==" + optionText)
            }

        }

        // Only 单选 questions set the selected row and optionText here, using the first character of
        // the filtered option text; for other types this click only logs.
        optionAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {

                if (problemDetail!!.tType == "单选") {
                    optionAdapter.selectItem = position

                    optionText = Utils.getFilterText(Html.fromHtml(problemDetail!!.options!![position].toString()).toString()).substring(0, 1)
                }

                System.out.println("optionText==" + optionText)
            }

        })

        return view
    }

    //初始化完型填空和阅读理解
    fun initBlankFiliing(): View {
        // Inflated without a parent, like the other builders; the inner title view stays hidden
        // because the page title already shows the question.
        val view = LayoutInflater.from(context).inflate(R.layout.question_include_gridview, null, false)
        val tv_question_title = view.findViewById<TextView>(R.id.tv_question_title)
        tv_question_title.visibility = View.GONE
        val recycleview_question = view.findViewById<RecyclerView>(R.id.recycleview_question)
        recycleview_question.setNestedScrollingEnabled(false)
        recycleview_question.setLayoutManager(LinearLayoutManager(context))

        val optionAdapter = OptionGridViewAdapter(context, mutableListOf())
        optionAdapter.questionSelectListerner = object : SubjectQuestionActivity.QuestionSelectListener {

            override fun questionSelect(mmapValue: MutableMap<Int, String>?) {
                // The adapter's map replaces mapValue and is serialised again, so optionText
                // always mirrors the latest sub-answers.
                this@ErrorQuestionActivity.mapValue = mmapValue!!

                optionText = ""
                optionText = Utils.simpleMapToJsonStr(mapValue)

                System.out.println("optionText==" + optionText)
            }

            override fun questionSelect() {

            }
        }
        recycleview_question.setAdapter(optionAdapter)

        val mulList = mutableListOf<MultiItemEntity>()
        when (problemDetail!!.tType) {
            "完型填空", "阅读理解" -> {
                // Each option is a JSON object with childTitle and childOptions and becomes one
                // COMMON_TYPE_ITEM_3 row carrying the full answer. mapValue gets an empty value
                // for each sub-question, so with 3 rows the keys 1, 2 and 3 all start empty and
                // submit is refused until each is answered.
                mapValue.clear()
                tv_question_title.visibility = View.GONE//阅读理解或者完型不需要显示题目
                for (i in 0..problemDetail!!.options!!.size - 1) {
                    val jsonObject = JSONObject(problemDetail!!.options!![i])
                    val childTitle = jsonObject.getString("childTitle")
                    val childOptions = jsonObject.getJSONArray("childOptions").toString()
                    mulList.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_3, childTitle, childOptions, problemDetail!!.answer!!))//阅读理解
                    mapValue.put(i + 1, "")
                }

                optionText = ""
                optionText = Utils.simpleMapToJsonStr(mapValue)
            }
            else -> {

            }
        }

        optionAdapter.setNewData(mulList)

        return view
    }

    //初始化简答题
    var iv_take_pic: ImageView? = null
    /**
     * Hidden until a compressed photo has been decoded, then shown with the preview.
     */
    var lin_my_answer: LinearLayout? = null
    var iv_my_anwser: ImageView? = null
    /**
     * Tapping the camera icon checks permission and opens the picker; tapping the preview opens it
     * in a photo dialog; a long press on the preview picks a new photo.
     */
    fun initSubjective(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.question_include_subjective, null, false)
        val tv_question_title = view.findViewById<TextView>(R.id.tv_question_title)
        tv_question_title.visibility = View.GONE

        iv_take_pic = view.findViewById(R.id.iv_take_pic)

        lin_my_answer = view.findViewById(R.id.lin_my_answer)
        iv_my_anwser = view.findViewById(R.id.iv_my_anwser)

        tv_question_title.text = "(" + problemDetail!!.tType + ")" + Html.fromHtml(problemDetail!!.title)

        lin_my_answer!!.visibility = View.GONE

        iv_take_pic!!.setOnClickListener {
            selectImgPic()
        }

        iv_my_anwser!!.setOnClickListener {
            if (bitmap != null) {
                DialogOpenHandler.openPhotoViewDialog(context, bitmap!!)
            }
        }

        iv_my_anwser!!.setOnLongClickListener {
            chooseImg_photo()
            true
        }
        return view
    }


    /**
     * The camera permission is requested only when missing, under request code 2, which
     * onRequestPermissionsResult answers by opening the picker.
     */
    fun selectImgPic() {

        val needPermiss = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            needPermiss.add(Manifest.permission.CAMERA)
        }
        if (!needPermiss.isEmpty()) {
            ActivityCompat.requestPermissions(this, needPermiss.toTypedArray(), 2)
        } else {
            chooseImg_photo()
        }

    }

    /**
     * The picker allows one photo and offers the camera; its result arrives in onActivityResult
     * under REQUEST_CODE.
     */
    fun chooseImg_photo() {
        val photoPickerIntent = PhotoPickerIntent(context)
        photoPickerIntent.setPhotoCount(1)
        photoPickerIntent.setShowCamera(true)
        startActivityForResult(photoPickerIntent, REQUEST_CODE)
    }

    /**
     * Decoded answer image; it fills the preview, feeds the photo dialog and is the source of
     * answerImg.
     */
    var bitmap: Bitmap? = null
    val REQUEST_CODE = 1
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first path in SELECTED_PHOTOS is used; the camera icon is hidden before
        // compression starts and onError shows it again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (photos != null && photos.size > 0) {
                    iv_take_pic!!.visibility = View.GONE
                    val file = File(photos[0])
                    val files = mutableListOf<File>()
                    files.add(file)
                    getFile(files)
                }
            }
        }
    }

    /**
     * Luban compresses the picked files into getPath with a threshold of 100 passed to ignoreBy;
     * empty paths and .gif files are filtered out of compression.
     */
    fun getFile(files: List<File>) {
        Luban.with(context)
                .load(files)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .filter(CompressionPredicate { path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")) })
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(file: File) {

                        val opts = BitmapFactory.Options()
                        System.out.println("图片压缩")
                        bitmap = BitmapFactory.decodeFile(file.path,
                                opts)
                        // If the compressed file cannot be decoded, the original picked file is
                        // decoded instead.
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeFile(files[0].path,
                                    opts)
                        }

                        lin_my_answer!!.visibility = View.VISIBLE

                        iv_my_anwser!!.setImageBitmap(bitmap)


                        // Clearing optionText makes the submit send only the image for this
                        // question.
                        optionText = ""

                        answerImg = Utils.Bitmap2StrByBase64(bitmap!!)
                    }

                    override fun onError(e: Throwable) {
                        // The take-photo button comes back so another photo can be picked.
                        iv_take_pic!!.visibility = View.VISIBLE
                        showToast("图片压缩失败")
                    }
                }).launch()
    }

    /**
     * 自定义压缩存储地址
     */
    fun getPath(): String {
        // The folder under external storage is created when missing; mkdirs does nothing if it
        // already exists, and the returned path ends with a slash.
        val path = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
        File(path).mkdirs()
        return path
    }

    //用户反思本-订正提交
    fun getReflWrongtopicparsing() {
        // The button stays unclickable until one of the callbacks runs, which stops a second
        // submit while the first is pending.
        tv_error_commit.isClickable = false
        val mDialog = ProgressDialog.show(this, "", "正在提交答案 ...")

        // The request sends cid, courseId, problemId, optionText, answerImg and the question item,
        // or an empty string when no detail was loaded.
        System.out.println("optionText==" + optionText + "==answerImg==" + answerImg + "item==" + (problemDetail?.item ?: ""))

        ReflectionService.getInstance().getReflWrongtopicparsing(cid, courseId, problemId, optionText, answerImg, problemDetail?.item ?: "").enqueue(object : Callback<WrongtopicparsingResponse> {
            override fun onResponse(call: Call<WrongtopicparsingResponse>, response: Response<WrongtopicparsingResponse>?) {
                tv_error_commit.isClickable = true
                loading_layout.visibility = View.GONE

                mDialog.dismiss()

                val data = response?.body()
                if (data == null) {
                    showToast("提交失败")
                    return
                }

                // A missing msg counts as failure even if success is set; a false success with a
                // message shows nothing and leaves the user on this screen.
                if (data.msg == null) {
                    showToast("提交失败")
                } else if (data.success) {

                    // The analysis screen receives the question id, the submitted optionText,
                    // wrongCode, tiIndex and type, and also cid and courseId when type is 1 or 3.
                    val intent = Intent(context, ErrorAnalysisActivity().javaClass)
                    intent.putExtra("problemId", problemId)//题id
                    intent.putExtra("selectAnswer", optionText)//选择的选项
                    intent.putExtra("wrongCode", wrongCode)

                    intent.putExtra("tiIndex", tiIndex)

                    intent.putExtra("type", type)
                    if (type == 1 || type == 3) {
                        intent.putExtra("cid", cid)
                        intent.putExtra("courseId", courseId)
                    }
                    startActivity(intent)

                    // The refresh event is posted before finish so the reflection list can reload
                    // the corrected question.
                    EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_REFLEC_LIST_REFRESH))

                    finish()
                }
            }

            override fun onFailure(call: Call<WrongtopicparsingResponse>, t: Throwable) {
                tv_error_commit.isClickable = true
                mDialog.dismiss()
                loading_layout.visibility = View.GONE

                showToast("提交失败了")
                System.out.println("t==" + t)
            }
        })
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For request code 2, any denied result shows a toast and stops; an empty result array
        // still opens the picker.
        when (requestCode) {
            2 -> {

                if (grantResults.size != 0) {
                    for (g in grantResults) {
                        if (g != PackageManager.PERMISSION_GRANTED) {
                            val toast = Toast.makeText(this@ErrorQuestionActivity, "无法使用拍照功能", Toast.LENGTH_SHORT)
                            toast.show()
                            return
                        }
                    }

                }
                chooseImg_photo()

            }
            else -> {
            }
        }
    }
}
