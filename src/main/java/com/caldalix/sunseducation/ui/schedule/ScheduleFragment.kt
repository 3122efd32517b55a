/*
 * Drives the home schedule screen. After initView binds the views, setListener wires
 * pull-to-refresh and then calls init, which creates the SharedUser store, registers with EventBus
 * and triggers the first Refresh. Refresh and the visibility and resume hooks each start two
 * independent Retrofit calls: getUserInfo fills the header (name, credit notice, message badge,
 * avatar) and requestData rebuilds the adapter's multi-type list from the index response. The scan
 * button opens CaptureActivity for a result, and a matching scanned link yields an id that
 * getVideoUrl turns into a video path before opening the player. The EventBus registration made in
 * init is released in onDestroy.
 */
package com.caldalix.sunseducation.ui.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseLoadMoreFragment
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.http.EVMresponse
import com.caldalix.sunseducation.http.IndexBaseResponse
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.NewsService
import com.caldalix.sunseducation.http.PushCodeResponse
import com.caldalix.sunseducation.http.UserBaseResponse
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.GlideUtil
import com.caldalix.sunseducation.utils.Utils
import com.caldalix.sunseducation.zxinglibrary.CaptureActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 课程表、首页加载数据
 */
class ScheduleFragment : BaseLoadMoreFragment() {

    /**
     * Built in init with an empty list; every successful requestData replaces its whole content.
     */
    lateinit var adapter: ScheduleAdapter
    lateinit var swiperefreshLayout: SmartRefreshLayout
    lateinit var recycleview: RecyclerView
    lateinit var loading_layout: RelativeLayout
    lateinit var tv_user_title: TextView
    lateinit var tv_notice: TextView
    lateinit var iv_message: ImageView
    lateinit var tv_msg_num: TextView
    lateinit var iv_photo_cap: ImageView
    lateinit var iv_photo_bg: ImageView
    lateinit var iv_round_img: ImageView
    lateinit var ib_scan: ImageButton

    /**
     * Created in init; later methods dereference it with !!, so they rely on init having run
     * first.
     */
    var sharedUser: SharedUser? = null
    /**
     * Set only by setUserVisibleHint; onResume reloads data only while this is true.
     */
    var isshow = false
    /**
     * Starts as an empty User in init and is replaced by each successful getUserInfo response.
     */
    lateinit var user: User
    /**
     * 请求扫描二维码code
     */
    val REQUEST_SCAN = 0

    /**
     * init reads views bound in initView, so it can only run once initView has set them.
     */
    override fun setListener() {
        initRefreshLayout()
        init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.fragment_home_schedule)
        swiperefreshLayout = getViewById<SmartRefreshLayout>(R.id.swiperefreshLayout)
        recycleview = getViewById(R.id.recycleview)
        loading_layout = getViewById<RelativeLayout>(R.id.loading_layout)
        tv_user_title = getViewById(R.id.tv_user_title)
        tv_notice = getViewById(R.id.tv_notice)
        iv_message = getViewById(R.id.iv_message)
        tv_msg_num = getViewById<TextView>(R.id.tv_msg_num)
        iv_photo_cap = getViewById<ImageView>(R.id.iv_photo_cap)
        iv_photo_bg = getViewById(R.id.iv_photo_bg)
        iv_round_img = getViewById<ImageView>(R.id.iv_round_img)
        ib_scan = getViewById<ImageButton>(R.id.ib_scan)

        // Started for a result with REQUEST_SCAN so onActivityResult can pick this scan out from
        // other results.
        ib_scan.setOnClickListener() {
            val intent: Intent = Intent(context, CaptureActivity()::class.java)
            startActivityForResult(intent, REQUEST_SCAN)
        }

        iv_message.setOnClickListener() {
            context!!.startActivity(Intent(context, RuleActivity()::class.java))
        }
    }

    fun initRefreshLayout() {
        swiperefreshLayout.setEnableAutoLoadMore(false)
        // A pull-down reloads both user info and the index list; only requestData's callbacks end
        // the refresh animation.
        swiperefreshLayout.setOnRefreshListener { it -> Refresh() }
    }

    override fun init() {
        sharedUser = SharedUser(context!!)
        // The overlay stays up until the first requestData callback hides it.
        loading_layout!!.visibility = View.VISIBLE
        user = User()
        // Paired with the unregister in onDestroy; without it onMessageEvent never receives
        // events.
        EventBusUtil.register(this)
        adapter = ScheduleAdapter(context!!, ArrayList<MultiItemEntity>())
        val windowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The adapter is given the screen width in pixels for its item layout.
        adapter.width = windowManager.defaultDisplay.width
        recycleview.layoutManager = LinearLayoutManager(context)
        recycleview.isFocusable = false
        recycleview.isNestedScrollingEnabled = false
        recycleview.adapter = adapter
        Refresh()
    }

    fun getSavePushCode() {
        if (context == null) {
            return
        }
        if (TextUtils.isEmpty(JPushInterface.getRegistrationID(context))) {
            return
        }
        if (TextUtils.isEmpty(sharedUser!!.registrationId)) {
            MyUserService.getInstance().getSavePushCode(JPushInterface.getRegistrationID(context), 1).enqueue(object : Callback<PushCodeResponse> {
                override fun onFailure(call: Call<PushCodeResponse>?, t: Throwable?) {
                    println("t==" + t)
                }

                override fun onResponse(call: Call<PushCodeResponse>?, response: Response<PushCodeResponse>?) {
                    println("response==" + response)
                    val body = response?.body()
                    if (body != null) {
                        if (body.success) {
                            sharedUser!!.registrationId = JPushInterface.getRegistrationID(context)
                        }
                    }
                }
            })
        }
    }

    /**
     * The two requests run in parallel and may finish in either order; they update separate views.
     */
    fun Refresh() {
        getUserInfo()
        requestData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Only these two event types reload user info; all other event types are ignored here.
        when (event.type) {
            MessageEvent.MSG_USER_INFO_MODIFY, MessageEvent.JPUSH_MSG_NOTICE_NUM -> {
                getUserInfo()
                return
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible, both requests run again, and the flag is recorded
        // for onResume.
        if (isVisibleToUser) {
            isshow = true
            getUserInfo()
            requestData()
        } else {
            isshow = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to the foreground reloads only if this page was the visible one.
        if (isshow) {
            getUserInfo()
            requestData()
        }
    }

    fun requestData() {
        NewsService.getInstance().getIndexIndex().enqueue(object : Callback<IndexBaseResponse> {
            override fun onFailure(call: Call<IndexBaseResponse>?, t: Throwable?) {
                showToast("失败")
                // Both callbacks hide the overlay and end the refresh, so the spinner stops
                // whatever the outcome.
                loading_layout.visibility = View.GONE
                swiperefreshLayout.finishRefresh()
            }

            override fun onResponse(call: Call<IndexBaseResponse>?, response: Response<IndexBaseResponse>?) {
                // Cleared before the body is checked, so an unsuccessful or empty response still
                // removes the overlay but leaves the previous list shown.
                loading_layout!!.visibility = View.GONE
                swiperefreshLayout.finishRefresh()
                var body = response?.body()
                if (body != null) {
                    if (!body.success) {
                        return
                    }
                    val indexData = body?.data ?: return
                    // Rows are added in a fixed order: one-to-one block, live items, schedule
                    // items, one recommend row, top videos. For example, an empty one-to-one list,
                    // 2 live items, 3 schedule items and a non-null video list give 0+2+3+1+1 = 7
                    // rows.
                    var dataList = ArrayList<MultiItemEntity>()

                    // One row carries the whole one-to-one list, and only when it has at least one
                    // element.
                    if (indexData.oneToOneList != null && indexData.oneToOneList!!.size > 0) {//一对一
                        dataList.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_7, indexData.oneToOneList!!))
                    }

                    if (indexData.liveList != null) {//直播间
                        // Each live item becomes its own row and keeps its index within liveList.
                        for (i in 0 until indexData.liveList!!.size) {
                            dataList.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_6, i, indexData.liveList!![i]))
                        }
                    }

                    if (indexData.clist != null) {//课程表
                        // Each schedule entry becomes its own row and keeps its index within
                        // clist.
                        for (i in 0 until indexData.clist!!.size) {
                            dataList.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, i, indexData.clist!!.get(i)))
                        }
                    }

                    // Always added, with no payload, so it shows even when the response has no
                    // other lists.
                    var gwRecommend = BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_2)
                    dataList.add(gwRecommend)


                    //精品课程
                    if (indexData.topVideoList != null) {
                        // The whole video list goes into a single row; only null is checked, so an
                        // empty list still adds it.
                        var readList = BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_3, indexData.topVideoList!!, 0)
                        dataList.add(readList)
                    }
                    // Replaces all previous rows rather than appending to them.
                    adapter.setNewData(dataList)
                }
            }
        })
    }

    fun getUserInfo() {
        MyUserService.getInstance().getUserInfo().enqueue(object : Callback<UserBaseResponse> {
            override fun onResponse(call: Call<UserBaseResponse>?, response: Response<UserBaseResponse>?) {
                val body = response?.body()
                if (body != null && body.success) {
                    user = body?.data!!
                    // The response is saved locally only when no student id is stored yet;
                    // readUserInfo then reloads the saved copy.
                    if (!sharedUser!!.isExiststudentId()) {
                        sharedUser!!.writeUserInfo(body.data!!)
                        sharedUser!!.readUserInfo()
                    }
                    if (user != null) {
                        tv_user_title.text = user.userName
                        tv_notice.visibility = View.VISIBLE
                        // Credits such as "12" show the congratulation text with that value plus
                        // the icon; an empty value or "0" shows the default line and hides the
                        // icon.
                        if (!TextUtils.isEmpty(user.credis) && !user.credis.equals("0")) {
                            tv_notice.text = "恭喜你获得" + user.credis
                            var img_notice = view!!.findViewById<ImageView>(R.id.tv_notice_img)
                            img_notice!!.visibility = View.VISIBLE
                        } else {
                            tv_notice.setText("好好学习，犟犟向上")
                            var img_notice = view!!.findViewById<ImageView>(R.id.tv_notice_img)!!
                            img_notice.visibility = View.GONE
                        }

                        // A count of 3 shows the badge with "3"; zero or below hides it.
                        if (user.messageNum > 0) {
                            tv_msg_num.visibility = View.VISIBLE
                            tv_msg_num.text = user.messageNum.toString()
                        } else {
                            tv_msg_num.visibility = View.GONE
                        }

                        // The frame drawable is chosen by Utils from the user's stepCode.
                        iv_photo_cap.setBackgroundResource(Utils.userPhotoCatId(user.stepCode))
                        if (iv_round_img != null && context != null) {
                            GlideUtil.loaderUserPhoto(context!!, user.headImg, iv_round_img)
                        }
                        // Tapping the avatar posts MSG_MY so another subscriber can handle it.
                        iv_round_img.setOnClickListener() {
                            EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_MY))
                        }
                    }
                }
            }

            // A failed request leaves the header as it was.
            override fun onFailure(call: Call<UserBaseResponse>?, t: Throwable?) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results of the scan request are handled; a cancelled scan does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCAN) {
            val result = data!!.getStringExtra("codedContent")
            if(result!=null) {
                // The scanned text must contain the expected host; the id is everything after the
                // last "id=", so "...?x=1&id=42" gives "42". Any other content falls through to
                // the toast.
                if (result.indexOf("http://www.school.example") != -1) {
                    val vid = result!!.substring(result!!.lastIndexOf("id=") + 3)
                    getVideoUrl(vid)
                    return
                }
            }
            ToastAlone.showToast(context, "请扫描教材中的二维码")
        }
    }

    fun getVideoUrl(vid:String) {
        // The overlay is cleared in both callbacks, whether or not a video opens.
        loading_layout.visibility = View.VISIBLE
        MyUserService.getInstance().getErWeiMaUrl(vid).enqueue(object : Callback<EVMresponse> {
            override fun onFailure(call: Call<EVMresponse>?, t: Throwable?) {
                loading_layout.visibility = View.GONE
            }

            override fun onResponse(call: Call<EVMresponse>?, response: Response<EVMresponse>?) {
                loading_layout.visibility = View.GONE
                val body = response?.body()
                // On an unsuccessful body the overlay is hidden and nothing opens.
                if (body != null && body.success) {
                    // The server returns a path that is appended to the video host: the system property
                    // sunseducation.video_host, by default the school's host.
                    val path = System.getProperty("sunseducation.video_host", "http://wwb.school.example/")+body!!.data!!
                    // activity!! requires the fragment to still be attached when the response
                    // arrives.
                    OpenHandler.startLandVideoDetailActivity(activity!!, path)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the EventBus subscription started in init.
        EventBusUtil.unregister(this)
    }
}
