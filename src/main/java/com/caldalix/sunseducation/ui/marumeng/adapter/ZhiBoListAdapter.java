/*
 * Binds a list of live-session items to item cards in a RecyclerView, one card per item, and
 * reports taps back through one listener. One type string given at construction picks the card
 * background for every row. Each item's own status picks its status icon, and its teacher, topic
 * and begin/end times fill the text fields. Each created item view gets the adapter as its click
 * listener, and onBindViewHolder stores the row position in the view's tag so onClick can hand
 * that position to the OnItemClickListener.
 */
package com.caldalix.sunseducation.ui.marumeng.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.bean.LiveListBean;
import com.caldalix.sunseducation.ui.marumeng.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ZhiBoListAdapter extends RecyclerView.Adapter<ZhiBoListAdapter.zhViewHolder> implements View.OnClickListener {

    /**
     * The constructor replaces this empty list with the caller's list reference, so the adapter
     * reads the caller's list directly rather than a copy.
     */
    private List<LiveListBean.DataBean.AllLiveBean.KeMuBean> lives = new ArrayList();
    private Context context;
    /**
     * Shared by all rows: it is matched against eleven fixed strings in onBindViewHolder, so every
     * card gets the same background.
     */
    private String type;
    private ZhiBoListAdapter.OnItemClickListener onItemClickListener;

    public ZhiBoListAdapter(Context context, List<LiveListBean.DataBean.AllLiveBean.KeMuBean> lives, String type) {
        this.context = context;
        this.lives = lives;
        this.type = type;
    }

    @Override
    public zhViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.m_item_zhibo, parent, false);
        zhViewHolder zhViewHolder = new zhViewHolder(view);
        // The adapter itself is the click listener for every card, and the tapped row is recovered
        // from the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return zhViewHolder;
    }

    @Override
    public void onBindViewHolder(final zhViewHolder holder, int position) {
        // Switching on a null type throws NullPointerException, and a type matching none of the
        // cases leaves the background unchanged.
        switch (type) {
            case "数学":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.shuxue);
                break;
            case "语文":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.yuwen);
                break;
            case "其它":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.qita);
                break;
            case "物理":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.wuli);
                break;
            case "化学":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.huaxue);
                break;
            case "英语":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.yingyu);
                break;
            case "地理":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.dili);
                break;
            case "历史":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.lishi);
                break;
            case "生物":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.shengwu);
                break;
            case "文综":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.wenzong);
                break;
            case "政治":
                holder.m_item_zhibo_bg.setBackgroundResource(R.mipmap.zhengzhi);
                break;
        }

        LiveListBean.DataBean.AllLiveBean.KeMuBean keMuBean = lives.get(position);
        // Statuses 0, 1 and 2 each select a different icon, and any other value leaves the image
        // as it was.
        switch (keMuBean.getLiveStatus()) {
            case 0:
                holder.m_item_zhibo_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.daizhibo));
                break;
            case 1:
                holder.m_item_zhibo_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.zhibozhong));
                break;
            case 2:
                holder.m_item_zhibo_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.guankanhuifang));
                break;
        }
        holder.m_item_zhibo_teacher_name.setText("老师:" + keMuBean.getTeacherName());
        holder.m_item_zhibo_title.setText(keMuBean.getLiveTopic());
        // The numeric timestamps are concatenated into strings before formatting. The start shows
        // month, day and time and the end only the time, so a card reads like 03-05 14:00-15:30.
        String startTime = DateUtils.timeStamp2Date(keMuBean.getBeginTime() + "", "MM-dd HH:mm");
        String endTime = DateUtils.timeStamp2Date(keMuBean.getEndTime() + "", "HH:mm");
        holder.m_item_zhibo_time.setText(startTime + "-" + endTime);
        // Holds the position at bind time. onClick casts this tag back to Integer, so it must be
        // set on every bind.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return lives.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }


    class zhViewHolder extends RecyclerView.ViewHolder {
        //标题
        private TextView m_item_zhibo_title;
        //时间
        private TextView m_item_zhibo_time;
        //直播状态图标
        private ImageView m_item_zhibo_img;
        //背景
        private ImageView m_item_zhibo_bg;
        //老师昵称
        private TextView m_item_zhibo_teacher_name;

        public zhViewHolder(View itemView) {
            super(itemView);
            m_item_zhibo_bg = itemView.findViewById(R.id.m_item_zhibo_bg);
            m_item_zhibo_title = itemView.findViewById(R.id.m_item_zhibo_title);
            m_item_zhibo_time = itemView.findViewById(R.id.m_item_zhibo_time);
            m_item_zhibo_img = itemView.findViewById(R.id.m_item_zhibo_img);
            m_item_zhibo_teacher_name = itemView.findViewById(R.id.m_item_zhibo_teacher_name);
        }
    }

    /**
     * May be called after the adapter is attached, because onClick reads this field at tap time.
     */
    public void setOnItemClickListener(ZhiBoListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //创建监听接口
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

}
