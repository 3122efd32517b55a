/*
 * Shows the study report screen. init puts an empty ScheduleReportAdapter on a vertical list, and
 * then request fills it with two type-0 entries, which the adapter expands into nested grids. The
 * back image finishes the activity.
 */
package com.caldalix.sunseducation.ui.schedule

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity

import java.util.ArrayList

class ScheduleStudyReportActivity : BaseActivity() {
    /**
     * Assigned in init before request runs; because it is lateinit, calling request before that
     * assignment would throw.
     */
    lateinit var adapter: ScheduleReportAdapter

    override fun init() {
        var recycleView=findViewById<RecyclerView>(R.id.recycleview)

        //竖向放置item
        val linearLayoutManager = LinearLayoutManager(context)
        recycleView.layoutManager = linearLayoutManager
        //关闭嵌套滑动
        recycleView.setNestedScrollingEnabled(false)

        //外层适配器 竖向放置数据
         adapter = ScheduleReportAdapter(context, ArrayList<MultiItemEntity>())
        recycleView.adapter = adapter
        // Must come after the adapter is assigned above, because request reads adapter.
        request()


        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

    }


    /**
     * Builds two type-0 items locally; setNewData replaces whatever the adapter held before.
     */
    fun request(){
        var data: ArrayList<MultiItemEntity> = ArrayList<MultiItemEntity>()
        for (i in 1..2) {
            data.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0))
        }
        adapter.setNewData(data)
    }
    override fun getViewLayoutId(): Int {
        return R.layout.activity_schedule_study_report
    }
}
