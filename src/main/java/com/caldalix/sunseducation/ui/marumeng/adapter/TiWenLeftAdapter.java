/*
 * Shows the left-hand list of a question screen, one row per entry, with a teacher name, a subject
 * icon chosen by subject name, and a background colour that marks entries whose ischeck flag is
 * true. The adapter only reads ischeck and never changes it. To move the selection, a caller must
 * update the flags in the shared list and notify the adapter so that the rows rebind. Clicks
 * report the bound position through the row tag and the single adapter-wide listener, as in the
 * other adapters.
 */
package com.caldalix.sunseducation.ui.marumeng.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.bean.TiWenLeftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问左边的适配器
 */
public class TiWenLeftAdapter extends RecyclerView.Adapter<TiWenLeftAdapter.tvLeftViewHolder> implements View.OnClickListener {
    /**
     * 用来装在数据的集合
     */
    private List<TiWenLeftBean.DataBean> dataBeans = new ArrayList<>();
    private Context context;
    /**
     * item的监听
     */
    private OnItemClickListener onItemClickListener;

    public TiWenLeftAdapter(Context context, List<TiWenLeftBean.DataBean> dataBeans) {
        this.context = context;
        // The caller's list is kept by reference, so ischeck changes made by the caller appear on
        // the next bind.
        this.dataBeans = dataBeans;
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // The position is the Integer tag from onBindViewHolder; nothing happens while no
            // listener is set.
            onItemClickListener.onItemClick((Integer) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public tvLeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.m_item_tiwen_left, parent, false);

        tvLeftViewHolder holder = new tvLeftViewHolder(view);
        // The adapter is the one listener for all rows, and onClick depends on the tag set during
        // binding to know which row was tapped.
        view.setOnClickListener(this);  //添加监听器
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull tvLeftViewHolder holder, int position) {
        // Reset on every bind because holders are reused for other positions; a stale tag would
        // send the wrong position to the listener.
        holder.itemView.setTag(position);
        TiWenLeftBean.DataBean dataBean = dataBeans.get(position);
        //设置是否选中背景的替代
        if (dataBean.ischeck()) {
            // Both branches set a background, so a recycled row that was highlighted does not stay
            // highlighted when it is bound to an unchecked entry.
            holder.item_tiwen_left_bg.setBackgroundResource(R.color.bg_color);
        } else {
            holder.item_tiwen_left_bg.setBackgroundResource(R.color.encode_view);

        }
        holder.item_tiwen_left_tc_name.setText(dataBean.getTeacherName());
        // Only these exact subject names set an icon. An unmatched name leaves whatever background
        // the recycled image had, and a null name throws, because a switch on a String calls
        // hashCode.
        switch (dataBean.getSubjectName()){
            case "数学":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.shuxue_small);
                break;
            case "物理":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.wuli_small);
                break;
            case "化学":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.huaxue_small);
                break;
            case "英语":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.yingyu_small);
                break;
            case "地理":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.dili_small);
                break;
            case "历史":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.lishi_small);
                break;
            case "生物":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.shengwu_small);
                break;
            case "文综":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.wenzong_small);
                break;
            case "政治":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.zhengzhi_small);
                break;
            case "语文":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.yuwen_small);
                break;
            case "其它":
                holder.item_tiwen_left_img.setBackgroundResource(R.mipmap.qita_small);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Read on each call, so the row count follows the live shared list.
        return dataBeans.size();
    }

    /**
     * Looks up the three row views once per holder, so that binding only sets their values.
     */
    class tvLeftViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_tiwen_left_img;
        private LinearLayout item_tiwen_left_bg;
        private TextView item_tiwen_left_tc_name;

        public tvLeftViewHolder(View view) {
            super(view);
            //图片
            item_tiwen_left_img = (ImageView) view.findViewById(R.id.item_tiwen_left_img);
            //背景和内容
            item_tiwen_left_bg = (LinearLayout) view.findViewById(R.id.item_tiwen_left_bg);
            //老师的名字
            item_tiwen_left_tc_name = (TextView) view.findViewById(R.id.item_tiwen_left_tc_name);
        }
    }

    /**
     * 功能描述：适配器接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
