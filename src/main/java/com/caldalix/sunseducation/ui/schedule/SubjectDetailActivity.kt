/*
 * Shows one lesson's detail screen: a subject-themed header and a vertical list of lesson items
 * (preview, review, tests, exercises, homework) that the server returns. init reads the lesson's
 * ids from the launching Intent, themes the header, and then loads the items; onResume and the
 * unlock event reload them. Each reload rebuilds lin_detail from scratch. Taps on an item open a
 * video, question, image or upload screen, depending on its fields. Two header buttons fetch the
 * error book (reflection data) and a report; both are asynchronous Retrofit calls whose callbacks
 * update the UI.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.AnswerList
import com.caldalix.sunseducation.bean.ItemInfo
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.http.ItemInfoResponse
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.ReflecDataResponse
import com.caldalix.sunseducation.http.ReflectionService
import com.caldalix.sunseducation.http.UserReportResponse
import com.caldalix.sunseducation.http.getUserId
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.marumeng.MZuoYeImgActivity
import com.caldalix.sunseducation.ui.marumeng.ZhiBoVideoActivity
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1
import com.caldalix.sunseducation.ui.marumeng.phoneImg.OkShowPhoneActivity
import com.caldalix.sunseducation.ui.marumeng.phoneImg.SelectImageActivity
import com.caldalix.sunseducation.ui.reflection.ReflectionActivity
import com.caldalix.sunseducation.utils.EventBusUtil

import kotlinx.android.synthetic.main.activity_subject_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers with EventBus in init and unregisters in onDestroy, so the subscriber lives exactly as
 * long as the activity.
 */
class SubjectDetailActivity : BaseActivity() {
    /**
     * Subject code read from the Intent. The values 1 to 4 select the mathematics, physics,
     * chemistry and English images and colors, and it is forwarded unchanged to every screen
     * opened from here.
     */
    var type:Int = 1
    var cid:String = ""
    var planId:String = ""
    var tid:String = ""
    var title:String = ""
    /**
     * When true, every item is inflated with the open layout even if it is locked; the click
     * handler still checks locked, so a locked item only shows a toast.
     */
    var finish:Boolean = false
    var gradeId:String = ""
    var subjectId:String = ""
    /**
     * Shared toast text for every way the error-book lookup can come up empty or fail.
     */
    val errorBookEmptyText = "快去答题吧，这里还没有题目呢！"
    /**
     * Decides which assignment icon is drawn. It is only set through setOverAnswerList, and it is
     * read each time the items are rebuilt.
     */
    private var overAnswerList: List<AnswerList>? = null
    /**
     * Holds the upload-result dialog created in onResume so that dailogceping1 can dismiss it.
     */
    var myDialog1: MyDialog1? = null


    /**
     * Called by the base activity to set up the screen. The Intent extras must be read before
     * setPublicBgByType and getCourseItemInfo, because both use type, cid, tid and gradeId.
     */
    override fun init() {
        EventBusUtil.register(this@SubjectDetailActivity)

        iv_wide_back.setOnClickListener(View.OnClickListener {
            finish()
        })

        // Missing "type" or "finish" extras fall back to 1 (mathematics) and false.
        type = intent.getIntExtra("type", 1)
        cid = intent.getStringExtra("cid")
        tid = intent.getStringExtra("tid")
        title = intent.getStringExtra("title")
        finish = intent.getBooleanExtra("finish", false)
        planId = intent.getStringExtra("planId")
        gradeId=intent.getStringExtra("gradeId")
        subjectId=intent.getStringExtra("subjectId")
        iv_subject_title.text = title
        // Themes the header from type, which was read just above.
        setPublicBgByType()

        tv_subjet_error_book.setOnClickListener(View.OnClickListener {
            getReflectionByUserAndCourse()
        })

        tv_subjet_report.setOnClickListener(View.OnClickListener {
            getReport()
        })

        // First item load; onResume also calls getCourseItemInfo, so on first display two loads
        // may run. Each one clears and refills lin_detail.
        getCourseItemInfo()
    }


      /**
       * Fetches reflection data for the subject, course and class, then looks up the position of
       * each id in the returned lists. ReflectionActivity opens only when all three are found;
       * otherwise, and on any failure, the empty text is shown.
       */
      fun getReflectionByUserAndCourse() {
          ReflectionService.getInstance().getReflectionByUserAndCourse(subjectId,cid,tid)
                  .enqueue(object : Callback<ReflecDataResponse> {
                      override fun onResponse(call: Call<ReflecDataResponse>?, response: Response<ReflecDataResponse>?) {
                          loading_layout.visibility = View.GONE
                          val resp = response?.body()
                          if (resp != null && resp.success) {
                              // A successful response is assumed to carry data, kejiang, subject
                              // and course; the !! operators throw if any of them is null.
                              val data=resp.data!!
                              // result false means there is nothing to reflect on yet.
                              if(!data.result){
                                  showToast(errorBookEmptyText)
                                  return
                              }
                              val kejiang=data.kejiang!!
                              val kejiangList=kejiang.list

                              // When the kejiang list is null or empty, nothing happens: no screen
                              // opens and no toast appears.
                              if(kejiangList!=null&&kejiangList.size>0){
                                  var subjectIndex=-1
                                  val subjectBean=data.subject!!
                                  val subjectList=subjectBean.list
                                  if(subjectList!=null&&subjectList.size>0){
                                      // The loop does not stop at a match, so if disciplineId
                                      // repeats, the last matching index wins. The course and
                                      // kejiang loops behave the same way.
                                      for (i in 0..(subjectList.size-1)){
                                          if(subjectList[i].disciplineId.equals(subjectId)){
                                              subjectIndex=i
                                          }
                                      }
                                  }

                                  var courseIndex=-1
                                  val courseBean=data.course!!
                                  val subList=courseBean.list
                                  if(subList!=null&&subList.size>0){
                                      for (i in 0..(subList.size-1)){
                                          if(subList[i].courseId.equals(cid)){
                                              courseIndex=i
                                          }
                                      }
                                  }

                                  var kjCodeIndex=-1
                                  for (i in 0..(kejiangList.size-1)){
                                      if(kejiangList[i].disciplineClassId.equals(tid)){
                                          kjCodeIndex=i
                                      }
                                  }

                                  // -1 in any index means that id was not in its list, so the
                                  // error book is treated as empty.
                                  if(subjectIndex>=0&&courseIndex>=0&&kjCodeIndex>=0) {

                                      val intent = Intent(context, ReflectionActivity::class.java)
                                      intent.putExtra("type", 2)
                                      intent.putExtra("subjectId",subjectId)
                                      intent.putExtra("cid",cid)
                                      intent.putExtra("kjCode",tid)
                                      intent.putExtra("subjectIndex",subjectIndex)
                                      intent.putExtra("courseIndex",courseIndex)
                                      // Sent one higher than the list position. For example, a
                                      // match at position 0 is sent as 1, while subjectIndex and
                                      // courseIndex stay zero-based.
                                      intent.putExtra("keCodeIndex",kjCodeIndex+1)
                                      startActivity(intent)
                                  }else{
                                      showToast(errorBookEmptyText)
                                  }
                              }


                          } else {
                              showToast(errorBookEmptyText)
                          }

                      }

                      override fun onFailure(call: Call<ReflecDataResponse>?, t: Throwable?) {
                          showToast(errorBookEmptyText)
                      }
                  })
      }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // The unlock event reloads the items so that lock states and layouts reflect the newly
        // unlocked level.
        if(event.type== MessageEvent.REFRESH_QUESTION_LEVEL) {
            println("接收到解锁的消息了==")
            getCourseItemInfo()
            return
        }


    }

      /**
       * Requests the report for this course, class and grade for the current user. A non-empty
       * data string is opened as a web page through OpenHandler; otherwise the server's msg is
       * toasted.
       */
      fun getReport(){
          MyUserService.getInstance().getReport(cid,tid,gradeId,com.caldalix.sunseducation.http.getUserId()).enqueue(object : Callback<UserReportResponse?> {
              override fun onResponse(call: Call<UserReportResponse?>?, response: Response<UserReportResponse?>?) {
                  loading_layout.visibility = View.GONE
                  val resp = response?.body()
                  if (resp != null) {
                      // data is treated as the page address passed to OpenHandler; an empty string
                      // falls through to the message branch.
                      if(resp.data!=null&&!TextUtils.isEmpty(resp.data)) {
                          OpenHandler.startWebActivity(context,resp.data, 2,"学情报告")
                      }else if(resp.msg!=null){
                          showToast(resp.msg!!)
                      }

                  }
              }

              // A network failure only hides the loading view, without any message.
              override fun onFailure(call: Call<UserReportResponse?>?, t: Throwable?) {
                  loading_layout.visibility = View.GONE
              }
          })
      }



    /**
     * Loads the item list for cid, tid and gradeId. Only a successful, non-empty list rebuilds the
     * views; an empty or failed response leaves the current list on screen.
     */
    fun getCourseItemInfo(){
        CourseService.getInstance().getCourseItemInfo(cid,tid,gradeId).enqueue(object : Callback<ItemInfoResponse?> {
            override fun onResponse(call: Call<ItemInfoResponse?>?, response: Response<ItemInfoResponse?>?) {
                loading_layout.visibility = View.GONE
                val resp = response?.body()
                if (resp != null && resp.success) {
                    val tListBean: List<ItemInfo>? =  resp.data
                    if(tListBean!=null&&tListBean.size>0)
                        setFunctionbgByType(tListBean)
                }
            }

            override fun onFailure(call: Call<ItemInfoResponse?>?, t: Throwable?) {
                loading_layout.visibility = View.GONE
            }
        })
    }


    /**
     * Inflates one view per item into lin_detail, picking a layout from finish and locked, an icon
     * from itemFieldName and type, and a title color from type. Each view gets a click handler
     * that routes by itemFieldName and isDetails.
     */
    fun setFunctionbgByType(itemInfos:List<ItemInfo>?) {
        // Clearing first keeps repeated loads from stacking duplicate rows.
        lin_detail.removeAllViews()
        for (i in 0 until itemInfos!!.size) {
            val itemInfo = itemInfos[i]
            // A null entry ends the build early; rows added before it stay, and later items are
            // dropped.
            if (itemInfo == null){
                return
            }
            // Locked items ("1") get the lock layout unless the lesson is finished.
            val functionView:View= if(finish){
                LayoutInflater.from(context).inflate(R.layout.subject_detail_function_open_item, null)
            }else{
                if(itemInfo.locked == "1"){
                    LayoutInflater.from(context).inflate(R.layout.subject_detail_function_lock_item, null)
                }else{
                    LayoutInflater.from(context).inflate(R.layout.subject_detail_function_open_item, null)
                }
            }
            // The row index is stored as the tag so that the click handler can look up the item
            // from the list captured in the closure.
            functionView.setTag(i)
            functionView.setOnClickListener(View.OnClickListener {
                val info=itemInfos[functionView.tag as Int]
                // A locked item only toasts, even when finish forced the open layout.
                if(info.locked == "1"){
                    showToast("未解锁")
                }else{
                            // Preview and review open the video screen when isDetails is "1";
                            // otherwise they toast that there is no data.
                            if(info.itemFieldName == "preview" || info.itemFieldName ==  "review"){
                                if(info.isDetails=="1"){
                                    //跳转视频
                                    val intent = Intent(context, SubjectVideoActivity::class.java)
                                    intent.putExtra("videoType", info.itemFieldName)
                                    intent.putExtra("itemCode", info.item_code)
                                    intent.putExtra("tid", tid)
                                    intent.putExtra("cid", cid)
                                    intent.putExtra("gradeId", gradeId)
                                    intent.putExtra("type", type)
                                    intent.putExtra("planId", info.planId)
                                    intent.putExtra("from", "Preview")
                                    context.startActivity(intent)
                                }else{
                                    showToast("暂无数据")
                                }
                            }else if(info.itemFieldName == "assignment"){

                                    // Assignment with details opens the question screen with
                                    // isPush false.
                                    if(info.isDetails=="1"){
                                        val intent = Intent(context, SubjectQuestionActivity::class.java)
                                        intent.putExtra("scheduleType", info.itemFieldName)
                                        intent.putExtra("itemCode", info.item_code)
                                        intent.putExtra("isPush", false)
                                        intent.putExtra("tid", tid)
                                        intent.putExtra("cid", cid)
                                        intent.putExtra("gradeId", gradeId)
                                        intent.putExtra("type", type)
                                        intent.putExtra("planId", info.planId)
                                        context.startActivity(intent)
                                    }else{

                                        // Without details, the routing depends on which URLs are
                                        // non-empty. With answerUrl and weikeUrl set, the video
                                        // opens. With only answerUrl set, the answer image opens
                                        // with isupdate "1". With only weikeUrl set, the video
                                        // opens and then the upload screen. With neither set, only
                                        // the upload screen opens.
                                        if(""!=info.answerUrl){
                                            if(""!=info.weikeUrl){
                                                val intent = Intent(context, ZhiBoVideoActivity::class.java)
                                                intent.putExtra("video_url", info.weikeUrl)
                                                intent.putExtra("tid", tid)
                                                intent.putExtra("cid", cid)
                                                intent.putExtra("gradeId", gradeId)
                                                intent.putExtra("type", type)
                                                intent.putExtra("planId", info.planId)
                                                context.startActivity(intent)
                                            }else {
                                                //显示跳转查看图片
                                                val intent = Intent(context, MZuoYeImgActivity::class.java)
                                                intent.putExtra("imgUrl", info.answerUrl)
                                                intent.putExtra("tid", tid)
                                                intent.putExtra("cid", cid)
                                                intent.putExtra("gradeId", gradeId)
                                                intent.putExtra("type", type)
                                                intent.putExtra("planId", info.planId)
                                                intent.putExtra("isupdate", "1")
                                                context.startActivity(intent)
                                            }
                                        } else if(""!=info.weikeUrl) {
                                            val intent = Intent(context, ZhiBoVideoActivity::class.java)
                                            intent.putExtra("video_url", info.weikeUrl)
                                            intent.putExtra("tid", tid)
                                            intent.putExtra("cid", cid)
                                            intent.putExtra("gradeId", gradeId)
                                            intent.putExtra("type", type)
                                            intent.putExtra("planId", info.planId)
                                            context.startActivity(intent)

                                            // The "zuoye_zhuguan" source tag sends this upload
                                            // screen into its homework flow; the same tag is used
                                            // in the no-URL branch below.
                                            val intent2 = Intent(context, SelectImageActivity::class.java)
                                            intent2.putExtra("from", "zuoye_zhuguan")
                                            intent2.putExtra("tid", tid)
                                            intent2.putExtra("cid", cid)
                                            intent2.putExtra("gradeId", gradeId)
                                            intent2.putExtra("type", type)
                                            intent2.putExtra("planId", info.planId)
                                            context.startActivity(intent2)
                                        }else {
                                            //显示跳转上传图片
                                            val intent = Intent(context, SelectImageActivity::class.java)
                                            intent.putExtra("from", "zuoye_zhuguan")
                                            intent.putExtra("tid", tid)
                                            intent.putExtra("cid", cid)
                                            intent.putExtra("gradeId", gradeId)
                                            intent.putExtra("type", type)
                                            intent.putExtra("planId", info.planId)
                                            context.startActivity(intent)
                                        }
                                    }
                            }else {

                                    // Every other itemFieldName (for example testBefore, powerUp,
                                    // exercise) opens the question screen when details exist, with
                                    // score_type set to the field name.
                                    if(info.isDetails=="1"){
                                        //跳转试卷
                                        val intent = Intent(context, SubjectQuestionActivity::class.java)
                                        intent.putExtra("scheduleType", info.itemFieldName)
                                        intent.putExtra("itemCode", info.item_code)
                                        intent.putExtra("isPush", false)
                                        intent.putExtra("tid", tid)
                                        intent.putExtra("cid", cid)
                                        intent.putExtra("gradeId", gradeId)
                                        intent.putExtra("type", type)
                                        intent.putExtra("planId", info.planId)
                                        intent.putExtra("score_type", info.itemFieldName)
                                        context.startActivity(intent)
                                    }else{
                                        showToast("暂无数据")
                                    }
                        }
                }
            })

            // imgRes stays 0 for an unknown itemFieldName or a type outside 1 to 4.
            var imgRes=0
            when (itemInfo.itemFieldName) {
                "preview"->when (type) {
                    1->imgRes=R.mipmap.iv_mathematics_preview_bg
                    2->imgRes=R.mipmap.iv_physics_preview_bg
                    3->imgRes=R.mipmap.iv_chemistry_preview_bg
                    4->imgRes=R.mipmap.iv_english_preview_bg
                }
                "review"->when (type) {
                    1->imgRes=R.mipmap.iv_mathematics_consolidate_bg
                    2->imgRes=R.mipmap.iv_physics_consolidate_bg
                    3->imgRes=R.mipmap.iv_chemistry_consolidate_bg
                    4->imgRes=R.mipmap.iv_english_consolidate_bg
                }
                "testBefore"-> when (type) {
                    1->imgRes=R.mipmap.iv_mathematics_pre_test_bg
                    2->imgRes=R.mipmap.iv_physics_pre_test_bg
                    3->imgRes=R.mipmap.iv_chemistry_pre_test_bg
                    4->imgRes=R.mipmap.iv_english_pre_test_bg
                }
                "powerUp"->when (type) {
                    1->imgRes=R.mipmap.iv_mathematics_class_up_bg
                    2->imgRes=R.mipmap.iv_physics_class_up_bg
                    3->imgRes=R.mipmap.iv_chemistry_class_up_bg
                    4->imgRes=R.mipmap.iv_english_class_up_bg
                }
                "exercise"->when (type) {
                    1->imgRes=R.mipmap.iv_mathematics_classroom_exercises_bg
                    2->imgRes=R.mipmap.iv_physics_classroom_exercises_bg
                    3->imgRes=R.mipmap.iv_chemistry_classroom_exercises_bg
                    4->imgRes=R.mipmap.iv_english_classroom_exercises_bg
                }
                "assignment"-> {

                    // A null or empty overAnswerList selects the not-done homework icon; a
                    // non-empty one selects the questionnaire-answer icon.
                    if (overAnswerList == null || overAnswerList!!.isEmpty()) {
                        // 学员未做作业
                        when (type) {
                            1->imgRes=R.mipmap.iv_mathematics_homework_bg
                            2->imgRes=R.mipmap.iv_physics_homework_bg
                            3->imgRes=R.mipmap.iv_chemistry_homework_bg
                            4->imgRes=R.mipmap.iv_english_homework_bg
                        }

                    } else {
                        // 学员已做，查看作业问卷
                        when (type) {
                            1->imgRes=R.mipmap.iv_mathematics_wen_answer
                            2->imgRes=R.mipmap.iv_physics_wen_answer
                            3->imgRes=R.mipmap.iv_chemistry_wen_answer
                            4->imgRes=R.mipmap.iv_english_wen_answer
                        }
                    }
                }
            }

            // Title color follows the subject, and any other type uses colorBaseTitle.
            var color = 0
            when (type) {
                1->color=R.color.schedule_mathematics
                2->color=R.color.schedule_pahysics
                3->color=R.color.schedule_chemical
                4->color=R.color.schedule_english
                else-> color = R.color.colorBaseTitle
            }
            // Both item layouts must contain iv_function_img and tv_function_title, because these
            // lookups run whichever layout was inflated.
            val iv_function_img:ImageView=functionView.findViewById(R.id.iv_function_img)
            iv_function_img.setImageResource(imgRes)
            val tv_function_title:TextView=functionView.findViewById(R.id.tv_function_title)
            tv_function_title.setText(itemInfo.item_alias)
            tv_function_title.setTextColor(ContextCompat.getColor(context, color))
            lin_detail.addView(functionView)
        }
    }

    /**
     * Accessor pair for overAnswerList, which setFunctionbgByType reads on the next rebuild.
     */
    fun getOverAnswerList(): List<AnswerList>? {
        return overAnswerList
    }

    fun setOverAnswerList(overAnswerList: List<AnswerList>?) {
        this.overAnswerList = overAnswerList
    }

    /**
     * Click listener for MyDialog1 that only reacts to the queding button, by dismissing the
     * dialog held in myDialog1.
     */
    private val dailogceping1 = View.OnClickListener { v ->
        when (v.getId()) {
            R.id.queding -> myDialog1!!.dissmis()
        }
    }

    /**
     * Reloads the items each time the screen returns to the foreground, so that progress made in
     * child screens shows.
     */
    override fun onResume() {
        super.onResume()
        getCourseItemInfo()
        // The static flag is cleared before the dialog is shown, so each successful upload
        // produces the dialog only once.
        if (OkShowPhoneActivity.upzuoyeSuccess) {
            OkShowPhoneActivity.upzuoyeSuccess = false
            myDialog1 = MyDialog1(context, dailogceping1)
            myDialog1!!.Create(OkShowPhoneActivity.upzuoye_Msg, "确定")
        }
    }

    /**
     * Chooses the header background, title drawable, report icon and error-book icon for type 1 to
     * 4. Any other type leaves all four ids at 0.
     */
    fun setPublicBgByType() {
        var main_cons=0
        var iv_subject_title=0
        var iv_subjet_report=0
        var iv_subjet_error_book=0

        // The local variables reuse the names of synthetic view properties. Inside this method,
        // iv_subject_title therefore refers to the Int, which is why the header views are looked
        // up with findViewById below.
        when (type) {
            1->{
                main_cons=R.mipmap.iv_mathematics_video_bg
                iv_subject_title=R.drawable.iv_mathematics_title1
                iv_subjet_report=R.mipmap.iv_mathematics_report
                iv_subjet_error_book=R.mipmap.iv_shuxue_error_book
            }
            2->{
                main_cons=R.mipmap.iv_physics_video_bg
                iv_subject_title=R.drawable.iv_physics_title1
                iv_subjet_report=R.mipmap.iv_physics_report
                iv_subjet_error_book=R.mipmap.iv_wuli_error_book
            }
            3->{
                main_cons=R.mipmap.iv_chemistry_video_bg
                iv_subject_title=R.drawable.iv_chemistry_title1
                iv_subjet_report=R.mipmap.iv_chemistry_report
                iv_subjet_error_book=R.mipmap.iv_huaxue_error_book
            }
            4->{
                main_cons=R.mipmap.iv_english_video_bg
                iv_subject_title=R.drawable.iv_english_title1
                iv_subjet_report=R.mipmap.iv_english_report
                iv_subjet_error_book=R.mipmap.iv_yingyu_error_book
            }
        }
        // tv_subjet_report and tv_subjet_error_book are not shadowed, so they are reached through
        // the synthetic properties.
        main_cons.also {findViewById<ImageView>(R.id.main_cons).setImageResource(it)}
        iv_subject_title.also {findViewById<TextView>(R.id.iv_subject_title).setBackgroundResource(it)}
        iv_subjet_report.also {tv_subjet_report.setImageResource(it)}
        iv_subjet_error_book.also {tv_subjet_error_book.setImageResource(it)}
    }



    /**
     * Layout inflated by BaseActivity; its ids back every synthetic view reference in this class.
     */
    override fun getViewLayoutId(): Int = R.layout.activity_subject_detail
}
