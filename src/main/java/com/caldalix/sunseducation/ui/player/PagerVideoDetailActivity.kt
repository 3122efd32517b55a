/*
 * Shows a course's media list and plays the chosen entry in an embedded player with a collect
 * toggle. A cid from the launching intent is encoded and sent to TestPagerService. The reply fills
 * the recycler list, and the first entry is loaded into the player and started. Tapping a row or
 * receiving a new intent repeats this through initVideoDetailINfo or testPaperCoursesDetail. The
 * collect icon sends a toggle for the current cid, and only a successful reply updates isCollect,
 * the icon and the entry object, then posts a collect-list refresh event.
 */
package com.caldalix.sunseducation.ui.player

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cylalor.mvpretrofitrxdemo.view.adapter.VideoSelectListAdapter
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.bean.CourceDetail
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.CoursesDetailDataBean
import com.caldalix.sunseducation.http.CoursesDetailResponse
import com.caldalix.sunseducation.http.getEncodeId
import com.caldalix.sunseducation.http.TestPagerService
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.ViewUtils
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_video_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PagerVideoDetailActivity : GSYBaseActivityDetail() {

    var context: Context? = null
    lateinit var adapter: VideoSelectListAdapter
    var detail: CoursesDetailDataBean? = null
    /**
     * Starts as the intent's id, then is overwritten with the classId of each entry loaded into
     * the player, so collect requests target the entry being played.
     */
    var cid : String = ""
    var currentCourceDetail : CourceDetail? = null
    /**
     * Collect state of the entry in the player; the icon click sends its negation as the requested
     * state.
     */
    var isCollect = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)
        context = this
        // The loading overlay stays visible until either callback of the detail request hides it.
        val layout = findViewById<RelativeLayout>(R.id.loading_layout)
        layout.visibility = View.VISIBLE;
        initVideo()
        initVideoPlayer()
        findViewById<ImageView>(R.id.iv_collect).setOnClickListener {
            getTestPagerChangeCollect(!isCollect)
        }
        cid = intent.getStringExtra("cid")

        testPaperCoursesDetail()
    }

    /**
     * A reused activity reloads everything for the new cid; the old list is replaced and the first
     * new entry starts playing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        cid = intent.getStringExtra("cid")

        testPaperCoursesDetail()
    }

    /**
     * Left empty, so this activity adds no handling of its own when the fullscreen button is
     * tapped.
     */
    override fun clickForFullScreen() {

    }

    fun testPaperCoursesDetail() {
        // A fresh, empty adapter is installed before each request, so rows from an earlier cid
        // disappear even if this request fails.
        initRecycleView()

        TestPagerService.instance.getTestPagerCourseDetail(getEncodeId(cid)).enqueue(object : Callback<CoursesDetailResponse> {
            override fun onFailure(call: Call<CoursesDetailResponse>?, t: Throwable?) {
                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE;
            }

            override fun onResponse(call: Call<CoursesDetailResponse>?, response: Response<CoursesDetailResponse>?) {
                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE;
                println("response111==$response")
                // A missing body returns without a toast; the overlay was already hidden above.
                val courseResponse = response?.body() ?: return

                if (courseResponse.success
                        && courseResponse.data != null) {
                    detail = courseResponse.data!!
                    findViewById<TextView>(R.id.tv_video_type).setText(detail!!.keyDescription)
                    // The type description is set even when the list is null, and in that case the
                    // adapter stays empty.
                    val courseDetalList = detail!!.list ?: return
                    var multiItems = ArrayList<MultiItemEntity>()

                    // One row per entry, in list order, so a row's position equals its index in
                    // detail.list, which the click handler relies on.
                    for (i in 0..(courseDetalList.size - 1)) {
                        multiItems.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, courseDetalList[i]))
                    }
                    adapter.setNewData(multiItems)

                    // Only the first entry is loaded automatically; an empty list leaves the
                    // player as it was.
                    if (courseDetalList.size > 0) {
                        initVideoDetailINfo(courseDetalList[0])
                    }
                } else {
                    showToast(courseResponse.msg!!)
                }

            }

        })
    }

    /**
     * Makes the given entry current: takes its classId as cid, shows its type and title, sets the
     * player URL, marks audio-only content by a case-insensitive ".mp3" suffix (e.g. "LESSON.MP3"
     * counts), syncs the collect icon and starts playback.
     */
    fun initVideoDetailINfo( courceDetail: CourceDetail) {
        cid = courceDetail.classId

        currentCourceDetail = courceDetail

        findViewById<TextView>(R.id.tv_question_type).setText(courceDetail.courseType)
        findViewById<TextView>(R.id.tv_video_title).setText(courceDetail.title)

        video_player.setUp(courceDetail.videoUrl, true, "")

        video_player.showMp3PlayerIcon(courceDetail.videoUrl!!.toLowerCase().endsWith(".mp3"))

        isCollect = courceDetail.isCollect

        setCollectState(isCollect)

        video_player.startPlayLogic()
    }

    /**
     * Sends the requested collect state for the current cid; the UI is only changed after a
     * successful reply, and an unsuccessful one shows the server message.
     */
    fun getTestPagerChangeCollect(add: Boolean) {
        TestPagerService.instance.getTestPagerChangeCollect(getEncodeId(cid), add).enqueue(object: Callback<BaseResponse>{
            override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
               val collectResponse = response?.body() ?: return

               if (collectResponse.success) {
                   isCollect = add
                   setCollectState(add)
                   EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_PAGER_COLLECTLIST_REFRESH))
               } else {
                   showToast(collectResponse.msg!!)
               }
            }

            // Network failures are ignored, so the icon and isCollect keep their previous state.
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

            }

        })
    }

    fun setCollectState(isCollect: Boolean) {
        // This writes back into the same object held in detail.list, so reselecting the entry
        // shows the updated state; before the list has come only the icon changes.
        currentCourceDetail?.isCollect = isCollect

        if (isCollect) {
            findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.iv_collect_tb_select)
        } else if (!isCollect) {
            findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.iv_collect_tb_normal)
        }
    }

    fun initVideoPlayer() {

        val layoutParams = video_player.layoutParams

        //设置固定大小
        layoutParams.width = ViewUtils.getScreenWidth(this)
        // The height is derived by integer division first, e.g. width 1080 gives 1080 / 16 = 67,
        // then 67 * 9 = 603.
        layoutParams.height = layoutParams.width / 16 * 9

        video_player.setEnlargeImageRes(R.mipmap.iv_video_player_normalscreen)
        video_player.setShrinkImageRes(R.mipmap.iv_video_player_fullscreen)
        video_player.backButton.setOnClickListener {
            onBackPressed()
        }

        video_player.setIsTouchWiget(true)
        video_player.setRotateViewAuto(false)
        video_player.setLockLand(false)
        video_player.setShowFullAnimation(false)
        video_player.setNeedLockFull(true)
        // Player events are reported to this activity, which acts as the callback.
        video_player.setStandardVideoAllCallBack(this)
    }

    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder? {
        return null
    }

    override fun getDetailOrientationRotateAuto(): Boolean {
        return false
    }

    fun initRecycleView() {
        adapter = VideoSelectListAdapter(this, ArrayList())
        recycleview_select.layoutManager = LinearLayoutManager(this)
        recycleview_select.adapter = adapter
        // The position indexes detail.list directly, which matches because rows are built
        // one-to-one from that list.
        adapter.setOnItemClickListener { adapter, view, position ->
            initVideoDetailINfo( detail!!.list!![position])
        }
    }

    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
        super.onQuitFullscreen(url, *objects)
    }

    override fun getGSYVideoPlayer(): GSYBaseVideoPlayer {
        return video_player
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keep the window laid out as fullscreen after every configuration change
        var lp = getWindow().getAttributes()
        lp.flags = (lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN)
        getWindow().setAttributes(lp)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }
}
