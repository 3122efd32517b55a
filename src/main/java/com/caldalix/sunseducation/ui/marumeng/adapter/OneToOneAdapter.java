/*
 * Shows a list of one-to-one tutoring entries in a RecyclerView, reading every row from the
 * oneToOneList of the entity passed to the constructor. onCreateViewHolder inflates a row and
 * registers the adapter itself as that row's click listener. onBindViewHolder stores the row
 * position as the view's tag, sets the teacher name and picks a small subject icon by matching the
 * subject name. onClick reads that tag back and forwards the position to the listener given
 * through setOnItemClickListener, so a row must have been bound before its click can be reported.
 */
package com.caldalix.sunseducation.ui.marumeng.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity;

/**
 * 功能描述：一对一辅导
 */
public class OneToOneAdapter  extends RecyclerView.Adapter<OneToOneAdapter.tvLeftViewHolder> implements View.OnClickListener {
    /**
     * item的监听
     */
    private OnItemClickListener onItemClickListener;
    private Context context;

    /**
     * The adapter keeps the entity reference rather than the list, and reads oneToOneList on every
     * bind and count. After the caller changes that list and notifies the adapter, the rows show
     * the new contents; a null list makes getItemCount throw.
     */
    BaseMultiItemEntity baseMultiItemEntity;

    public OneToOneAdapter(Context context, BaseMultiItemEntity baseMultiItemEntity) {
        this.context = context;
        this.baseMultiItemEntity = baseMultiItemEntity;
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // The Integer tag comes from onBindViewHolder and holds the position from the row's
            // last bind. Nothing is reported when no listener has been set.
            onItemClickListener.onItemClick((Integer) view.getTag());
        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public tvLeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.m_item_one_to_one, parent, false);

        tvLeftViewHolder holder = new tvLeftViewHolder(view);
        // One listener, the adapter itself, is shared by every row; rows are told apart only by
        // the tag set when binding.
        view.setOnClickListener(this);  //添加监听器
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull tvLeftViewHolder holder, int position) {
        // Set on every bind because RecyclerView reuses holders for other positions, and without
        // this a recycled row would report its previous position to onClick.
        holder.itemView.setTag(position);
        holder.one_to_one_teacher_name.setText(baseMultiItemEntity.oneToOneList.get(position).getTeacher());
        // Only these exact names set an icon. Any other name leaves the image background
        // unchanged, which on a recycled row is the icon of the entry last bound to it. A null
        // name throws, since a switch on a String calls hashCode.
        switch (baseMultiItemEntity.oneToOneList.get(position).getSubjectName()){
            case "数学":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.shuxue_small);
                break;
            case "物理":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.wuli_small);
                break;
            case "化学":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.huaxue_small);
                break;
            case "英语":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.yingyu_small);
                break;
            case "地理":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.dili_small);
                break;
            case "历史":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.lishi_small);
                break;
            case "生物":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.shengwu_small);
                break;
            case "文综":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.wenzong_small);
                break;
            case "政治":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.zhengzhi_small);
                break;
            case "语文":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.yuwen_small);
                break;
            case "其它":
                holder.one_to_one_img.setBackgroundResource(R.mipmap.qita_small);
                break;
        }
    }



    @Override
    public int getItemCount() {
        // Read on each call, so the count always follows the current size of the shared list.
        return baseMultiItemEntity.oneToOneList.size();
    }

    class tvLeftViewHolder extends RecyclerView.ViewHolder {
        private ImageView one_to_one_img;
        private TextView one_to_one_teacher_name;

        public tvLeftViewHolder(View view) {
            super(view);
            one_to_one_img = (ImageView) view.findViewById(R.id.one_to_one_img);
            one_to_one_teacher_name = (TextView) view.findViewById(R.id.one_to_one_teacher_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
