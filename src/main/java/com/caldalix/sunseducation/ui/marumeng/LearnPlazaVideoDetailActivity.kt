/*
 * Shows the videos of one learning-plaza category, fetched page by page from MrmService, and plays
 * the one the user picks. Pull-down refresh and pull-up loading set local_page and call
 * learnPlazaVideoDetail. Its response goes to initValue, which fills the shared list and, on page
 * 1, builds the adapter and auto-plays a video. A locked video opens an exchange dialog:
 * confirming calls duihuan, and its result dialog reloads the page. Each played video gets a
 * one-second Timer that calls addJiFen once, when fewer than three seconds remain.
 */
package com.caldalix.sunseducation.ui.marumeng

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.bean.BaseBean
import com.caldalix.sunseducation.bean.LearnPlazaVideoBean
import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.http.MrmService
import com.caldalix.sunseducation.ui.marumeng.adapter.PlazaVideoAdapter
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone
import com.caldalix.sunseducation.utils.ViewUtils
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_learn_plaza_video_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 学习广场视频详情
 *
 */
class LearnPlazaVideoDetailActivity: GSYBaseActivityDetail(), BGARefreshLayout.BGARefreshLayoutDelegate,GSYVideoProgressListener {
    override fun clickForFullScreen() {

    }
    /**
     * Returns null; the player is configured directly in initVideoPlayer and initVideoDetailINfo.
     */
    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder? {
        return null
    }

    /**
     * Holds this activity once onCreate runs; the dialogs, toasts and adapter all take it.
     */
    var context: Context?= null

    /**
     * Only a page-1 result in initValue creates this, so a page-1 result must arrive before any
     * later page, which uses it as it stands.
     */
    lateinit var plaza_adapter: PlazaVideoAdapter

    var studentId: String = ""
    /**
     * One-based page sent to the server: 1 replaces the list, and larger values append to it.
     */
    var local_page:Int = 1
    var cateId: String = ""
    var playTimer: Timer? = null
    var gsyview: GSYVideoView? = null
    var isPay: Int = 0 //是否购买1购买0未购买
    var isHasCount: Boolean = false

    var mydialog: MyDialog? = null
    var myDialog1: MyDialog1? = null
    var myDialog2: MyDialog1? = null  //是否兑换成功

    /**
     * Nonzero once page 1 has auto-started a video: it is set to list.size when paid, or counted
     * up for a free one. While it is zero and first is 0, page 1 opens the exchange prompt.
     */
    var showdialog: Int = 0

    var time = ""
    /**
     * The adapter gets this same instance, so clear and addAll followed by notifyDataSetChanged
     * change what it shows.
     */
    var list = ArrayList<LearnPlazaVideoBean.DataBean.DataListBean>()

    /**
     * Handles the exchange dialog (cancel, confirm) and the points dialog from addJiFen (queding).
     * Confirm sets local_page to 1 so the reload after the exchange asks for the first page.
     */
    private val dailogceping = View.OnClickListener { view ->
        when (view.id) {
            R.id.queding -> {
                myDialog1!!.dissmis()
            }
            R.id.tv_cancle -> {
                mydialog!!.dissmis()
            }
            R.id.tv_confirm -> {
                duihuan()
                local_page = 1
                mydialog!!.dissmis()
            }
            else -> {

            }
        }
    }

    /**
     * Confirming the exchange result reloads and closes both dialogs. first = 1 makes that
     * reload's page-1 pass skip the exchange prompt once; initValue then resets first to 0.
     */
    private val dailogceping2 = View.OnClickListener { view ->
        when (view.id) {
            R.id.queding -> {
                learnPlazaVideoDetail()
                myDialog2!!.dissmis()
                mydialog!!.dissmis()
                first = 1
            }
            else -> {

            }
        }
    }

    var first: Int = 0

    override fun getDetailOrientationRotateAuto(): Boolean {
        return false
    }


    /**
     * Once a pull-down refresh has happened, page-1 results no longer auto-play or prompt.
     */
    var is_refresh = false
    /**
     * Increments the page before requesting it; the callbacks end the loading-more state.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        local_page++
        learnPlazaVideoDetail()
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        local_page = 1
        is_refresh = true
        learnPlazaVideoDetail()
    }

    /**
     * Views are set up before the first request because its callbacks touch loading_layout and
     * video_refreshLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_plaza_video_detail)
        context = this
        loading_layout.visibility = View.VISIBLE
        initRefreshLayout()
        initVideo()
        initVideoPlayer()
        // Both extras must be present: getStringExtra returns null when one is missing, and
        // assigning null to these non-null fields throws.
        studentId = intent.getStringExtra("studentId")
        cateId = intent.getStringExtra("cateId")
        isPay = intent.getIntExtra("isPay",0)
        learnPlazaVideoDetail()
        back.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }
    }

    fun initRefreshLayout() {
        video_refreshLayout.setDelegate(this)
        val refreshViewHolder = BGANormalRefreshViewHolder(context, true)
        refreshViewHolder.setLoadingMoreText(context!!.getString(R.string.upload_bottom_loading_text))
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.transparent)
        video_refreshLayout.setRefreshViewHolder(refreshViewHolder)
        video_refreshLayout.setIsShowLoadingMoreView(true)
    }



    /**
     * 新的意图
     */
    override fun onNewIntent(intent: Intent) {
        // Reuses this activity for new extras and starts again from page 1.
        super.onNewIntent(intent)
        studentId = intent.getStringExtra("studentId")
        cateId = intent.getStringExtra("cateId")
        isPay = intent.getIntExtra("isPay",0)
        local_page = 1
        learnPlazaVideoDetail()
    }


    /**
     * 学习广场视频详情
     */
    fun learnPlazaVideoDetail() {
        // Both callbacks stop the loading view and end refreshing and loading-more, so the layout
        // never stays busy.
        MrmService.getInstance().LearnPlazaVideoDetail(studentId,cateId,local_page).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                showToast("失败")
                loading_layout.visibility = View.GONE
                video_refreshLayout!!.endRefreshing()
                video_refreshLayout!!.endLoadingMore()
            }

            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                loading_layout.visibility = View.GONE
                video_refreshLayout!!.endRefreshing()
                video_refreshLayout!!.endLoadingMore()
                if (response?.body() == null) return
                val gson = Gson()
                // Parses the body twice: first as the BaseBean envelope for isSuccess and msg,
                // then as the full page bean.
                val baseInfo = gson.fromJson(response?.body().toString(), BaseBean::class.java)
                if (baseInfo.isSuccess) {
                    val videoBean = gson.fromJson(response?.body().toString(), LearnPlazaVideoBean::class.java)
                    initValue(videoBean)
                } else {
                    showToast(baseInfo.msg)
                }
            }
        })
    }

    /**
     * Merges one page into list and, for page 1, rebuilds the adapter and picks a video to play.
     */
    fun initValue(videoBean: LearnPlazaVideoBean) {
        if (local_page == 1) {
            list.clear()
        }
        if (local_page > 1) {//上拉
            if (videoBean.data.dataList.size <= 0) {
                ToastAlone.showToast(context, "暂无更多数据")
            }
        }
        list.addAll(videoBean.data.dataList)
        plaza_video_name.text = videoBean.data.cate.title
        tv_centertitle.text = videoBean.data.cate.title
        if (local_page == 1) {//刷新
            // A new adapter takes the current isPay, so a reload after an exchange shows the
            // purchased state.
            plaza_recycleview_select.layoutManager = LinearLayoutManager(context)
            plaza_adapter = PlazaVideoAdapter(context, list, isPay)
            plaza_recycleview_select.adapter = plaza_adapter
            if (!is_refresh && videoBean.data.dataList != null && videoBean.data.dataList.size > 0){
                if (isPay == 1){//已购买则默认播放第一个
                    // Setting showdialog to list.size makes it nonzero, so the exchange prompt
                    // cannot open.
                    showdialog = list.size
                    list[0].isopen = true
                    initVideoDetailINfo(list[0])
                }else {//未购买则按照是否需要付费来默认播放
                    // Starts the first free video only. Example: isFree values [0,1,1] play index
                    // 1, and showdialog becomes 1.
                    for (i in 0..videoBean.data.dataList.size - 1)
                        if (videoBean.data.dataList[i].isFree == 1){
                            showdialog ++
                            list[i].isopen = true
                            initVideoDetailINfo(list[i])
                            break
                        }
                    // If there is no free video and no reload after an exchange, the exchange
                    // prompt opens.
                    if (showdialog <= 0 && first == 0){
                        mydialog = MyDialog(context,dailogceping)
                        mydialog!!.Create("温馨提示","确定消耗" + videoBean.data.cate.price +"积分兑换吗？","取消","确定")
                    }else{
                        first = 0
                    }
                }
            }
        } else {//上拉
            plaza_adapter.notifyDataSetChanged()
        }

        // Set again on every response, so the prompt shows the price from the latest page.
        plaza_adapter.setOnItemClickListener(object : PlazaVideoAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (isPay == 1){
                    // Clears every isopen flag so that only the tapped row stays marked as open.
                    for (i in list.size - 1  downTo  0){
                        list[i].isopen = false
                    }
                    list[position].isopen = true
                    initVideoDetailINfo(list[position])
                    plaza_adapter.notifyDataSetChanged()
                }else {
                    if (list[position].isFree == 1){
                        for (i in list.size - 1  downTo  0){
                            list[i].isopen = false
                        }
                        list[position].isopen = true
                        initVideoDetailINfo(list[position])
                        plaza_adapter.notifyDataSetChanged()
                    }else {
                        mydialog = MyDialog(context,dailogceping)
                        mydialog!!.Create("温馨提示","确定消耗" + videoBean.data.cate.price +"积分兑换吗？","取消","确定")
                    }
                }

            }
        })
    }

    /**
     * Buys the category with the current user's id. Either way it updates isPay and
     * LearningPlazaFrament.isok, then shows the server message through dailogceping2.
     */
    fun duihuan(){
        MrmService.getInstance().BuyCate(User.getInstance().userid,cateId).enqueue(object :Callback<JsonObject>{
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                ToastAlone.showToast(context,"失败")
            }

            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                try {
                    val gson = Gson()
                    // Any exception thrown while parsing is caught and printed, and then no dialog
                    // appears.
                    val baseInfo = gson.fromJson(response!!.body().toString(), BaseBean::class.java)
                    if (baseInfo.isSuccess){
                        LearningPlazaFrament.isok = true
                        isPay = 1
                        myDialog2 = MyDialog1(context,dailogceping2)
                        myDialog2!!.Create(baseInfo.msg,"确定")
                    }else{
                        isPay = 0
                        LearningPlazaFrament.isok = false
                        myDialog2 = MyDialog1(context,dailogceping2)
                        myDialog2!!.Create(baseInfo.msg,"确定")
                    }
                }catch (e: Exception){e.printStackTrace()}
            }
        })
    }

    //增加积分
    fun addJiFen(videoId: String){
        // Failures show nothing. On success the server message opens a dialog that dailogceping
        // closes.
        MrmService.getInstance().ADDXXGCJiFen(User.getInstance().userid,cateId,videoId).enqueue(object :Callback<JsonObject>{
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                try {
                    val gson = Gson()
                    val baseInfo = gson.fromJson(response!!.body().toString(), BaseBean::class.java)
                    if (baseInfo.isSuccess){
                        myDialog1 = MyDialog1(context,dailogceping)
                        myDialog1!!.Create(baseInfo.msg,"确定")
                    }
                }catch (e: Exception){e.printStackTrace()}
            }
        })
    }


    /**
     * 视频详情 普通布局
     */
    fun initVideoDetailINfo(courceDetail: LearnPlazaVideoBean.DataBean.DataListBean) {
        // Loads the source URL and starts playing at once.
        plaza_video_player!!.setUp(courceDetail.src, true, "")
        // Matches .mp3 in any letter case because the icon name is lower-cased first.
        plaza_video_player.showMp3PlayerIcon(courceDetail.icon.toLowerCase().endsWith(".mp3"))
        plaza_video_player!!.startPlayLogic()
        // The timer of the video played before stops; a fresh Timer checks the video started now.
        playTimer?.cancel()
        // The task keeps its own timer, so it cancels that one even after playTimer points to a
        // newer Timer.
        val timer = Timer()
        playTimer = timer
        val task = object : TimerTask() {
            override fun run() {
                // Each tick does the check on a new Thread.
                Thread(Runnable {
                    try {
                        val currentPosition = plaza_video_player.currentPositionWhenPlaying
                        // Remaining whole seconds. Example: duration 60500 and position 58200 give
                        // 60 - 58 = 2, which is in [1, 3), so points are added once.
                        val seconds = (plaza_video_player.duration / 1000 - currentPosition / 1000)
                        if (1 <= seconds && 3 > seconds && !isHasCount){//剩余不足3秒时加一次积分
                            addJiFen(courceDetail.id)
                            timer.cancel()
                        }
                    }catch (e: Exception){e.printStackTrace()}
                }).start()
            }
        }
        // First check after one second, then once every second.
        playTimer!!.schedule(task, 1000, 1000)
    }

    /**
     * 设置播放显示的view为16：9
     */
    fun initVideoPlayer() {
        plaza_video_player!!.layoutParams.width = ViewUtils.getScreenWidth(this)
        // Divides before multiplying, so a 1080-pixel width gives 1080 / 16 = 67, then 67 * 9 =
        // 603 rather than 607.
        plaza_video_player!!.layoutParams.height = ViewUtils.getScreenWidth(this) / 16 * 9
        plaza_video_player!!.enlargeImageRes = R.mipmap.iv_video_player_normalscreen
        plaza_video_player!!.shrinkImageRes = R.mipmap.iv_video_player_fullscreen
        plaza_video_player!!.backButton.setOnClickListener { onBackPressed() }
        plaza_video_player.setIsTouchWiget(true) // 设置触摸是否可滑动
        plaza_video_player.setRotateViewAuto(false) // 设置自动旋转，setOrientationUtils(OrientationUtils)
        plaza_video_player.setLockLand(false) // 设置自动横竖屏切换
        plaza_video_player.setShowFullAnimation(false) // 设置是否显示全屏动画
        plaza_video_player.setNeedLockFull(true) // 设置某些自动全屏退出全屏逻辑
        plaza_video_player.setStandardVideoAllCallBack(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling so that no checks or addJiFen calls happen after the activity is gone.
        playTimer?.cancel()
    }

    override fun onQuitFullscreen(url: String?, vararg objects: Any) {
        super.onQuitFullscreen(url, *objects)
    }

    override fun getGSYVideoPlayer(): GSYBaseVideoPlayer? {
        return plaza_video_player
    }

    override fun onProgress(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {

    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Adds the full-screen and no-limits window flags on every configuration change, such as a
     * rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        var window: Window = window
        var winParams: WindowManager.LayoutParams = window.attributes
        winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = winParams
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

}
