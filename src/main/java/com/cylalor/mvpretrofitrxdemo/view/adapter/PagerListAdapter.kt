/*
 * Shows one course per row as a title and a cover image that GlideUtil loads from coverImgUrl.
 * Only COMMON_TYPE_ITEM_0 is registered. Every item is cast to BaseMultiItemEntity, and rows whose
 * entity has no cource are left unbound.
 */
package com.cylalor.mvpretrofitrxdemo.view.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.GlideUtil

class PagerListAdapter(mContext: Context?, data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, R.layout.video_list_item1)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Marks the holder not recyclable, so its image view is not reused for another position.
        helper.setIsRecyclable(false)
        val entity = item as BaseMultiItemEntity
        when (item.itemType) {
            BaseMultiItemEntity.COMMON_TYPE_ITEM_0 -> {
                val cource = entity.cource
                if (cource == null) return

                val iv_video_thumb = helper.getView<ImageView>(R.id.iv_video_thumb)
                val tv_video_title = helper.getView<TextView>(R.id.textView3)
                tv_video_title.text = cource.title

               // Image loading is handed to GlideUtil with the row's own ImageView as the target.
               GlideUtil.loaderImage(mContext, cource.coverImgUrl, iv_video_thumb)
            }
        }
    }
}
