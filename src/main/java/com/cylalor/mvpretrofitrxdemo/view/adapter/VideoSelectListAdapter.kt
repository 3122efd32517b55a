/*
 * Fills video rows with a title, a course type, a thumbnail and a duration. When the entity
 * carries no thumbnail url or no duration, each missing value is computed on its own new thread
 * from videoUrl. The threads post their results to a Handler made during binding, and that Handler
 * writes the views on its thread. Holders stay recyclable here, unlike the sibling adapters, so
 * the item view's tag ties each late result to the video the row shows now.
 */
package com.cylalor.mvpretrofitrxdemo.view.adapter

import android.content.Context
import android.os.Handler
import android.os.Message
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.GlideUtil
import com.caldalix.sunseducation.utils.Utils

class VideoSelectListAdapter(mContext: Context?, data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        addItemType(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, R.layout.video_detail_selector_list_item)
    }

    /**
     * A rebind of a reused row replaces the tag and starts fresh threads. Results from earlier
     * threads fail the tag check and are dropped.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val entity = item as BaseMultiItemEntity
        when (item.itemType) {
            BaseMultiItemEntity.COMMON_TYPE_ITEM_0 -> {
                val iv_video_thumb = helper.getView<ImageView>(R.id.iv_video_thumb)

                val tv_video_title = helper.getView<TextView>(R.id.textView3)
                val tv_video_duation = helper.getView<TextView>(R.id.tv_video_duation)
                val tv_question_type = helper.getView<TextView>(R.id.textView10)
                val courceDetail = entity.courcedetail
                // With no courcedetail the row keeps whatever it showed before, including a stale
                // tag.
                if (courceDetail == null) return
                // The row is tagged with its video, so a thread's late result for a video the
                // recycled row no longer shows is dropped.
                helper.itemView.tag = courceDetail.videoUrl

                /**
                 * 说明：开启子线程/子线程解析视频缩略图，时长，之后利用handler更新视频加载完成后在ui上显示
                 */
                val handler = object : Handler() {
                    // The no-argument Handler binds to the looper of the thread calling convert,
                    // so this runs there. what 0 carries a Bitmap and what 1 a duration String. A
                    // null obj is ignored, and so is a result for another video than the row's.
                    override fun handleMessage(msg: Message) {
                        if (helper.itemView.tag != courceDetail.videoUrl) return

                        when (msg.what) {
                            0 -> {
                                if (msg.obj != null) {
                                    // Reached only for what 0, which the thumbnail thread sends
                                    // with a Bitmap or null.
                                    val bitmap = msg.obj as Bitmap
                                    if (bitmap != null) {
                                        iv_video_thumb.setImageBitmap(bitmap)
                                    }
                                }
                            }
                            1 -> {
                                if (msg.obj != null) {
                                    val duainTime = msg.obj as String
                                    tv_video_duation.setText(duainTime)
                                }
                            }
                        }

                    }
                }

                // An empty url means the thumbnail must come from the video itself.
                if (TextUtils.isEmpty(courceDetail.url)) {//如果视频缩略图url不存在，需要从视频源地址中获取
                    //开启子线程/子线程解析视频缩略图
                    Glide.clear(iv_video_thumb)
                    // The thumbnail stays blank until the thread's Bitmap arrives.
                    iv_video_thumb.setImageDrawable(null)
                    // Each such bind starts a new unpooled thread, so fast scrolling can start
                    // many threads at once.
                    object : Thread() {
                        override fun run() {
                            // A null result is sent as well; the handler skips a null obj, so the
                            // image stays blank.
                            val bitmap = Utils.getNetVideoBitmap(courceDetail.videoUrl)
                            val msg = Message.obtain()
                            msg.what = 0
                            msg.obj = bitmap
                            // Delivery runs handleMessage on the looper the handler was made on,
                            // not on this thread.
                            handler.sendMessage(msg)
                            handler.removeCallbacks(this)
                        }
                    }.start()
                } else { //有视频缩略图，直接加载
                    GlideUtil.loaderImage(mContext, courceDetail.url, iv_video_thumb)
                }

                if (TextUtils.isEmpty(courceDetail.videoTimeLength)) {//视频时长不存在，需要解析
                    //开启子线程/子线程解析视频时长
                    tv_video_duation.text = ""
                    object : Thread() {
                        override fun run() {
                            val msg = Message.obtain()
                            msg.what = 1
                            // A null duration is ignored by the handler, so the text stays empty.
                            val videoDuration = Utils.getRingDuring(courceDetail.videoUrl)
                            msg.obj = videoDuration
                            handler.sendMessage(msg)

                            handler.removeCallbacks(this)
                        }
                    }.start()
                } else {
                    // A stored length is shown as it is, with no parsing.
                    tv_video_duation.setText(courceDetail.videoTimeLength)
                }
                // Title and course type are set at once, whichever thread work is still pending.
                tv_video_title.text = courceDetail.title
                tv_question_type.text = courceDetail.courseType
            }
        }

    }


}
