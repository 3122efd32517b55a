package com.caldalix.sunseducation.ui.schedule

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.GlideUtil

/**
 * 首页学习广场推荐视频：每行一个 topVideoList 条目（封面和名称），顺序与列表一致，
 * so the clicked position indexes entity.topVideoList.
 */
class HomeLearningPlazaCatesAdapter(private val context: Context, private val entity: BaseMultiItemEntity) :
        RecyclerView.Adapter<HomeLearningPlazaCatesAdapter.CateViewHolder>(), View.OnClickListener {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_plaza_cate, parent, false)
        view.setOnClickListener(this)
        return CateViewHolder(view)
    }

    override fun onBindViewHolder(holder: CateViewHolder, position: Int) {
        holder.itemView.tag = position
        val video = entity.topVideoList[position]
        holder.name.text = video.videoName
        GlideUtil.loaderImage1(context, video.videoIcon, holder.icon)
    }

    override fun getItemCount(): Int = entity.topVideoList.size

    override fun onClick(view: View) {
        onItemClickListener?.onItemClick(view.tag as Int)
    }

    class CateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.item_home_plaza_icon)
        val name: TextView = view.findViewById(R.id.item_home_plaza_name)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
