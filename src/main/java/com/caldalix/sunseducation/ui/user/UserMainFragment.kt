/*
 * Shows the user's profile page: name, signature, credits, ranking, avatar, unread message count
 * and a nine-row level ladder. getUserInfo is the single refresh path. It runs on resume, when the
 * page becomes visible and on a notice-count event, fetches the user over Retrofit and then fills
 * the views. Every outcome except a null body ends in getUserProgress, which rebuilds the ladder
 * and stores the current row position in index for scrollviewMoveTo. The EventBus registration
 * made in init is released in onDestroy.
 */
package com.caldalix.sunseducation.ui.user

import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.makeramen.roundedimageview.RoundedImageView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseFragment
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.UserBaseResponse
import com.caldalix.sunseducation.ui.main.LeaderBoardActivity
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.ui.schedule.MyScheduleActivity
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.GlideUtil
import com.caldalix.sunseducation.utils.Utils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserMainFragment : BaseFragment(), View.OnClickListener {

    /**
     * Last user from a successful reply; stays null until then. getUserProgress passes its headImg
     * to the adapter when it is set.
     */
    var user: User? = null
    /**
     * Ranking object from that same reply; tv_paihang is only filled when it is non-null.
     */
    var ranking : User.PaiHang? = null

    override fun getViewLayoutId(): Int = R.layout.fragment_usermain

    /**
     * Position of the current level in the 18 downTo 10 ladder. getUserProgress sets it and the
     * layout listener in scrollviewMoveTo reads it later. The default 8 is the position of code
     * 10, the lowest level.
     */
    var index = 8

    /**
     * Each handled id only picks the target activity; the single startActivity call below launches
     * it with the fragment's context.
     */
    override fun onClick(v: View?) {
        val intent = Intent()
        when (v!!.id) {
        //消息
            R.id.tv_message -> {
                intent.setClass(context, MessageActivity().javaClass)
            }
        //用户设置
            R.id.iv_user_setting -> {
                intent.setClass(context, UserSettingActivity().javaClass)
            }
        //编辑用户
            R.id.iv_edit_img -> {
                intent.setClass(context, UserInfoEditActivity().javaClass)
            }
        //意见反馈
            R.id.tv_feedback -> {
                intent.setClass(context, UserFeedBackActivity().javaClass)
            }
        //我的课程
            R.id.tv_schedule -> {
                intent.setClass(context, MyScheduleActivity().javaClass)
            }
        //点击排行
            R.id.user_center_ph -> {
                intent.setClass(context, LeaderBoardActivity().javaClass)
            }
        }
        context!!.startActivity(intent)
    }


    /**
     * 获取用户的生长进展
     */
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Each call replaces the layout manager and adapter, so repeated refreshes rebuild the ladder
     * rather than add to it. Callers pass 10 when the level code is unknown or the request failed.
     */
    fun getUserProgress(stepCode: Int) {
        if (view!!.findViewById<RecyclerView>(R.id.recycleview_progress) != null) {
            layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.recycleview_progress).layoutManager = layoutManager
            // With nested scrolling off, the outer NestedScrollView does the scrolling, which is
            // why scrollviewMoveTo scrolls scrollView and not this list.
            view!!.findViewById<RecyclerView>(R.id.recycleview_progress).isNestedScrollingEnabled = false
            val userProgressAdapter = UserProgressAdapter(context, mutableListOf())
            if (user != null) {
                userProgressAdapter.userPhoto = user!!.headImg
            }
            userProgressAdapter.stepCode = stepCode
            view!!.findViewById<RecyclerView>(R.id.recycleview_progress).adapter = userProgressAdapter
            var list = mutableListOf<MultiItemEntity>()
            val codeList = 18 downTo 10
            // Rows run from 18 down to 10, so the position is 18 minus the code: stepCode 14 gives
            // 4 and stepCode 10 gives 8. A code outside 10..18 gives -1 and no row is flagged.
            index = codeList.toList().indexOf(stepCode)
            // Builds one entry per code, highest first; every code in this range has its own icon
            // case.
            for (code in 18 downTo 10) {
                var icon = R.mipmap.iv_user_level_xiucai
                when (code) {
                    18 -> icon = R.mipmap.iv_user_level_daxueshi
                    17 -> icon = R.mipmap.iv_user_level_shangshu
                    16 -> icon = R.mipmap.iv_user_level_xueshi
                    15 -> icon = R.mipmap.iv_user_level_hanlin
                    14 -> icon = R.mipmap.iv_user_level_zhuangyuan
                    13 -> icon = R.mipmap.iv_user_level_jinshi
                    12 -> icon = R.mipmap.iv_user_level_juren
                    11 -> icon = R.mipmap.iv_user_level_xiucai
                    10 -> icon = R.mipmap.iv_user_level_shutong
                }
                if (code % 2 == 0) {  //偶数,左边的
                    // The second argument is true only for the row whose code equals stepCode.
                    list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, code == stepCode, icon))
                } else if (code % 2 == 1) { //奇数，右边的
                    list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, code == stepCode, icon))
                }
            }
            // The scroll is requested after the data is set, so the listener measures the list
            // once it has been laid out with these rows.
            userProgressAdapter.setNewData(list)
            scrollviewMoveTo()
        }
    }

    /**
     * Scrolls the page toward the current ladder row. It waits for a layout pass because
     * measuredHeight has no useful value before one.
     */
    fun scrollviewMoveTo() {
        if (view!!.findViewById<RecyclerView>(R.id.recycleview_progress) == null) {
            return
        }

        view!!.findViewById<RecyclerView>(R.id.recycleview_progress).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the scroll run once per call; left attached,
                // it would repeat on every later layout pass.
                view!!.findViewById<RecyclerView>(R.id.recycleview_progress).viewTreeObserver.removeGlobalOnLayoutListener(this)
                val progressList = view!!.findViewById<RecyclerView>(R.id.recycleview_progress)
                val progressListHeight = progressList.measuredHeight
                System.out.println("指定位置进来了")
                // Each of the nine rows is taken as height/9 tall (integer division), then 90dp is
                // subtracted to leave room above. Example: height 900px and index 4 give 4*100 =
                // 400px minus 90dp converted to pixels.
                view!!.findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, (index * (progressListHeight / 9)) - Utils.dip2px(context!!,90))
            }
        })
    }

    /**
     * 获取用户的等级立志图标
     */
    fun getUserLevelPro() {
        // Inflates one row per code from 10 up to 18 and appends it to lin_levels, so rows appear
        // lowest first; each call adds nine more rows without clearing earlier ones.
        for (index in 10..18) {
            var baseUserLevel: View
            if (index % 2 == 1) {//奇数,右边的
                baseUserLevel = LayoutInflater.from(context).inflate(R.layout.item_user_progress_right, null)
            } else {
                baseUserLevel = LayoutInflater.from(context).inflate(R.layout.item_user_progress_left, null)
            }
            var user_level = baseUserLevel.findViewById<ImageView>(R.id.iv_user_level)
            var lin_index = baseUserLevel.findViewById<LinearLayout>(R.id.lin_index)
            var icon = R.mipmap.iv_user_level_xiucai
            when (index) {
                18 -> icon = R.mipmap.iv_user_level_daxueshi
                17 -> icon = R.mipmap.iv_user_level_shangshu
                16 -> icon = R.mipmap.iv_user_level_xueshi
                15 -> icon = R.mipmap.iv_user_level_hanlin
                14 -> icon = R.mipmap.iv_user_level_zhuangyuan
                13 -> icon = R.mipmap.iv_user_level_jinshi
                12 -> icon = R.mipmap.iv_user_level_juren
                11 -> icon = R.mipmap.iv_user_level_xiucai
                10 -> icon = R.mipmap.iv_user_level_shutong
            }
            // lin_index is shown only on the row for code 12 and hidden on all others.
            if (index == 12) {
                lin_index.visibility = View.VISIBLE
            } else {
                lin_index.visibility = View.GONE
            }

            user_level.setImageResource(icon)
            view!!.findViewById<LinearLayout>(R.id.lin_levels).addView(baseUserLevel)
        }
    }

    /**
     * Registers with EventBus so onMessageEvent receives events; the matching unregister is in
     * onDestroy. All six clickable views share this fragment's onClick.
     */
    override fun init() {
        EventBusUtil.register(this)
        view!!.findViewById<TextView>(R.id.tv_message).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_user_setting).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_edit_img).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_feedback).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_schedule).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.user_center_ph).setOnClickListener(this)
    }

    /**
     * This hint can arrive before the view exists; getUserInfo then returns at its first check, so
     * only later calls fetch.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            getUserInfo()
        }
    }

    /**
     * event      推送的信息
     *    消息发送 通知刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Only the notice-count event triggers a refresh; other MessageEvent types are ignored.
        if (event.type == MessageEvent.JPUSH_MSG_NOTICE_NUM) {
            getUserInfo()
        }
    }

    /**
     * Refreshes on every resume, so together with the visibility hint one appearance may start two
     * requests, each updating the views when it replies.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }


    /**
     * 获取用户的详细信息
     */
    fun getUserInfo() {
        // The scroll view stands for the inflated layout: if there is no view, or no scroll view
        // in it, nothing is requested.
        if (view?.findViewById<NestedScrollView>(R.id.scrollView) == null) {
            return
        }

        if (view!!.findViewById<RelativeLayout>(R.id.loading_layout) != null) {
            view!!.findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.VISIBLE
        }

        // Resets the page to the top before loading; the ladder scroll after the reply moves it
        // down again.
        view!!.findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, 0)

        // The callback runs later, possibly after the view is gone, which is why both branches
        // check view first.
        MyUserService.getInstance().getUserInfo().enqueue(object : Callback<UserBaseResponse> {
            override fun onFailure(call: Call<UserBaseResponse>, t: Throwable) {
                if (view == null) return   // the page was left before the reply
                if (view!!.findViewById<RelativeLayout>(R.id.loading_layout) != null) {
                    view!!.findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                }
                Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show()
                // On failure the ladder is still drawn, with the lowest level, 10, flagged.
                getUserProgress(10)
            }

            override fun onResponse(call: Call<UserBaseResponse>, response: Response<UserBaseResponse>?) {
                if (view == null) return
                if (view!!.findViewById<RelativeLayout>(R.id.loading_layout) != null) {
                    view!!.findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                }
                // A null response or body only hides the loading layout; no field or view is
                // updated and the ladder stays as it was.
                val userBaseResponse = response?.body()
                if (userBaseResponse != null) {
                    if (userBaseResponse.success) {
                        user = userBaseResponse.data
                        // ranking comes from the same data object and is null when that object has
                        // no ranking.
                        ranking = userBaseResponse.data?.ranking
                        //设置用户的昵称
                        if (!user!!.userName.isNullOrEmpty() && view!!.findViewById<TextView>(R.id.tv_username) != null) {
                            view!!.findViewById<TextView>(R.id.tv_username).text = user!!.userName
                        }
                        //设置用户的签名
                        if (view!!.findViewById<TextView>(R.id.tv_remarks) != null) {
                            if (TextUtils.isEmpty(user!!.remarks)) {
                                view!!.findViewById<TextView>(R.id.tv_remarks).text = "好好学习，犇犇向上"
                            } else {
                                view!!.findViewById<TextView>(R.id.tv_remarks).text = user!!.remarks
                            }
                        }
                        if (view!!.findViewById<TextView>(R.id.tv_waternum) != null) {
                            // credis is shown twice: here with a unit suffix, and below in
                            // tv_jifen as the raw value.
                            view!!.findViewById<TextView>(R.id.tv_waternum).text = "${user!!.credis} 滴金墨水"
                        }
                        //设置用户的积分
                        if (view!!.findViewById<TextView>(R.id.tv_jifen) != null) {
                            view!!.findViewById<TextView>(R.id.tv_jifen).text = user!!.credis
                        }
                        //设置用户的排行
                        if (ranking != null && view!!.findViewById<TextView>(R.id.tv_paihang) != null) {
                            view!!.findViewById<TextView>(R.id.tv_paihang).text = ranking!!.ranking
                        }

                        if (view!!.findViewById<RoundedImageView>(R.id.userinfo_iv_round_img) != null) {
                            GlideUtil.loaderUserPhoto(context!!, user!!.headImg, view!!.findViewById<RoundedImageView>(R.id.userinfo_iv_round_img))
                        }

                        if (view!!.findViewById<ImageView>(R.id.userinfo_iv_photo_cap) != null) {
                            // The cap background is chosen from stepCode through
                            // Utils.userPhotoCatId.
                            view!!.findViewById<ImageView>(R.id.userinfo_iv_photo_cap).setBackgroundResource(Utils.userPhotoCatId(user!!.stepCode))
                        }

                        if (view!!.findViewById<TextView>(R.id.tv_msg_num) != null) {
                            //设置消息的数量
                            if (user!!.messageNum > 0) {
                                view!!.findViewById<TextView>(R.id.tv_msg_num).visibility = View.VISIBLE
                                view!!.findViewById<TextView>(R.id.tv_msg_num).text = user!!.messageNum.toString()
                            } else {
                                view!!.findViewById<TextView>(R.id.tv_msg_num).visibility = View.GONE
                            }
                        }

                        // An empty stepCode falls back to 10; otherwise the text is parsed as the
                        // level code for the ladder.
                        if (TextUtils.isEmpty(user!!.stepCode)) {
                            getUserProgress(10)
                        } else {
                            getUserProgress(Integer.parseInt(user!!.stepCode))
                        }

                    } else {
                        // When success is false, the ladder still shows level 10, and the server
                        // message is toasted when one is present.
                        getUserProgress(10)
                        if (userBaseResponse.msg != null) {
                            showToast(userBaseResponse.msg!!)
                        }
                    }
                }
            }
        })
    }
}
