/*
 * Shows the result screen after an exercise set: the user's answers arrive as a JSON list in the
 * intent, alongside parallel lists of correct answers, question types and question ids, all
 * matched by index. `init` first flattens every answer into `optionsList` and
 * `optionsCorrectList`. It then grades each question that is not subjective or listening, adds a
 * right or wrong row for it and counts correct answers. Finally it turns that count into a
 * percentage on the round progress bar and may open a points dialog. Closing the screen posts a
 * refresh event on the event bus.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.SubjectValue
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.view.XCRoundProgressBar

import java.math.BigDecimal
import java.util.Arrays

import org.json.JSONArray

class QuestionEndActivity : BaseActivity() {
    /**
     * User answers parsed from the "answerArray" extra; index i lines up with `answerList`,
     * `questionTypeList` and `questionIdList`.
     */
    var valuesList: ArrayList<SubjectValue>? = null
    var answerArray: String? = null
    var answerList: java.util.ArrayList<String>? = null //答案集合
    var scheduleType: String = ""
    var courseId: String = "" //课程id
    var answerUserTime: String = ""//用时
    /**
     * Adds one per correct single or multiple choice question and one per matching blank in cloze
     * or reading questions, so a single compound question can add several.
     */
    var correctCount: Int = 0 //答题正确数
    var questionTypeList: java.util.ArrayList<String>? = null //习题类型集合
    /**
     * Holds one entry per plain answer and one per value inside compound answer objects; its size,
     * less the excluded questions, is the score denominator.
     */
    var optionsList: java.util.ArrayList<String>? = null //选项集合
    var optionsCorrectList: java.util.ArrayList<String>? = null //正确选项集合
    var questionIdList: java.util.ArrayList<String>? = null//习题id集合
    var myDialog1: MyDialog1? = null //得分显示弹出框
    var isPush: Boolean = false
    var tiIds: String = ""
    var type: Int = 1

    override fun getViewLayoutId(): Int {
        return R.layout.activity_question_end
    }

    override fun init() {
        type = intent.getIntExtra("type", 1)
        setFunctionbgByType()
        answerArray = intent.getStringExtra("answerArray")
        if (!TextUtils.isEmpty(answerArray)) {
            // `init` needs this extra to be non-empty, because the loops below dereference
            // `valuesList` with `!!`.
            valuesList = Gson().fromJson<ArrayList<SubjectValue>>(answerArray, object : TypeToken<List<SubjectValue>>() {}.type)
        }
        answerList = intent.getStringArrayListExtra("answerList")
        questionTypeList = intent.getStringArrayListExtra("questionTypeList")
        questionIdList = intent.getStringArrayListExtra("questionIdList")
        scheduleType = intent.getStringExtra("scheduleType")
        courseId = intent.getStringExtra("tid")
        answerUserTime = intent.getStringExtra("answerUserTime")
        isPush = intent.getBooleanExtra("isPush", false)
        if (isPush) {
            // `tiIds` is read only for pushed exercises and otherwise stays empty.
            tiIds = intent.getStringExtra("tiIds")
        }

        optionsList = java.util.ArrayList()
        optionsCorrectList = java.util.ArrayList()

        val tvUseTime = findViewById<TextView>(R.id.tv_use_time)
        tvUseTime.text = "用时" + answerUserTime

        // An answer containing "{" is treated as a JSON array of objects. For example,
        // `[{"1":"A"},{"2":"C"}]` with correct answer "A,B" adds A and C to `optionsList` and A
        // and B to `optionsCorrectList`. The correct answer string needs at least as many comma
        // parts as the array has objects, or `arr[j]` throws.
        for (i in valuesList!!.indices) {
            if (valuesList!![i].answer.contains("{")) {
                val myAnswer = valuesList!![i].answer
                val jsonArray = JSONArray(myAnswer)
                val arr = this.answerList!![i].split(",")
                if (jsonArray.length() > 0) {
                    for (j in 0 until jsonArray.length()) {
                        optionsCorrectList!!.add(arr[j])
                        val jsonObject = jsonArray.getJSONObject(j)
                        val iterator = jsonObject.keys()
                        while (iterator.hasNext()) {
                            val optionItem = jsonObject.get(iterator.next()).toString()
                            optionsList!!.add(optionItem)
                        }
                    }
                }
            } else {
                optionsList!!.add(valuesList!![i].answer)
                optionsCorrectList!!.add(this.answerList!![i])
            }

        }

        findViewById<ImageView>(R.id.iv_wide_back).setOnClickListener {
            finish()
        }

        println("optionsList的长度==" + optionsList!!.size + "optionsCorrectList的长度" + optionsCorrectList!!.size)
        for (i in valuesList!!.indices) {
            // Subjective and listening questions get no row and are not graded here.
            if (!questionTypeList!![i].contains("主观题")) { //排除主观题
                if (!questionTypeList!![i].contains("听力题")) { //排除听力题
                    val itemView = LayoutInflater.from(context).inflate(R.layout.question_correct_item, null)
                    val correctImg = itemView.findViewById<ImageView>(R.id.iv_correct_img)
                    val tvTestNum = itemView.findViewById<TextView>(R.id.tv_video_title)
                    when (questionTypeList!![i]) {
                        "单选", "多选" //选择题判断
                        -> {
                            val myAnswer = valuesList!![i].answer//用户的答案
                            val correctAnswer = this.answerList!![i]
                            // The order of letters is ignored, so a multiple choice answer "BA"
                            // matches "AB".
                            val isSame = judgeMethod1(myAnswer, correctAnswer)
                            if (isSame) {
                                correctCount++
                                correctImg.setImageResource(R.mipmap.iv_answer_right) //答案正确
                            } else {
                                correctImg.setImageResource(R.mipmap.iv_answer_wrong) //答案错误
                            }
                        }
                        "完型填空", "阅读理解"   //阅读理解题和完形填空题判断
                        -> {
                            val myAnswer = valuesList!![i].answer
                            val answerArr = this.answerList!![i].split(",")//正确答案

                            val myAnswerArr = java.util.ArrayList<String>()
                            // `myAnswerArr` collects each object's values in the order its keys
                            // iterate, giving one entry per blank.
                            val jsonArray = JSONArray(myAnswer)
                            if (jsonArray.length() > 0) {
                                for (j in 0 until jsonArray.length()) {
                                    optionsCorrectList!!.add(answerArr[j])
                                    val jsonObject = jsonArray.getJSONObject(j)
                                    val iterator = jsonObject.keys()
                                    while (iterator.hasNext()) {
                                        val optionItem = jsonObject.get(iterator.next()).toString()
                                        myAnswerArr.add(optionItem)
                                    }
                                }
                            }

                            var isSame = true
                            //判断该复合题答案是否都正确
                            for (i in (0..(answerArr.size - 1))) {
                                val a = answerArr[i]//标准答案
                                val b = myAnswerArr[i] //自己的答案
                                if (a != b) {
                                    isSame = false
                                } else {
                                    correctCount++//每答对一道小题加一
                                }
                            }
                            if (isSame) {
                                correctImg.setImageResource(R.mipmap.iv_answer_right) //答案正确
                            } else {
                                correctImg.setImageResource(R.mipmap.iv_answer_wrong) //答案错误
                            }
                        }
                        else //其他
                        -> {

                        }
                    }
                    tvTestNum.text = "第" + valuesList!![i].curentTestNum + "题"
                    // The tag stores the question index, so the click handler can look up the id
                    // and the user's answer for the analysis screen.
                    itemView.tag = i
                    itemView.setOnClickListener {
                        val clickTag = itemView.tag as Int
                        OpenHandler.openErrorAnalisis(context, questionIdList!![clickTag], "", "", "", valuesList!![clickTag].answer, valuesList!![clickTag].curentTestNum.toString())
                    }
                    val linAnswers = findViewById<LinearLayout>(R.id.lin_answers)
                    linAnswers.addView(itemView)
                }
            }
        }
        // Each subjective or listening question removes one from the count. Such a question with a
        // plain answer added exactly one entry above.
        var optionsListSize = optionsList!!.size
        for (i in 0..(questionTypeList!!.size - 1)) {
            if (questionTypeList!![i].contains("主观题")) {
                --optionsListSize
            } else {
                if (questionTypeList!![i].contains("听力题")) {
                    --optionsListSize
                }
            }        //主观题和听力题不计入总题数
        }
        // For example, 3 correct out of 4 gives 0.75 after rounding to two places, so the score is
        // 75.0. The guard avoids dividing by zero when nothing is gradable.
        val finalScore = if (optionsListSize > 0) doublediv(correctCount, optionsListSize, 2) * 100 else 0.0
        val progress = findViewById<XCRoundProgressBar>(R.id.progress)//圆形进度条
        // `toInt` truncates any fraction left after scaling by 100.
        progress.setProgress(finalScore.toInt()) //设置显示的进度值
        // A zero score shows no points dialog.
        if (finalScore == 0.0) return//不拿积分
        // For example, 3 correct answers award 30 points.
        val coverin = correctCount * 10//每答对一题拿十积分
        myDialog1 = MyDialog1(this, dailogceping)
        myDialog1!!.Create("答题完成" + "\n" + "恭喜你获得" + coverin + "积分", "确定")

    }

    override fun onDestroy() {
        super.onDestroy()
        // This is posted each time the screen is destroyed, whatever the score.
        EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_REFLEC_LIST_REFRESH))
    }

    /**
     * Only the "queding" button is handled, and it dismisses the points dialog. As a property
     * initializer, this runs at construction, so it exists before `init` passes it to the dialog.
     */
    private val dailogceping = View.OnClickListener { view ->
        when (view.id) {

            R.id.queding -> {
                myDialog1!!.dissmis()
            }
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Divides exactly with BigDecimal and rounds half-up to `scale` decimals, so 2 / 3 with scale
     * 2 gives 0.67. A zero divisor throws `ArithmeticException`, which the caller avoids by
     * checking first.
     */
    fun doublediv(v1: Int, v2: Int, scale: Int): Double {
        if (scale < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero")
        }
        var b1 = BigDecimal(v1)
        var b2 = BigDecimal(v2)
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble() //保留scale位小数，四舍五入
    }


    /**
     * Sorts the bytes of each string and compares the results, so "CA" and "AC" both become "AC"
     * and match. Repeated letters still count, so "AAB" does not match "AB".
     */
    fun judgeMethod1(a_string: String, b_string: String): Boolean {
        val a_char = a_string.toByteArray()
        val b_char = b_string.toByteArray()
        Arrays.sort(a_char)
        Arrays.sort(b_char)
        val ao_string = String(a_char)
        val bo_string = String(b_char)
        if (ao_string == bo_string) {
            return true
        } else {
            return false
        }
    }

    fun setFunctionbgByType() {
        // Types 1 to 4 pick a subject background. Any other value yields 0, which
        // `setBackgroundResource` treats as removing the background.
        val resourceid = when (type) {
            1 -> R.mipmap.iv_mathematics_question_bg
            2 -> R.mipmap.iv_physics_question_bg
            3 -> R.mipmap.iv_chemistry_question_bg
            4 -> R.mipmap.iv_english_question_bg
            else -> 0
        }
        findViewById<ConstraintLayout>(R.id.iv_bg).setBackgroundResource(resourceid)

    }

}
