/*
 * Fills each row of a list of problems: a slanted type label, a title, the problem's time text and
 * a correction icon. Only COMMON_TYPE_ITEM_0 has a layout, and convert casts every item to
 * BaseMultiItemEntity, so the data list must hold only that class. A row whose entity has no
 * problem keeps whatever its views already hold.
 */
package com.cylalor.mvpretrofitrxdemo.view.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.haozhang.lib.SlantedTextView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.Utils

class LecturdsListAdapter(mContext: Context?, data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Registers the one layout for COMMON_TYPE_ITEM_0; any other itemType has no layout mapped
     * here.
     */
    init {
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, R.layout.reflection_error_list_item)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Keeps this holder out of RecyclerView's reuse pool while flagged, so one bound row's
        // views are not handed to another position.
        helper.setIsRecyclable(false)
        val entity = item as BaseMultiItemEntity
        when (item.itemType) {
            BaseMultiItemEntity.COMMON_TYPE_ITEM_0 -> {
                val problem = entity.problem
                val iv_topic_type = helper.getView<SlantedTextView>(R.id.iv_topic_type)
                val tv_topic_title = helper.getView<TextView>(R.id.tv_reflection_error_questions_name)
                val tv_error = helper.getView<TextView>(R.id.tv_error)
                val iv_correction = helper.getView<ImageView>(R.id.iv_correction)
                // The views are looked up before this check, but nothing is written to them when
                // problem is null.
                if (problem == null) return
                if (!TextUtils.isEmpty(problem.item)) {
                    println("iv_topic_type==" + Utils.getReflectionType(problem.item))
                    iv_topic_type.setText(Utils.getReflectionType(problem.item))
                            .setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))

                }

                if (!TextUtils.isEmpty(problem.problemName)) {
                    // Builds the title from an optional "index." prefix, the type in brackets and
                    // the name, e.g. tiIndex "3", problemType "A", problemName "B" gives "3.（A)B";
                    // an empty tiIndex gives "（A)B".
                    Utils.getHtmlListPicText(mContext, ((if (TextUtils.isEmpty(problem.tiIndex)) "" else (problem.tiIndex + "."))
                            + "（" + problem.problemType + ")") + problem.problemName!!, tv_topic_title)
                }

                // Set even when problemTime is null.
                tv_error.text = problem.problemTime

                //炼题的状态0—错题，1--已纠错
                if (problem.corrResult == 0) {
                    // Only corrResult 1 makes the icon visible; 0 and every other value leave it
                    // hidden.
                    iv_correction.visibility = View.GONE
                    iv_correction.setImageResource(R.mipmap.iv_schedule_question_error)
                } else if (problem.corrResult == 1) {
                    iv_correction.visibility = View.VISIBLE
                    iv_correction.setImageResource(R.mipmap.iv_error_over_correction)
                } else {
                    iv_correction.visibility = View.GONE
                }

            }
        }

    }
}
