/*
 * Shows a subject-specific start screen before a question session, then hands off to
 * SubjectQuestionActivity. init reads the launch extras, picks background and rule images from the
 * numeric type, attaches click handlers and fires an asynchronous answer-list request. When that
 * request succeeds or fails, the loading layout is hidden and setStartIncon picks the start icon
 * from scheduleType and whatever answerList then holds. Tapping start forwards the same extras
 * plus answerList to the question screen and closes this one.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.AnswerList
import com.caldalix.sunseducation.http.AnswerListResponse
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.http.getEncodeId
import com.caldalix.sunseducation.ui.handler.DialogOpenHandler

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_subject_start_answer.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubjectStartAnswerActivity : BaseActivity() {
    var type: Int? = 1
    var tid: String = ""
    var cid: String = ""
    var planId: String = ""
    var scheduleType: String = ""
    var itemCode: String = ""
    var gradeId: String = ""
    /**
     * Starts null, is set to an empty list in init, and is replaced only by the data of a
     * successful response; it is later passed on to the question screen.
     */
    var answerList:List<AnswerList>? = null

    override fun getViewLayoutId(): Int {
        return R.layout.activity_subject_start_answer
    }

    override fun init() {
        var layoutId = 0
        var ruleLayoutId = 0

        iv_wide_back.setOnClickListener(BtnClickListener())
        iv_start.setOnClickListener(BtnClickListener())
        answerList = ArrayList<AnswerList>()
        // Falls back to 1 when the extra is absent; a type outside 1 to 4 leaves both image ids at
        // 0 below.
        type =  intent.getIntExtra("type", 1)
        scheduleType = intent.getStringExtra("scheduleType")
        tid = intent.getStringExtra("tid")
        cid = intent.getStringExtra("cid")
        itemCode = intent.getStringExtra("itemCode")
        planId = intent.getStringExtra("planId")
        gradeId = intent.getStringExtra("gradeId")

        // For example, type 3 selects the chemistry background and the chemistry rule image.
        when (type) {
            1 -> {
                layoutId = R.mipmap.iv_mathematics_video_bg
                ruleLayoutId = R.mipmap.iv_mathematics_rule
            }
            2 -> {
                layoutId = R.mipmap.iv_physics_video_bg
                ruleLayoutId = R.mipmap.iv_physics_rule
            }
            3 -> {
                layoutId = R.mipmap.iv_chemistry_video_bg
                ruleLayoutId = R.mipmap.iv_chemistry_rule
            }
            4 -> {
                layoutId = R.mipmap.iv_english_video_bg
                ruleLayoutId = R.mipmap.iv_english_rule
            }
        }
        iv_bg.setImageResource(layoutId)
        this.iv_subject_rule.setImageResource(ruleLayoutId)
        iv_subject_rule.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                DialogOpenHandler.openScheduleRuleDialog(this@SubjectStartAnswerActivity.context,"")
            }
        })
        // Runs after the views are set up; the start icon stays unset until one of the request
        // callbacks calls setStartIncon.
        getAnswerList_2()
    }

    // Tests and assignments that already have answers show the "answered" icon instead of the start icon
    fun setStartIncon() {
        var startIconiD = 0;
        iv_start.visibility = View.VISIBLE
        when(scheduleType) {
            "testBefore","assignment" -> {

                // For example, scheduleType "assignment", type 2 and a list with one entry give
                // the physics answered icon, while a null or empty list falls back to the regular
                // start icon.
                if (answerList != null ) {
                    if (answerList!!.size>0) {
                        when (type) {
                            1 -> {
                                startIconiD = R.mipmap.iv_mathematics_wen_answer
                            }
                            2 -> {
                                startIconiD = R.mipmap.iv_physics_wen_answer
                            }
                            3 -> {
                                startIconiD = R.mipmap.iv_chemistry_wen_answer
                            }
                            4 -> {
                                startIconiD = R.mipmap.iv_english_wen_answer
                            }
                        }
                    } else {
                        startIconiD = startIconID()
                    }
                } else {
                    startIconiD = startIconID()
                }
            }
            else -> {
                startIconiD = startIconID()
            }
        }

        iv_start.setImageResource(startIconiD)
    }

    /**
     * Maps type 1 to 4 to that subject's start-answer icon; any other type returns 0.
     */
    fun startIconID():Int {
        var startIconiD = 0;
        when (type) {
            1 -> {
                startIconiD = R.mipmap.iv_mathematics_start_answer
            }
            2 -> {
                startIconiD = R.mipmap.iv_physics_start_answer
            }
            3 -> {
                startIconiD = R.mipmap.iv_chemistry_start_answer
            }
            4 -> {
                startIconiD = R.mipmap.iv_english_start_answer
            }
        }

        return startIconiD
    }

    fun getAnswerList_2() {
        var service = CourseService.getInstance()
        // cid goes through getEncodeId before it is sent, while gradeId, tid and itemCode are sent
        // as they are.
        val call = service.getAnswerList(getEncodeId(cid), gradeId, tid, itemCode)
        // Retrofit on Android delivers these callbacks on the main thread, which lets them update
        // views directly.
        call.enqueue(object : Callback<AnswerListResponse> {
            override fun onFailure(call: Call<AnswerListResponse>?, t: Throwable?) {
                println("t===" + t)
                this@SubjectStartAnswerActivity.findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                // On failure answerList keeps the empty list set in init, so the icon falls back
                // to the regular start icon.
                this@SubjectStartAnswerActivity.setStartIncon()
            }

            override fun onResponse(call: Call<AnswerListResponse>?, response: Response<AnswerListResponse>?) {
                var body = response?.body()
                this@SubjectStartAnswerActivity.findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                // A null body or one whose success flag is false keeps the previous list, so the
                // regular start icon is chosen.
                if (body != null && body!!.success) {
                    this@SubjectStartAnswerActivity.answerList = body!!.data
                }
                this@SubjectStartAnswerActivity.setStartIncon()
            }
        })
    }

    inner class BtnClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view!!.id) {
                R.id.iv_start -> {
                    var intent = Intent(context, SubjectQuestionActivity().javaClass)
                    // These extras repeat the ones this screen received, with isPush always set to
                    // false.
                    intent.putExtra("type", type)
                    intent.putExtra("tid", tid)
                    intent.putExtra("cid", cid)
                    intent.putExtra("scheduleType", scheduleType)
                    intent.putExtra("itemCode",itemCode)
                    intent.putExtra("planId", planId)
                    intent.putExtra("isPush",false)
                    intent.putExtra("gradeId", gradeId)
                    var bundle = Bundle();
                    // The list goes into a Bundle under "answerList" so the question screen can
                    // read the answers loaded here.
                    bundle.putSerializable("answerList",answerList as Serializable?)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                    // Closing this screen means that leaving the question screen does not come
                    // back to it.
                    finish()
                }
                R.id.iv_wide_back -> {
                    finish()
                }
            }
        }
    }

}
