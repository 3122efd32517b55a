/*
 * Shows a subject's video list: init reads course identifiers from the launching intent, picks
 * subject artwork by the numeric type, and then asks CourseService for the videos. Each returned
 * video becomes an inflated row in lin_videos. A row with no stored duration gets one computed on
 * a worker thread and posted back through a Handler. Tapping a row opens the landscape video
 * detail screen with the stored identifiers. A MyDialog1 message appears when that screen returns
 * result code 3 or 4, or when the "P_jifen" preferences flag "mess" is "true" on resume.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.CourceVideo
import com.caldalix.sunseducation.http.CourceVideoResponse
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.http.getEncodeId
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1
import com.caldalix.sunseducation.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubjectVideoActivity : BaseActivity() {
     /**
      * Chooses the subject artwork and text colour. Values 1 to 4 pick the mathematics, physics,
      * chemistry and English resources.
      */
     var type: Int? = 1
     var cid = ""
     var courseId = ""
     var videoType = ""
     var itemCode = ""
     var planId = ""
     var gradeId = ""
    /**
     * Passed unchanged to the detail screen, and never reassigned in this class.
     */
    var from = "Preview"

    override fun getViewLayoutId(): Int {
        return R.layout.activity_subject_video
    }

    override fun init() {
        findViewById<View>(R.id.iv_wide_back).setOnClickListener { finish() }

        // Defaults to 1 when the launching intent carries no "type" extra.
        type = intent.getIntExtra("type", 1)
        videoType = intent.getStringExtra("videoType")
        cid = intent.getStringExtra("cid")
        courseId = intent.getStringExtra("tid")
        itemCode = intent.getStringExtra("itemCode")
        planId = intent.getStringExtra("planId")
        gradeId = intent.getStringExtra("gradeId")
        // Stays 0 for any type outside 1 to 4, and that 0 is what setImageResource then receives.
        var imgId = 0
        when (type) {
            1 -> imgId = R.mipmap.iv_mathematics_video_bg
            2 -> imgId = R.mipmap.iv_physics_video_bg
            3 -> imgId = R.mipmap.iv_chemistry_video_bg
            4 -> imgId = R.mipmap.iv_english_video_bg
        }
        findViewById<ImageView>(R.id.main_cons).setImageResource(imgId)
        // Must run after the extras are read, because the request uses courseId and videoType.
        getCourseVideoList()
    }

    /**
     * mess holds the dialog text and mess1 holds the flag, both read from preferences on every
     * resume.
     */
    var mess = ""
    var mess1 = ""
    override fun onResume() {
        super.onResume()
        var share=getSharedPreferences("P_jifen", MODE_PRIVATE)
         mess=share.getString("Previewjifen","")
        mess1=share.getString("mess","")
        // The dialog is shown only when the flag is exactly "true". Both values are read before
        // the whole "P_jifen" file is cleared, so the same message does not reappear on the next
        // resume.
        if (mess1=="true"){
            myDialog1 =MyDialog1(context,dailogceping)
            myDialog1!!.Create(mess,"确定")
            share.edit().clear().commit()
        }
    }
    var myDialog1: MyDialog1? = null
    /**
     * Shared by every dialog created here. A click on queding dismisses whichever dialog myDialog1
     * currently points to.
     */
    private val dailogceping = View.OnClickListener { v ->
        when(v.id){
            R.id.queding->{
                myDialog1!!.dissmis()
            }
        }
    }
    /**
     * Both callbacks hide the loading layout first. A failure, a null body or success == false all
     * end in the empty state.
     */
    fun getCourseVideoList() {
        CourseService.getInstance().getCourseVideoList(getEncodeId(courseId), videoType)
                .enqueue(object : Callback<CourceVideoResponse> {
                    override fun onFailure(call: Call<CourceVideoResponse>?, t: Throwable?) {
                        findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                        tvemptyVisi(true)
                    }

                    override fun onResponse(call: Call<CourceVideoResponse>?, response: Response<CourceVideoResponse>?) {
                        findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                        val courceVideoResponse = response?.body()
                        if (null != courceVideoResponse && courceVideoResponse.success) {
                            val videoList = courceVideoResponse.data
                            initVideo(videoList)
                        } else {
                            tvemptyVisi(true)
                        }
                    }
                })
    }

     /**
      * Keeps tv_empty and lin_videos mutually exclusive: true shows only the empty text, false
      * shows only the list.
      */
     fun tvemptyVisi(empety: Boolean) {
        if (empety) {
            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lin_videos).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lin_videos).visibility = View.VISIBLE
        }
    }

     fun initVideo(videoList: List<CourceVideo>?) {
      var  container = findViewById<RelativeLayout>(R.id.container_video)
        val lin_layout_gravity = container.gravity

        // A null list and an empty list both fall through to the empty state.
        if (videoList != null && videoList.size != 0) {
            tvemptyVisi(false)
            // The range 0..size-1 visits each index once; for 3 videos it is 0, 1, 2.
            for (i in 0..videoList.size - 1) {
                 val itemView = LayoutInflater.from(context).inflate(R.layout.subject_detail_video_item, null)
                val layoutId: Int
                // Uses the same type-to-subject mapping as init, with 0 for unknown types.
                when (type) {
                    1 -> layoutId = R.mipmap.iv_mathematics_video_item_bg
                    2 -> layoutId = R.mipmap.iv_physics_video_item_bg
                    3 -> layoutId = R.mipmap.iv_chemistry_video_item_bg
                    4 -> layoutId = R.mipmap.iv_english_video_item_bg
                    else -> layoutId = 0
                }
                val courceVideo = videoList.get(i)
                itemView.findViewById<ImageView>(R.id.iv_video_img).setImageResource(layoutId)
                val tv_video_info = itemView.findViewById<TextView>(R.id.iv_video_info)
                val tv_name = itemView.findViewById<TextView>(R.id.tvtitle)

                if (TextUtils.isEmpty(courceVideo.videoTimeLength)) {
                    // The duration is computed off the main thread and posted back to the label
                    val handler = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            // A null result leaves the label as inflated. A non-String obj would
                            // fail the cast below.
                            if (msg.obj != null) {
                                val calculateMin = msg.obj as String
                                tv_video_info.text = calculateMin
                            }
                        }
                    }
                    object : Thread() {
                        override fun run() {
                            // Runs once per row that lacks a duration, so a list with five such
                            // rows starts five threads.
                            val min = Utils.getRingDuring(courceVideo.videoUrl)
                            val message = Message.obtain()
                            message.obj = min
                            handler.sendMessage(message)
                        }
                    }.start()
                } else {
                    tv_video_info.text = courceVideo.videoTimeLength
                }


                tv_video_info.setTextColor(ContextCompat.getColor(context, Utils.geteSubTextColor(type!!)))
                tv_name.text=courceVideo.title
                tv_name.setTextColor(ContextCompat.getColor(context, Utils.geteSubTextColor(type!!)))
                // The row index is stored as the tag and read back on click. The third row has tag
                // 2 and opens videoList[2], the same item as the captured courceVideo.
                itemView.tag = i
                itemView.setOnClickListener {
                    val video = videoList[itemView.tag as Int]
                    OpenHandler.startLandVideoDetailActivity(context,
                            courceVideo.videoUrl,
                            cid,
                            courseId,
                            video.tid,
                            itemCode,
                            planId,
                            gradeId ,from)
                }
                // Rows are appended after any existing children in list order, so calling
                // initVideo a second time would add a duplicate set.
                val linvideos = findViewById<LinearLayout>(R.id.lin_videos)
                linvideos.addView(itemView)
            }
        } else {
            tvemptyVisi(true)
        }
    }
    override   fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode, resultCode, data)

        // Codes 3 and 4 are handled identically. The returned intent must be non-null and carry
        // "Previewjifen", or the !! throws.
        if (resultCode == 3) {
            var mess = data!!.getStringExtra("Previewjifen")
            myDialog1 = MyDialog1(context,dailogceping)
            myDialog1!!.Create(mess,"确定")
        }
        if (resultCode == 4) {
            var mess = data!!.getStringExtra("Previewjifen")
            myDialog1 = MyDialog1(context,dailogceping)
            myDialog1!!.Create(mess,"确定")
        }
    }
}
