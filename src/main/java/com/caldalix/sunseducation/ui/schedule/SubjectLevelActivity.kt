/*
 * Shows one course's levels for a subject as a vertical list of inflated rows styled by subject
 * type, and sends taps on to detail, homework photo, video, reflection and study-report screens.
 * init reads the intent extras, wires the buttons and paints the backgrounds. onResume and the
 * refresh event both call getCourseTeachList, which stores levels, gradeId, subjectId and isclick
 * and then rebuilds the rows through setLevelByType. The error-book and report buttons only make
 * requests once levels holds a non-empty list. A row's photo click writes planId just before
 * openZuoYeImg or selectImage reads that field.
 */
package com.caldalix.sunseducation.ui.schedule

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.Teachlist
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.ReflecDataResponse
import com.caldalix.sunseducation.http.ReflectionService
import com.caldalix.sunseducation.http.TeachListResponse
import com.caldalix.sunseducation.http.UserReportResponse
import com.caldalix.sunseducation.http.getUserId
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.marumeng.MZuoYeImgActivity
import com.caldalix.sunseducation.ui.marumeng.ZhiBoVideoActivity
import com.caldalix.sunseducation.ui.marumeng.phoneImg.SelectImageActivity
import com.caldalix.sunseducation.ui.reflection.ReflectionActivity
import com.caldalix.sunseducation.utils.EventBusUtil
import kotlinx.android.synthetic.main.activity_subject_level_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 学科等级页，展示开课阶段，点击后进入到下一级 SubjectDetailActivity
 */
class SubjectLevelActivity : BaseActivity() {

    //当前传递过来的学科的类型
    var type = 1
    //传递过来的课程id
    var cid = ""
    /**
     * Holds the plan id of the row whose photo button was tapped last; openZuoYeImg and
     * selectImage forward it in their intents.
     */
    var planId = ""
    //传递过来当前的年级Id
    var gradeId = ""
    //当前科目id
    var subjectId = ""
    //传递过来的标题
    var title = ""
    //网络请求已开班过来的列表
    var levels: List<Teachlist.ListBean>? = null
    /**
     * Read in init from the "ninaji" extra and passed as the third argument of getCourseTeachList.
     */
    var shiftId = ""

    //网络请求返回的状态决定等级条目是否可点击
    var isclick = true

    /**
     * Toast shown when the error-book or report button is tapped while levels is null or empty.
     */
    var emptyText = "课程内容暂未上线，敬请期待..."
    /**
     * Toast used by every unsuccessful outcome of getReflectionByUserAndCourse: request failure, a
     * null or unsuccessful body, result false, an empty course list, or an unmatched index.
     */
    val errorBookEmptyText = "快去答题吧，这里还没有题目呢！"

    /**
     * Request code sent with string_array when selectImage asks for storage access.
     */
    val PERMISSION_REQUEST_CODE: Int = 0
    /**
     * Both storage permissions are requested together, matching the pair that selectImage checks.
     */
    var string_array = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun getViewLayoutId(): Int {
        return R.layout.activity_subject_level_detail
    }

    /**
     * Extras are read before anything else uses them, and type falls back to 1 when absent.
     * subjectId is not an extra, so it stays empty until getCourseTeachList fills it from the
     * server.
     */
    override fun init() {
        type = intent.getIntExtra("type", 1)
        cid = intent.getStringExtra("cid")
        gradeId = intent.getStringExtra("gradeId")
        title = intent.getStringExtra("title")
        shiftId = intent.getStringExtra("ninaji")
        // Registered here and unregistered in onDestroy, so refresh events reach this screen for
        // its whole lifetime.
        EventBusUtil.register(this)
        iv_subject_title.setText(title)
        iv_wide_back.setOnClickListener {
            finish()
        }
        tv_subjet_error_book.setOnClickListener {
            // Uses levels as the sign of a loaded course, so before the first successful list load
            // only emptyText is shown.
            if (levels==null || levels!!.size==0) {
                showToast(emptyText)
            }else{
                getReflectionByUserAndCourse()
            }
        }
        tv_subjet_report.setOnClickListener {
            if (levels==null || levels!!.size==0) {
                showToast(emptyText)
            }else{
                getReport()
            }
        }
        // Must run after type is read above, because every background resource it picks depends on
        // type.
        setPublicBgByType()
    }

    /**
     * Reloads the level list every time the screen returns to the foreground, so progress made in
     * child screens shows up here. On first start this runs after init.
     */
    override fun onResume() {
        super.onResume()
        getCourseTeachList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * Delivered on the main thread, so the list reload and view changes it triggers are allowed
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.type == MessageEvent.REFRESH_QUESTION_LEVEL) {
            println("接收到解锁的消息了==")
            getCourseTeachList()
        }
    }

    /**
     * Finds the positions of subjectId and cid inside the server's subject and course lists and
     * opens ReflectionActivity with both indices. If either position is missing, or the response
     * is unusable, it shows errorBookEmptyText instead.
     */
    fun getReflectionByUserAndCourse() {
        ReflectionService.getInstance().getReflectionByUserAndCourse(subjectId, cid, "").enqueue(object :Callback<ReflecDataResponse>{
            override fun onFailure(call: Call<ReflecDataResponse>?, t: Throwable?) {
                showToast(errorBookEmptyText)
            }

            override fun onResponse(call: Call<ReflecDataResponse>?, response: Response<ReflecDataResponse>?) {
                // Only the response path hides the loading layout; onFailure above just shows the
                // toast.
                loading_layout.visibility = View.GONE
                val rep = response?.body()
                if (rep != null && rep.success) {
                    // Assumes a successful body always carries data.
                    val rep_data = rep.data!!
                    if (!rep_data.result) {
                        showToast(errorBookEmptyText)
                    }else{
                        val course = rep_data.course
                        val courseList = course!!.list
                        if (courseList != null && courseList.size>0) {
                            val subjects = rep_data.subject
                            // The loop does not stop at the first match, so the last match wins.
                            // For example, disciplineIds [a, b, a] with subjectId a give
                            // subjectIndex 2.
                            var subjectIndex = -1
                            val subjectList = subjects!!.list
                            if (subjectList != null && subjectList.size>0) {
                                subjectList.indices.forEach {
                                    if (subjectList[it].disciplineId.equals(subjectId)) {
                                        subjectIndex = it
                                    }
                                }
                            }
                            var courseIndex = -1
                            courseList.indices.forEach {
                                if (courseList[it].courseId.equals(cid)) {
                                    courseIndex = it
                                }
                            }
                            // Both indices must be found. A null or empty subject list leaves
                            // subjectIndex at -1, which leads to the toast.
                            if (subjectIndex>=0 && courseIndex>=0) {
                                val intent = Intent(context, ReflectionActivity().javaClass)
                                intent.putExtra("type",1)
                                intent.putExtra("subjectId",subjectId)
                                intent.putExtra("cid",cid)
                                intent.putExtra("subjectIndex", subjectIndex)
                                intent.putExtra("courseIndex", courseIndex)
                                startActivity(intent)
                            }else{
                                showToast(errorBookEmptyText)
                            }
                        }else{
                            showToast(errorBookEmptyText)
                        }
                    }
                }else{
                    showToast(errorBookEmptyText)
                }
            }

        })
    }

    /**
     * 课程内的等级比如（开课阶段、牛刀小试），此科目在当前年级下，对某一科目所对应的开课阶段，
     * 加载的网络请求是已开班后，在已开班中 再取出该科目对应的所有开课阶段数据
     */
    fun getCourseTeachList() {
        // Sends cid, gradeId and shiftId. The response supplies the level rows plus the gradeId,
        // subjectId, title and status that this screen adopts.
        CourseService.getInstance().getCourseTeachList(cid, gradeId, shiftId).enqueue(object : Callback<TeachListResponse> {
            override fun onFailure(call: Call<TeachListResponse>?, t: Throwable?) {
                // Rows from an earlier successful load stay in lin_levels; only the empty view is
                // added on top of them.
                loading_layout.visibility = View.GONE
                tv_empty.visibility = View.VISIBLE
            }

            override fun onResponse(call: Call<TeachListResponse>?, response: Response<TeachListResponse>?) {
                loading_layout.visibility = View.GONE
                val body = response?.body()
                if (body != null && body.success) {
                    val data = body.data
                    if (data != null) {
                        // levels is replaced even when the new list is null or empty, and that in
                        // turn makes both buttons fall back to emptyText.
                        levels = data.list
                        if (levels != null && levels!!.size != 0) {
                            tv_empty.visibility = View.GONE
                            // A null gradeId returns with the empty view hidden. It keeps the old
                            // gradeId and subjectId and skips setLevelByType, so no rows are
                            // rebuilt.
                            if (data.gradeId == null) {
                                return
                            }
                            gradeId = data.gradeId
                            subjectId = data.subjectId
                            iv_subject_title.text = data.title
                            // "normal" makes rows open their detail screen and shows both buttons.
                            // "others" switches rows to photo mode and hides both buttons. Any
                            // other status keeps the previous isclick and button visibility.
                            if (data.status.equals("normal")) {
                                isclick = true
                                tv_subjet_error_book.visibility = View.VISIBLE
                                tv_subjet_report.visibility = View.VISIBLE
                            } else if (data.status.equals("others")) {
                                isclick = false
                                tv_subjet_error_book.visibility = View.GONE
                                tv_subjet_report.visibility = View.GONE
                            }
                            setLevelByType()
                            return
                        }
                    }
                }
                // Reached when the body is null or unsuccessful, data is null, or the list is null
                // or empty.
                tv_empty.visibility = View.VISIBLE
            }
        })
    }

    /**
     * 返回一个服务器查询的数据，有个链接，直接跳转网页进行查看学情报告
     */
    fun getReport() {
        // Sends cid, an empty string, gradeId and the current user id. The response data is
        // expected to be a link that opens in the web screen titled 学情报告.
        MyUserService.getInstance().getReport(cid,"",gradeId, com.caldalix.sunseducation.http.getUserId()) .enqueue(object :Callback<UserReportResponse>{
            override fun onFailure(call: Call<UserReportResponse>?, t: Throwable?) {
                loading_layout.visibility = View.GONE
            }

            override fun onResponse(call: Call<UserReportResponse>?, response: Response<UserReportResponse>?) {
                loading_layout.visibility = View.GONE
                val body = response?.body()
                if (body != null) {
                    // A non-empty link is opened; otherwise a non-null msg is toasted. A null body
                    // does nothing beyond hiding the loading layout.
                    if (body.data != null && !TextUtils.isEmpty(body.data)) {
                        OpenHandler.startWebActivity(context, body.data, 2,"学情报告")
                    } else if (body.msg!=null) {
                        showToast(body.msg!!)
                    }
                }
            }
        })
    }

    /**
     * 根据当前的类型进行添加 已开通等级
     */
    fun setLevelByType() {
        // Rebuilds lin_levels from levels, with one inflated row per entry numbered from 1.
        if (levels == null || levels!!.size == 0) {
            return
        }
        // Clears the old rows first so repeated refreshes from onResume and events do not stack
        // duplicates.
        lin_levels.removeAllViews()
        println("刷新了")
        for (i in 0..levels!!.size - 1) {
            // A null entry ends the rebuild at that point; rows before it remain and entries after
            // it are not added.
            val level = levels!![i] ?: return
            val itemView = LayoutInflater.from(context).inflate(R.layout.subject_deatil_round_over_item, null)
            // The bean is kept on the view's tag, and the listeners and styling below read it back
            // from there.
            itemView.tag = level
            // In clickable mode the photo and feedback area is hidden and the whole row opens
            // SubjectDetailActivity.
            if (isclick) { //可以点击
                itemView.findViewById<LinearLayout>(R.id.tv_subject_new_ll).visibility = View.GONE
                itemView.setOnClickListener {
                    val tag = itemView.tag as Teachlist.ListBean
                    val intent = Intent(context, SubjectDetailActivity().javaClass)
                    intent.putExtra("cid", cid)
                    intent.putExtra("title", tag.cTitle)
                    // finish is true only when isComplete equals 1.
                    intent.putExtra("finish", tag.isComplete == 1)
                    intent.putExtra("tid", tag.tid)
                    intent.putExtra("type", type)
                    intent.putExtra("planId", tag.planId)
                    intent.putExtra("gradeId", gradeId)
                    intent.putExtra("subjectId", subjectId)
                    context.startActivity(intent)
                }
            } else { //不可以点击
                // Non-clickable mode has three cases. If answerUrl and weikeUrl are both
                // non-empty, the feedback icon and spacer show, the photo opens the answer image
                // with isupdate "0", and feedback opens the video. With only answerUrl, the photo
                // uses isupdate "1". Without answerUrl, the photo starts image selection.
                val tag = itemView.tag as Teachlist.ListBean
                itemView.findViewById<LinearLayout>(R.id.tv_subject_new_ll).visibility = View.VISIBLE
                if (!tag.answerUrl.equals("")) {
                    if (!tag.weikeUrl.equals("")) {
                        itemView.findViewById<ImageView>(R.id.tv_subject_fankui).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.tv_subject_zhanwei).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.tv_subject_phone).setOnClickListener {
                            // planId is written before the call because openZuoYeImg reads the
                            // field, not a parameter.
                            planId = tag.planId
                            openZuoYeImg(tag.answerUrl, tag.tid, "0")
                        }
                        itemView.findViewById<ImageView>(R.id.tv_subject_fankui).setOnClickListener {
                            openZhiBo(tag.weikeUrl)
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.tv_subject_fankui).visibility = View.GONE
                        itemView.findViewById<View>(R.id.tv_subject_zhanwei).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.tv_subject_phone).setOnClickListener {
                            planId = tag.planId
                            openZuoYeImg(tag.answerUrl, tag.tid, "1")
                        }
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.tv_subject_fankui).visibility = View.GONE
                    itemView.findViewById<View>(R.id.tv_subject_zhanwei).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.tv_subject_phone).setOnClickListener {
                        planId = tag.planId
                        selectImage(tag.tid)
                    }
                }
            }
            // These are defaults for types outside the when. Only types 1 to 3 override the color,
            // so 4 to 10 keep schedule_colorpurse, while the else branch uses colorPrimary.
            var levelColor = R.color.schedule_colorpurse
            var bottomImgRes = R.mipmap.iv_mathematics_round_bottom
            // The icon resources stay 0 when type is not 1 to 10, so those image views get no
            // picture.
            var kuangImgRes = 0
            var phonePhoto =0
            var phoneOkPhoto = 0
            // Each subject type picks its own set of bottom, feedback, photo and photo-done
            // images. Types 8 and 9 are listed out of numeric order, but because matching is by
            // value their order does not matter.
            when (type) {
                1 -> {
                    bottomImgRes = R.mipmap.iv_shuxue_round_bottom
                    kuangImgRes = R.mipmap.fankui_shuxue
                    phonePhoto = R.mipmap.phone_shuxue
                    phoneOkPhoto = R.mipmap.phone_shuxue_ok
                    levelColor =R.color.colorPrimary
                }

                2 -> {
                    bottomImgRes = R.mipmap.iv_wuli_round_bottom
                    kuangImgRes = R.mipmap.fankui_wuli
                    phonePhoto = R.mipmap.phone_wuli
                    phoneOkPhoto = R.mipmap.phone_wuli_ok
                    levelColor = R.color.schedule_colorblue
                }

                3 -> {
                    bottomImgRes = R.mipmap.iv_huaxue_round_bottom
                    kuangImgRes = R.mipmap.fankui_huaxue
                    phonePhoto = R.mipmap.phone_huaxue
                    phoneOkPhoto = R.mipmap.phone_huaxue_ok
                    levelColor = R.color.schedule_colorlight
                }

                4 -> {
                    bottomImgRes = R.mipmap.iv_yingyu_round_bottom
                    kuangImgRes = R.mipmap.fankui_yingyu
                    phonePhoto = R.mipmap.phone_yingyu
                    phoneOkPhoto = R.mipmap.phone_yingyu_ok
                }

                5 -> {
                    bottomImgRes = R.mipmap.iv_dili_round_bottom
                    kuangImgRes = R.mipmap.fankui_dili
                    phonePhoto = R.mipmap.phone_dili
                    phoneOkPhoto = R.mipmap.phone_dili_ok
                }

                6 -> {
                    bottomImgRes = R.mipmap.iv_lishi_round_bottom
                    kuangImgRes = R.mipmap.fankui_lishi
                    phonePhoto = R.mipmap.phone_lishi
                    phoneOkPhoto = R.mipmap.phone_lishi_ok
                }

                7 -> {
                    bottomImgRes = R.mipmap.iv_shengwu_round_bottom
                    kuangImgRes = R.mipmap.fankui_shengwu
                    phonePhoto = R.mipmap.phone_shengwu
                    phoneOkPhoto = R.mipmap.phone_shengwu_ok
                }

                9 -> {
                    bottomImgRes = R.mipmap.iv_zhengzhi_round_bottom
                    kuangImgRes = R.mipmap.fankui_zhengzhi
                    phonePhoto = R.mipmap.phone_zhegnzhi
                    phoneOkPhoto = R.mipmap.phone_zhengzhi_ok
                }

                8 -> {
                    bottomImgRes = R.mipmap.iv_wenzong_round_bottom
                    kuangImgRes = R.mipmap.fankui_wenzong
                    phonePhoto = R.mipmap.phone_wenzong
                    phoneOkPhoto = R.mipmap.phone_wenzong_ok
                }

                10 -> {
                    bottomImgRes = R.mipmap.iv_yuwen_round_bottom
                    kuangImgRes = R.mipmap.fankui_yuwen
                    phonePhoto = R.mipmap.phone_yuwen
                    phoneOkPhoto = R.mipmap.phone_yuwen_ok
                }

                else -> {
                    levelColor = R.color.colorPrimary
                }
            }
            val tag = itemView.tag as Teachlist.ListBean
            itemView.findViewById<ImageView>(R.id.iv_bottom).setImageResource(bottomImgRes)
            itemView.findViewById<ImageView>(R.id.tv_subject_fankui).setImageResource(kuangImgRes)
            // The photo button shows the "ok" variant once the row has an answerUrl, and the plain
            // variant otherwise.
            if (!tag.answerUrl.equals("")) {
                itemView.findViewById<ImageView>(R.id.tv_subject_phone).setImageResource(phoneOkPhoto)
            } else {
                itemView.findViewById<ImageView>(R.id.tv_subject_phone).setImageResource(phonePhoto)
            }
            val tvSubjectLevel = itemView.findViewById<TextView>(R.id.tv_subject_level)
            tvSubjectLevel.setTextColor(ContextCompat.getColor(context, levelColor))
            // The displayed number is the 1-based position, so the third row shows "3".
            tvSubjectLevel.text = (i + 1).toString()
            itemView.findViewById<TextView>(R.id.tv_subject_title).text = levels!![i].cTitle
            lin_levels.addView(itemView)
        }
    }


    /**
     * Opens the image picker only when read and write storage are both granted. Otherwise it
     * requests both and returns, so after granting the user has to tap again.
     */
    fun selectImage(tid: String) {
        val readPermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (readPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(context, SelectImageActivity().javaClass)
            intent.putExtra("from", "zuoye_zhuguan")
            intent.putExtra("tid", tid)
            intent.putExtra("cid", cid)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("type", type)
            intent.putExtra("planId", planId)
            startActivity(intent)
        } else {
            //请求授权
            ActivityCompat.requestPermissions(this, string_array, PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Forwards the row's answer image with isupdate as a string flag, set to "0" or "1" by
     * setLevelByType, along with the screen's cid, gradeId, type and the planId field.
     */
    fun openZuoYeImg(imgUrl: String, tid: String, isupdate: String) {
        val intent = Intent(context, MZuoYeImgActivity().javaClass)
        intent.putExtra("imgUrl", imgUrl)
        intent.putExtra("isupdate", isupdate)
        intent.putExtra("tid", tid)
        intent.putExtra("cid", cid)
        intent.putExtra("gradeId", gradeId)
        intent.putExtra("type", type)
        intent.putExtra("planId", planId)
        startActivity(intent)
    }

    /**
     * Passes only the video link to the player screen.
     */
    fun openZhiBo(video_url: String) {
        val intent = Intent(context, ZhiBoVideoActivity().javaClass)
        intent.putExtra("video_url", video_url)
        startActivity(intent)
    }

    //根据类型设置当前背景相关
    fun setPublicBgByType() {
        // For a type outside 1 to 10 all three stay 0, which clears the page background and both
        // button images.
        var pageBg = 0
        var reportBg = 0
        var errorBg = 0
        when (type) {
            1 -> {
                pageBg = R.mipmap.iv_shuxue_bg
                reportBg = R.mipmap.iv_shuxue_report
                errorBg = R.mipmap.iv_shuxue_error_book
            }

            2 -> {
                pageBg = R.mipmap.iv_wuli_bg
                reportBg = R.mipmap.iv_wuli_report
                errorBg = R.mipmap.iv_wuli_error_book
            }

            3 -> {
                pageBg = R.mipmap.iv_huaxue_bg
                reportBg = R.mipmap.iv_huaxue_report
                errorBg = R.mipmap.iv_huaxue_error_book
            }

            4 -> {
                pageBg = R.mipmap.iv_yingyu_bg
                reportBg = R.mipmap.iv_yingyu_report
                errorBg = R.mipmap.iv_yingyu_error_book
            }

            5 -> {
                pageBg = R.mipmap.iv_dili_bg
                reportBg = R.mipmap.iv_dili_report
                errorBg = R.mipmap.iv_dili_error_book
            }

            6 -> {
                pageBg = R.mipmap.iv_lishi_bg
                reportBg = R.mipmap.iv_lishi_report
                errorBg = R.mipmap.iv_lishi_error_book
            }

            7 -> {
                pageBg = R.mipmap.iv_shengwu_bg
                reportBg = R.mipmap.iv_shengwu_report
                errorBg = R.mipmap.iv_shengwu_error_book
            }

            9 -> {
                pageBg = R.mipmap.iv_zhengzhi_bg
                reportBg = R.mipmap.iv_zhengzhi_report
                errorBg = R.mipmap.iv_zhengzhi_error_book
            }

            8 -> {
                pageBg = R.mipmap.iv_wenzong_bg
                reportBg = R.mipmap.iv_wenzong_report
                errorBg = R.mipmap.iv_wenzong_error_book
            }

            10 -> {
                pageBg = R.mipmap.iv_yuwen_bg
                reportBg = R.mipmap.iv_yuwen_report
                errorBg = R.mipmap.iv_yuwen_error_book
            }
        }
        lin_background.setBackgroundResource(pageBg)
        tv_subjet_report.setImageResource(reportBg)
        tv_subjet_error_book.setImageResource(errorBg)
    }

}
