/*
 * Binds rows of a user progress list that uses two layouts, the left one for type 0 items and the
 * right one for type 1. Every row shows the same photo and background, taken from the adapter-wide
 * userPhoto and stepCode fields, while the level icon and index marker come from each item.
 */
package com.caldalix.sunseducation.ui.user

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.GlideUtil
import com.caldalix.sunseducation.utils.Utils

class UserProgressAdapter(mContext: Context?, data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Shared by all rows; set it before rows are bound, since convert reads it on every bind.
     */
    var userPhoto = ""
    var stepCode:Int=10
    init {
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_0,R.layout.item_user_progress_left)
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_1,R.layout.item_user_progress_right)
    }


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Throws ClassCastException if the list holds any other MultiItemEntity type; both layouts
        // must contain all four view ids looked up here.
        var entity=item as BaseMultiItemEntity
        var iv_user_level=helper!!.getView<ImageView>(R.id.iv_user_level)
        var lin_index=helper!!.getView<LinearLayout>(R.id.lin_index)
        var iv_head_photo=helper!!.getView<ImageView>(R.id.iv_head_photo)
        // videoType is used directly as a drawable resource id.
        iv_user_level.setImageResource(entity.videoType)
        GlideUtil.loaderUserPhoto(mContext!!,userPhoto,iv_head_photo)
        if(entity.isUserIndex){
            lin_index.visibility= View.VISIBLE
        }else{
            lin_index.visibility= View.GONE

        }
        var lin_bg=helper!!.getView<ImageView>(R.id.iv_catid_bg)
        lin_bg.setBackgroundResource(Utils.userPhotoCatId(stepCode))
    }

}
