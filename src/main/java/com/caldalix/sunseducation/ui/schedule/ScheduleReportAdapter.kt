/*
 * Builds a three-level nested report from one adapter class: type-0 rows hold a vertical
 * RecyclerView, type-1 rows hold a 5-column grid, and type-2 rows are grid cells. For each nested
 * list, convert makes a fresh child ScheduleReportAdapter and fills it with generated entities of
 * the next type down. The caller only supplies type-0 items, and each type-0 row always expands
 * into two grids of fifteen cells each.
 */
package com.caldalix.sunseducation.ui.schedule

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity

import java.util.ArrayList

class ScheduleReportAdapter(mContext: Context?, data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    // 前2种类型的item内嵌RecyclerView，最后一种类型是普通item
    init {
        // Maps each itemType to its layout; the branches of convert's when use the same three
        // constants.
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, R.layout.include_schedule_report_recycle_item)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, R.layout.include_schedule_report_item3)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_2, R.layout.include_schedule_report_item4)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val multipleItem = item as BaseMultiItemEntity
        val item_type=item.itemType
        when (item_type) {
            BaseMultiItemEntity.COMMON_TYPE_ITEM_0 -> {//最外层 嵌套recylerView 竖向item
                val recyclerView = helper.getView<RecyclerView>(R.id.report_recycleView)
                val manager = LinearLayoutManager(mContext)
                recyclerView.setLayoutManager(manager)
                // Nested scrolling is turned off so the inner list does not take scroll gestures
                // from the list around it.
                recyclerView.isNestedScrollingEnabled = false

                //内层adapter（数据是假的，只是为了显示效果）
                val adapter = ScheduleReportAdapter(mContext, ArrayList())
                recyclerView.setAdapter(adapter)
                val data = ArrayList<MultiItemEntity>()
                // Two type-1 rows are made per type-0 row; with the two type-0 rows that the study
                // report activity supplies, the screen shows four grids.
                for (i in 1..2) {
                    data.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1))
                }
                adapter.setNewData(data)
            }
            BaseMultiItemEntity.COMMON_TYPE_ITEM_1 -> {//内层 网格item
                val innerRecyclerView = helper.getView<RecyclerView>(R.id.inner_recycleview)
                // Five spans per row; with the fifteen cells added below, each grid has three
                // rows.
                val innerManager = GridLayoutManager(mContext, 5)
                innerRecyclerView.setLayoutManager(innerManager)
                innerRecyclerView.isNestedScrollingEnabled = false
                val innerAdapter = ScheduleReportAdapter(mContext, ArrayList())
                innerRecyclerView.setAdapter(innerAdapter)

                val innerData = ArrayList<MultiItemEntity>()
                for (i in 1..15) {
                    innerData.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_2))
                }
                innerAdapter.setNewData(innerData)
            }
            BaseMultiItemEntity.COMMON_TYPE_ITEM_2 -> {//网格中的单元格
                val tv = helper.getView<TextView>(R.id.tv_title)
                // adapterPosition is the cell's index within its own grid, so positions 0, 5 and
                // 10 (the first column of each row) get the label; this branch does not set the
                // text of the other cells.
                if( (helper.adapterPosition) %5 ==0 ){
                    tv.text = "数学";
                }
            }
        }
    }
}
