/*
 * Binds a mixed RecyclerView list in which each row is a BaseMultiItemEntity, and its itemType
 * picks one of the two layouts registered in init. Message rows show a NewS title, time, optional
 * text and an unread dot. Level rows show a title and an image.
 */
package com.caldalix.sunseducation.ui.user

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity

/**
 * Every item must be a BaseMultiItemEntity, because convert casts each MultiItemEntity to that
 * type and any other class fails the cast.
 */
class MeaasgeAdapter(mContext:Context, data:List<MultiItemEntity>):BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data){

    init {
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, R.layout.fragment_message_list_item)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, R.layout.user_level_item)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val multiItemEntity = item as BaseMultiItemEntity
        when (multiItemEntity.itemType) {
            BaseMultiItemEntity.COMMON_TYPE_ITEM_0 -> {
                val news = multiItemEntity.newS

                // A message row with no NewS is left as inflated, with none of its views filled.
                if (news==null){
                    return
                }

                val title = helper.getView<TextView>(R.id.tv_msg_title)
                title.setText(news.title)
                val time = helper.getView<TextView>(R.id.tv_msg_time)
                time.setText(news.addtime)
                val iv_right = helper.getView<ImageView>(R.id.iv_right_arrow)
                val iv_point = helper.getView<ImageView>(R.id.iv_unread_point)
                val content = helper.getView<TextView>(R.id.tv_msg_info)
                // Only type "9" shows content as text. For other types MessageActivity treats
                // content as a URL to open, so the text view is cleared instead.
                if (news.type == "9")
                    content.setText(news.content)

                else
                    content.text = ""
                // An isRead of 1 hides the unread dot, and any other value, including 0, shows it.
                if (news.isRead == 1) {
                    iv_point.visibility = View.GONE

                } else {
                    iv_point.visibility = View.VISIBLE
                }
            }

            BaseMultiItemEntity.COMMON_TYPE_ITEM_1-> {
                val user_level=helper.getView<TextView>(R.id.tv_user_level)
                val iv_user_level=helper.getView<ImageView>(R.id.iv_user_level)
                user_level.setText(multiItemEntity.title)
                // videoType is used here as a drawable resource id for the level image.
                iv_user_level.setImageResource(multiItemEntity.videoType)
            }
        }
    }

}
