/*
 * Shows a fixed list of level titles with their icons in a two-column grid. The list is built
 * locally with no network call and handed to the adapter in one step. A span lookup gives the last
 * entry a full-width row.
 */
package com.caldalix.sunseducation.ui.user

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity

class UserLevelActivity : BaseActivity() {

	override fun getViewLayoutId() = R.layout.activity_user_level

	lateinit var adapter: MeaasgeAdapter

	override fun init() {
		findViewById<ImageView>(R.id.iv_back).setOnClickListener {
			finish()
		}
		// The adapter starts empty and gets its data from requestData.
		adapter = MeaasgeAdapter(context, ArrayList())
		val manager = GridLayoutManager(this, 2)
		// Positions 0 to 7 take one column each, so the first eight entries form four rows of two.
		// Position 8, the ninth entry, takes both columns and sits alone on the last row.
		manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
			override fun getSpanSize(position: Int): Int {
				if (position <= 7) {
					return 1
				} else
					return 2
			}
		}
		findViewById<RecyclerView>(R.id.recycleview).adapter = adapter
		findViewById<RecyclerView>(R.id.recycleview).layoutManager = manager
		requestData()
	}

	fun requestData() {
		// Entries appear in the order they are added. Because the span lookup uses the fixed index
		// 7, adding or removing an entry changes which item gets the full-width row.
		val list  = ArrayList<MultiItemEntity>()
		list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, "书童", R.drawable.iv_user_photo_shutong))
		list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, "秀才", R.drawable.iv_user_photo_xiucai))
		list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, "举人", R.drawable.iv_user_photo_juren))
		list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, "进士", R.drawable.iv_user_photo_jinshi))
		list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, "状元", R.drawable.iv_user_photo_top))
		list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, "翰林", R.drawable.iv_user_photo_hanlin))
		list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, "学士", R.drawable.iv_user_photo_xueshi))
		list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, "尚书", R.drawable.iv_user_photo_shangshu))
		list.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_1, "大学士", R.drawable.iv_user_photo_big_xueshi))
		adapter.setNewData(list)
	}
}
