/*
 * Shows one subject's one-to-one homework records as a tappable list and lets the student submit a
 * new photo for that subject. Setup reads the subject, teacher and grade values from the launching
 * Intent, themes the screen by subject type, and starts the list request. The list request runs
 * again on every resume, and each response rebuilds the list from the `levels` field. A finished
 * row opens its video, an unfinished row opens its submitted image, and the header photo button
 * opens the image picker once storage permission is held.
 */
package com.caldalix.sunseducation.ui.schedule

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.BaseResponse1
import com.caldalix.sunseducation.bean.SchduleOnebean
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.http.getUserId
import com.caldalix.sunseducation.ui.marumeng.MZuoYeImgActivity
import com.caldalix.sunseducation.ui.marumeng.ZhiBoVideoActivity
import com.caldalix.sunseducation.ui.marumeng.phoneImg.SelectImageActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubjectLevelOneActivity: BaseActivity() {
    /**
     * Holds the most recent non-empty list from the server. setLevelByType reads this field rather
     * than taking the list as a parameter, so it must be set before that call.
     */
    var levels: List<SchduleOnebean>? = null
    /**
     * Selects the background and header icon in setPublicBgByType; 1 is the default when the
     * Intent has no "type" extra.
     */
    var type: Int = 1
    var cid = ""
    var planId = ""
    var gradeId = ""
    var subjectId = ""
    var shiftId = ""
    var title: String = ""
    var username = ""
    var isclick = true
    var emptyText = "课程内容暂未上线，敬请期待..."
    val errorBookEmptyText = "快去答题吧，这里还没有题目呢！"
    /**
     * Request code passed with the storage permission request.
     */
    val PERMISSION_REQUEST_CODE = 0
    /**
     * Both storage permissions that selectImage checks and, when either is missing, requests
     * together.
     */
    var string_array = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    override fun getViewLayoutId(): Int {
        return R.layout.activity_subject_level_one
    }

    override fun init() {
        // The Intent keys differ from the property names, for example "ninaji" fills shiftId.
        // Callers must use these exact keys.
        subjectId = intent.getStringExtra("subjectid")
        type = intent.getIntExtra("type", 1)
        cid = intent.getStringExtra("cid")
        gradeId = intent.getStringExtra("gradeId")
        title = intent.getStringExtra("title")
        shiftId = intent.getStringExtra("ninaji")
        // Runs before the list loads, so the themed background shows while the request is in
        // flight.
        setPublicBgByType()
        val tv_subject_title = findViewById(R.id.iv_subject_title) as TextView
        tv_subject_title.text = title
        val iv_wide_back: ImageView = findViewById(R.id.iv_wide_back) as ImageView
        iv_wide_back.setOnClickListener {
            finish()
        }
        // Starts the first fetch. onResume fetches again, and each result redraws the whole list.
        getCourseTeachList()

        val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
        iv_photo_subject.setOnClickListener {
            selectImage(username, subjectId)
        }
    }

    override fun onResume() {
        super.onResume()
        getCourseTeachList()
    }

    fun getCourseTeachList(){
        // Sends the user id, teacher id (`cid`) and grade id. The callback runs on the activity,
        // so it updates the loading and empty views directly.
        CourseService.getInstance().getOneHomeWorkList(com.caldalix.sunseducation.http.getUserId(), cid ,gradeId).enqueue(object : Callback<BaseResponse1> {
            // A network failure hides the spinner and shows the empty message. No error text or
            // retry is offered.
            override fun onFailure(call: Call<BaseResponse1>?, t: Throwable?) {
                val loading_layout = findViewById(R.id.loading_layout) as RelativeLayout
                loading_layout.visibility = View.GONE
                val tv_empty = findViewById(R.id.tv_empty) as TextView
                tv_empty.visibility = View.VISIBLE
            }

            override fun onResponse(call: Call<BaseResponse1>?, response: Response<BaseResponse1>?) {
                val loading_layout = findViewById(R.id.loading_layout) as RelativeLayout
                loading_layout.visibility = View.GONE
                val baseResponse : BaseResponse1? = response?.body()
                // Shows the empty message in four cases: no body, success false, data null, or an
                // empty list. Only a non-empty list reaches setLevelByType.
                if(baseResponse!=null&&baseResponse.success){
                    val list = baseResponse.data
                    if(list==null){
                        //暂无数据
                        val tv_empty = findViewById(R.id.tv_empty) as TextView
                        tv_empty.visibility = View.VISIBLE
                    }else{
                        levels = list
                        if(levels == null || levels!!.size == 0){
                            //暂无数据
                            val tv_empty = findViewById(R.id.tv_empty) as TextView
                            tv_empty.visibility = View.VISIBLE
                        }else{
                            val tv_empty = findViewById(R.id.tv_empty) as TextView
                            tv_empty.visibility = View.GONE
                            // Called only after `levels` has been set to a non-empty list.
                            setLevelByType()
                        }
                    }
                }else {
                    //暂无数据
                    val tv_empty = findViewById(R.id.tv_empty) as TextView
                    tv_empty.visibility = View.VISIBLE
                }
            }
        })
    }

    fun setLevelByType() {
        // Guard so a call made without loaded data leaves the current rows unchanged.
        if (levels == null || levels!!.size == 0) {
            return
        }
        var lin_levels = findViewById(R.id.lin_levels) as LinearLayout
        // Clears old rows first. Without this, each resume would append a second copy of the list.
        lin_levels.removeAllViews()
        println("刷新了")
        for (i in levels!!.indices) {
            // A null entry stops the loop, so rows after it are not drawn. Rows already added stay
            // on screen.
            val teachbean = levels!![i] ?: return
            val holderView = LayoutInflater.from(context).inflate(R.layout.subjectone_detail_item, null)
            holderView.tag = teachbean

            // Only 1 and 0 are handled. Any other value keeps the layout's default visibility, and
            // tapping that row does nothing.
            if (teachbean.complete == 1) {
                // 已完成
                val one_img = holderView.findViewById(R.id.one_img) as ImageView
                one_img.visibility = View.VISIBLE
                val head_text = holderView.findViewById(R.id.head_text) as TextView
                head_text.visibility = View.GONE
            } else if (teachbean.complete == 0) {
                // 未完成
                val one_img = holderView.findViewById(R.id.one_img) as ImageView
                one_img.visibility = View.GONE
                val head_text = holderView.findViewById(R.id.head_text) as TextView
                head_text.visibility = View.VISIBLE
            }

            val tv_subject_title = holderView.findViewById(R.id.tv_subject_title) as TextView
            tv_subject_title.text = teachbean.time
            // The listener captures `teachbean` for this row, so each row opens its own record
            // even after the loop moves on.
            holderView.setOnClickListener {
                if (teachbean.complete == 1) {
                    // 已完成
                    //点击观看视频
                    openZhiBo(teachbean.videoUrl)
                } else if (teachbean.complete == 0) {
                    // 未完成
                    //点击查看图片
                    openZuoYeImg(teachbean.commit_img, teachbean.studentName, subjectId, teachbean.submit_time)
                }
            }
            val onebean = holderView.tag as SchduleOnebean
            lin_levels.addView(holderView)
        }
    }

    fun setPublicBgByType() {
        // Stays 0 when type is outside 1 to 11. setBackgroundResource(0) then removes the
        // background, and the header icon keeps its layout default.
        var bgResId = 0
        when (type) {
            1 -> {
                bgResId = R.mipmap.iv_shuxue_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.mathematicsone)
            }
            2 -> {
                bgResId = R.mipmap.iv_wuli_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.physicsone)
            }
            3 -> {
                bgResId = R.mipmap.iv_huaxue_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.chemistry)
            }
            4 -> {
                bgResId = R.mipmap.iv_yingyu_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.englishone)
            }
            5 -> {
                bgResId = R.mipmap.iv_dili_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.geographyone)
            }
            6 -> {
                bgResId = R.mipmap.iv_lishi_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.historyone)
            }
            7 -> {
                bgResId = R.mipmap.iv_shengwu_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.biologyone)
            }
            8 -> {
                bgResId = R.mipmap.iv_wenzong_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.wenzongone)
            }
            9 -> {
                bgResId = R.mipmap.iv_zhengzhi_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.politicsone)
            }
            10 -> {
                bgResId = R.mipmap.iv_yuwen_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.chineseone)
            }
            11 -> {
                bgResId = R.mipmap.iv_qita_bg
                val iv_photo_subject = findViewById(R.id.photo_subject) as ImageView
                iv_photo_subject.setImageResource(R.mipmap.qita_phone)
            }
        }
        var lin_background = findViewById(R.id.lin_background) as LinearLayout
        lin_background.setBackgroundResource(bgResId)
    }

    fun selectImage(usname: String, subjectId: String) {
        // Both permissions must be granted. If either is missing, only the permission request is
        // made and the picker does not open on that tap. A later tap runs the check again.
        var hasReadPermissions = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        var hasWritePermissions = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (hasReadPermissions == PackageManager.PERMISSION_GRANTED && hasWritePermissions == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(context, SelectImageActivity().javaClass)
            // "one_to_one" tells the picker which flow it serves. cid is sent under the key
            // "teacherId".
            intent.putExtra("from", "one_to_one")
            intent.putExtra("teacherId", cid)
            intent.putExtra("gradeId", gradeId)
            intent.putExtra("username", usname)
            intent.putExtra("subjectId", subjectId)
            startActivity(intent)
        }else{
            // Always asks for both permissions together, even if one is already granted.
            ActivityCompat.requestPermissions(this, string_array, PERMISSION_REQUEST_CODE)
        }
    }

    fun openZuoYeImg(imgUrl: String, username: String, subjectid: String, time: String) {
        // Opens the image viewer for an unfinished record. "isupdate" is always the string "1"
        // here.
        val intent = Intent(context, MZuoYeImgActivity().javaClass)
        intent.putExtra("from", "one_to_one")
        intent.putExtra("imgUrl", imgUrl)
        intent.putExtra("cid", cid)
        intent.putExtra("isupdate", "1")
        intent.putExtra("gradeId", gradeId)
        intent.putExtra("userName", username)
        intent.putExtra("subjectid", subjectid)
        startActivity(intent)
    }

    /**
     * Opens the video player for a finished record. Only the video URL is passed.
     */
    fun openZhiBo(video_url: String) {
        val intent = Intent(context, ZhiBoVideoActivity().javaClass)
        intent.putExtra("video_url", video_url)
        startActivity(intent)
    }
}
