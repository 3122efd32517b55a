/*
 * Binds a mixed schedule feed in a RecyclerView: each row is a BaseMultiItemEntity, and its item
 * type picks one of eight registered layouts and one branch of convert. The branches fill in user
 * info, live lessons, schedule entries, section headers and two nested lists (a three-column video
 * grid and a horizontal one-to-one list). They also attach click handlers that open screens
 * through OpenHandler, post an EventBus message or show a toast. Rows share two pieces of adapter
 * state: the externally set type field, which decides whether third-level schedule titles are
 * clickable, and mydialog, which a too-early live click creates and dailogceping dismisses.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.marumeng.adapter.OneToOneAdapter
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone
import com.caldalix.sunseducation.ui.marumeng.utils.DateUtils
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.ui.user.UserLevelActivity
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.utils.GlideUtil
import com.caldalix.sunseducation.utils.ViewUtils

class ScheduleAdapter(
        mContext: Context,
        data: List<MultiItemEntity>
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    var width:Int = 0
    /**
     * Holds the most recent dialog shown by a live-row click; each such click creates a new one
     * and overwrites this reference, so dailogceping always acts on the latest dialog.
     */
    var mydialog: MyDialog1? = null
    /**
     * Read only by the COMMON_TYPE_ITEM_5 branch as this.type, because convert declares a local
     * type that shadows it; a value of 1 makes those rows clickable and shows their arrow.
     */
    var type:Int=0

    /**
     * Registers each item type with its row layout, so the base adapter inflates the matching
     * layout for each entity's getItemType value before convert runs.
     */
    init {
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, R.layout.fragment_schedule_top_item)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_6, R.layout.fragment_zhibo_middle_item)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, R.layout.fragment_schedule_middle_item)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_2, R.layout.fragment_schedule_column1_title)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_3, R.layout.fragment_include_lin_videos)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_4, R.layout.fragment_schedule_column2_title)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_5, R.layout.my_schedule_list_item)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_7, R.layout.fragment_include_lin_one_to_one)
    }

    /**
     * Dispatches on the entity's item type; each branch returns early when the data it needs is
     * null or empty, leaving the inflated layout unfilled.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        // The holder is never handed to another position, so the visibility, backgrounds,
        // listeners and nested adapters set below stay with this row and are not reused elsewhere.
        holder.setIsRecyclable(false)

        //获得item实体
        val entity = item as BaseMultiItemEntity
        //获取item类型
        val type = entity.getItemType()

        if (type == BaseMultiItemEntity.COMMON_TYPE_ITEM_0) {//个人信息
            val user = entity.user ?: return
            holder.setText(R.id.tv_user_title, user.userName)
            holder.setText(R.id.tv_notice, "恭喜你！已获得" + user.credis + " 滴金墨水啦!")
            val iv_messgae = holder.getView<ImageView>(R.id.iv_message)
            val tv_messageCounts = holder.getView<TextView>(R.id.tv_message_counts)
            // Only the badge's visibility and circle colour are set here; no count text is
            // written, so the badge shows whatever text the layout already holds.
            if (user.messageNum > 0) {
                tv_messageCounts.visibility = View.VISIBLE
                ViewUtils.setCircleDrawableColor(mContext, tv_messageCounts, ContextCompat.getColor(mContext, R.color.colorRed))
            } else {
                tv_messageCounts.visibility = View.GONE
            }
            iv_messgae.setOnClickListener {
                mContext.startActivity(Intent(mContext, RuleActivity().javaClass))
            }
            val icon = holder.getView<ImageView>(R.id.iv_user_photo)
            GlideUtil.loaderUserPhoto(mContext, user.headImg, icon)
            // The placeholder is set as the background, so it shows behind the image view's
            // drawable whatever the state of the photo loading started just above.
            icon.setBackgroundResource(R.mipmap.iv_user_photo_hanlin)
            icon.setOnClickListener {
                mContext.startActivity(Intent(mContext, UserLevelActivity().javaClass))
            }

        } //个人信息
        else if (type == BaseMultiItemEntity.COMMON_TYPE_ITEM_6) {//直播
            val lin_schedule_bg = holder.getView<RelativeLayout>(R.id.lin_back)
            val bean = entity.liveList ?: return
            val tv_schedule_title = holder.getView<TextView>(R.id.tv_schedule_title)
            val tv_schedule_time = holder.getView<TextView>(R.id.tv_time)
            val tv_zhibo_state_img = holder.getView<ImageView>(R.id.zhibo_state_img)//直播状态  待直播=0,直播中=1.直播回放=2
            val tv_zhibo_teacher_name = holder.getView<TextView>(R.id.tv_schedule_teacher_name)

            // The mathematics image is the fallback, used both when subject is empty and when it
            // matches none of the listed names.
            var bgId = R.mipmap.iv_schedule_mathematics_bg
            if (!TextUtils.isEmpty(bean.subject)) {
                when (bean.subject) {
                    "数学" -> bgId = R.mipmap.iv_live_shuxue
                    "语文" -> bgId = R.mipmap.iv_live_yuwen
                    "英语" -> bgId = R.mipmap.iv_live_yingyu
                    "物理" -> bgId = R.mipmap.iv_live_wuli
                    "化学" -> bgId = R.mipmap.iv_live_huaxue
                    "生物" -> bgId = R.mipmap.iv_live_shengwu
                    "政治" -> bgId = R.mipmap.iv_live_hengzhi
                    "地理" -> bgId = R.mipmap.iv_live_dili
                    "历史" -> bgId = R.mipmap.iv_live_lishi
                    "文综" -> bgId = R.mipmap.iv_live_wenzong
                    "其它" -> bgId = R.mipmap.iv_live_qita
                    else -> bgId = R.mipmap.iv_schedule_mathematics_bg
                }
            }

            // Only statuses 0, 1 and 2 change the image; any other value leaves the image the
            // layout started with.
            if (bean.liveStatus==0){   //待直播
                tv_zhibo_state_img.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.daizhibo));
            }else if (bean.liveStatus==1){   //直播中
                tv_zhibo_state_img.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.zhibozhong));
            }else if (bean.liveStatus==2){   //直播回放
                tv_zhibo_state_img.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.guankanhuifang));
            }

            tv_schedule_title.setText(bean.liveTopic)
            // Shows a start with month, day and time and an end with only hours and minutes,
            // joined by " - "; both come from the same beginTime and endTime strings that the
            // click check below parses.
            tv_schedule_time.setText(DateUtils.timeStamp2Date(bean.beginTime, "MM-dd HH:mm") + " - " + DateUtils.timeStamp2Date(bean.endTime, "HH:mm"))
            tv_zhibo_teacher_name.setText("老师:" + bean.teacherName)
            lin_schedule_bg.setBackgroundResource(bgId)

            holder.itemView.setOnClickListener { view ->
                val time = java.lang.Long.parseLong(DateUtils.timeStamp())
                // Opens the live room only when the start is at most 300 units (in
                // DateUtils.timeStamp's units) away. For example, with beginTime 1000 and now 600
                // the gap is 400, so the dialog shows; with now 750 the gap is 250, so the room
                // opens. A start already in the past gives a negative gap and also opens.
                if (java.lang.Long.parseLong(bean.beginTime) - time > 60 * 5) {
                    // dailogceping is passed so the dialog's confirm button can dismiss it through
                    // the mydialog field.
                    mydialog = MyDialog1(mContext, dailogceping)
                    mydialog!!.Create("直播暂未开始\n请于" + DateUtils.timeStamp2Date(bean.beginTime, "MM-dd HH:mm") + "进入直播间", "确定")
                } else {
                    OpenHandler.startZhiBoVideo(mContext, bean.liveUrl,"0",bean.meetingId)
                }
            }
        }
        else if (type == BaseMultiItemEntity.COMMON_TYPE_ITEM_1) {//课表列表
            val lin_schedule_bg = holder.getView<LinearLayout>(R.id.lin_back)
            val bean = entity.schedule ?: return
            val tv_schedule_title = holder.getView<TextView>(R.id.tv_schedule_title)
            val tv_schedule_teacher_name = holder.getView<TextView>(R.id.tv_teacher)
            val tv_schedule_time = holder.getView<TextView>(R.id.tv_time)
            val tv_schedule_address = holder.getView<TextView>(R.id.tv_address)

            // subType is the numeric subject code passed to the launched screen. Unmatched or
            // empty subjects keep 1, just as they keep the mathematics background.
            var subType = 1//1数学，2物理，3化学，4英语，5地理，6历史，7生物，8文综9政治10语文11其他
            var bgId = R.mipmap.iv_schedule_mathematics_bg
            if (!TextUtils.isEmpty(bean.subject)) {
                when (bean.subject) {
                    "数学" -> {bgId = R.mipmap.iv_schedule_mathematics_bg;subType=1}
                    "语文" -> {bgId = R.mipmap.iv_schedule_yuwen;subType=10}
                    "英语" -> {bgId = R.mipmap.iv_schedule_english_bg;subType=4}
                    "物理" -> {bgId = R.mipmap.iv_schedule_pahysics_bg;subType=2}
                    "化学" -> {bgId = R.mipmap.iv_schedule_chemical_bg;subType=3}
                    "生物" -> {bgId = R.mipmap.iv_schedule_shengwu;subType=7}
                    "政治" -> {bgId = R.mipmap.iv_schedule_zhengzhi;subType=9}
                    "地理" -> {bgId = R.mipmap.iv_schedule_dili_bg;subType=5}
                    "历史" -> {bgId = R.mipmap.iv_schedule_lishi;subType=6}
                    "文综" -> {bgId = R.mipmap.iv_schedule_wenzong;subType=8}
                    "其它" -> {bgId = R.mipmap.iv_schedule_qita;subType=11}
                    else -> bgId = R.mipmap.iv_schedule_mathematics_bg
                }
            }
            tv_schedule_title.setText(bean.title)
            tv_schedule_teacher_name.setText("老师 :  " + bean.teacher)
            tv_schedule_time.setText(bean.startdate + "-" + bean.enddate)
            tv_schedule_address.setText(bean.address)
            lin_schedule_bg.setBackgroundResource(bgId)

            //跳转到学习资料学库，获取课表里面对应的内容。

            holder.itemView.setOnClickListener { view ->
                if (1== bean.gradeType){
                    // gradeType 1 opens the level-one screen, which is the only path that also
                    // passes subjectId. cid must be non-null by the time of the click, because !!
                    // throws otherwise.
                    OpenHandler.startSubjectLevle1Activity(mContext,bean.cid!!,subType,bean.title,bean.gradeId,bean.nianjiId,bean.subjectId)


                }else  if (0== bean.gradeType){
                    // For gradeType 0 the screen opens only when isDetails equals "1"; any other
                    // value shows the no-resources toast instead.
                    if (false == bean.isDetails.equals("1")){
                        ToastAlone.showToast(mContext,"暂无资源")
                        return@setOnClickListener
                    }
                    OpenHandler.startSubjectLevleActivity(mContext,bean.cid!!,subType,bean.title,bean.gradeId,bean.nianjiId)

                }else{
                    // Any gradeType other than 0 or 1 is treated as having no resources.
                    ToastAlone.showToast(mContext,"暂无资源")
                    return@setOnClickListener
                }

            }
        } else if (type == BaseMultiItemEntity.COMMON_TYPE_ITEM_2) {
            val tv_more = holder.getView<TextView>(R.id.tv_more)
            // Does not open a screen; it only posts MSG_SCHEDULE_VIDEO_MORE, so whichever EventBus
            // subscriber handles it decides what "more" does.
            tv_more.setOnClickListener { EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_SCHEDULE_VIDEO_MORE)) }
        } else if (type == BaseMultiItemEntity.COMMON_TYPE_ITEM_4) {
            val tv_more = holder.getView<TextView>(R.id.tv_more)
            tv_more.setOnClickListener { mContext.startActivity(Intent(mContext, QuestionTestActivity().javaClass))}
        } else if (type == BaseMultiItemEntity.COMMON_TYPE_ITEM_3) {
            val topVideoList = entity.topVideoList
            // A null or empty list leaves the grid without an adapter.
            if (topVideoList == null || topVideoList.size == 0) return

            val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
            // The nested adapter receives the whole entity, while the click below indexes
            // topVideoList, the list captured at bind time, by the clicked position.
            val mAdapter = HomeLearningPlazaCatesAdapter(mContext, entity)
            // Lays the videos out three per row, scrolling vertically.
            recyclerView.layoutManager = GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false)
            recyclerView.adapter = mAdapter
            // The nested list is made non-focusable.
            recyclerView.isFocusable = false

            mAdapter.setOnItemClickListener(object : HomeLearningPlazaCatesAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    OpenHandler.startLandVideoDetailActivity(mContext, topVideoList[position].videoUrl, topVideoList[position].videoId, topVideoList[position].cateId, "home")

                }
            })
        }
        else if (type == BaseMultiItemEntity.COMMON_TYPE_ITEM_7) {//一对一
            val oneToOneList = entity.oneToOneList
            // Same guard as the video grid: with no one-to-one entries, the horizontal list stays
            // empty.
            if (oneToOneList == null || oneToOneList.size == 0) return

            val linyitoyi = holder.getView<RecyclerView>(R.id.lin_one_to_one)
            val mAdapter = OneToOneAdapter(mContext, entity)
            linyitoyi.layoutManager =LinearLayoutManager(
                    mContext, LinearLayoutManager.HORIZONTAL, false)
            linyitoyi.adapter = mAdapter
            linyitoyi.isFocusable = false

            mAdapter.setOnItemClickListener(object : OneToOneAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Passes six fields of the clicked entry, looked up by position in
                    // oneToOneList as captured at bind time.
                    OpenHandler.startVipValueActivity(mContext, oneToOneList[position].teacherId, oneToOneList[position].gradeId, oneToOneList[position].title,
                            oneToOneList[position].subjectId, oneToOneList[position].studentName, oneToOneList[position].subjectName)

                }
            })
        }
        else if (type ==BaseMultiItemEntity.COMMON_TYPE_ITEM_5) {//课表3级标题栏
            val img_shape = holder.getView<ImageView>(R.id.iv_rightarrow)
            val tv_title = holder.getView<TextView>(R.id.tv_title)
            val bean = entity.schedule ?: return
            tv_title.setText(bean.title)
            // Unlike the schedule rows, this branch reads subjectName rather than subject and has
            // no entry for 其它, so that name and any unknown one map to 1.
            var subType = 1//1数学，2物理，3化学，4英语，5地理，6历史，7生物，8文综9政治10语文11其他
            if (!TextUtils.isEmpty(bean.subjectName)) {
                when (bean.subjectName) {
                    "数学" -> subType = 1
                    "语文" -> subType = 10
                    "英语" -> subType = 4
                    "物理" -> subType = 2
                    "化学" -> subType = 3
                    "生物" -> subType = 7
                    "政治" -> subType = 9
                    "地理" -> subType = 5
                    "历史" -> subType = 6
                    "文综" -> subType = 8
                    else -> subType = 1
                }
            }

            // this.type is the adapter field; the local type declared in convert is the item type
            // and is used only for dispatch.
            if (this.type == 1) {
                img_shape.setVisibility(View.VISIBLE)
                holder.itemView.setOnClickListener { view ->
                    OpenHandler.startSubjectLevleActivity(mContext, bean.cid!!, subType, bean.title, bean.gradeId,
                            bean.shiftId)
                }
            } else {
                // When type is not 1, this branch attaches no click listener, so the row does
                // nothing when tapped.
                img_shape.setVisibility(View.GONE)
            }
        }//课表3级标题栏
    }

    /**
     * Created when the adapter is constructed, so it exists before any convert call can pass it to
     * a dialog. Only the view with id queding dismisses mydialog; clicks on any other view are
     * ignored.
     */
    private val dailogceping = View.OnClickListener { v ->
        when (v.id) {
            R.id.queding ->
                mydialog!!.dissmis()
            else -> {
            }
        }
    }
}
