/*
 * Binds a list of evaluation records to RecyclerView rows. Each row shows the record's time, an
 * image loaded through GlideUtil from the record's commit image, and either a play icon or a text
 * label chosen by the record's completion flag. During binding, each row's position is stored as
 * its tag. The adapter is registered as every row's click listener and forwards that tagged
 * position to the listener set through setOnItemClickListener.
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
import com.caldalix.sunseducation.bean.VipOneToOneBean;
import com.caldalix.sunseducation.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：一对一测评
 */
public class OneToOneValueAdapter extends RecyclerView.Adapter<OneToOneValueAdapter.tvViewHolder> implements View.OnClickListener {
    /**
     * item的监听
     */
    private OnItemClickListener onItemClickListener;
    /**
     * The initial empty list is replaced by the constructor argument, so the caller's own list is
     * used. A null argument makes getItemCount throw.
     */
    private List<VipOneToOneBean.DataBean> dataBeans = new ArrayList<>();
    private Context context;

    public OneToOneValueAdapter(Context context, List<VipOneToOneBean.DataBean> dataBeans) {
        this.context = context;
        this.dataBeans = dataBeans;
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // The position is the Integer tag stored in onBindViewHolder. The call is skipped
            // while no listener is set.
            onItemClickListener.onItemClick((Integer) view.getTag());
        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public tvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.m_item_one_to_one_value, parent, false);

        tvViewHolder holder = new tvViewHolder(view);
        // Every row shares this single listener, and onClick tells rows apart by their tag.
        view.setOnClickListener(this);  //添加监听器
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull tvViewHolder holder, int position) {
        // Retagged on each bind so a reused holder reports its current position, not the position
        // it was created for.
        holder.itemView.setTag(position);
        VipOneToOneBean.DataBean dataBean=dataBeans.get(position);
        // Only 0 shows the text and hides the play icon; any other value, not just 1, shows the
        // play icon. Both branches set both views, so a recycled row never keeps the previous
        // record's state.
        if (dataBean.getComplete()==0){
            holder.one_to_one_value_play.setVisibility(View.GONE);
            holder.one_to_one_value_txt.setVisibility(View.VISIBLE);
        }else {
            holder.one_to_one_value_play.setVisibility(View.VISIBLE);
            holder.one_to_one_value_txt.setVisibility(View.GONE);
        }
        holder.one_to_one_value_time.setText(dataBean.getTime());
        // Image loading uses the context given to the constructor, not the parent's.
        GlideUtil.INSTANCE.loaderImage1(context, dataBean.getCommit_img(), holder.one_to_one_value_img);
    }



    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    class tvViewHolder extends RecyclerView.ViewHolder {
        private ImageView one_to_one_value_img,one_to_one_value_play;
        private TextView one_to_one_value_txt,one_to_one_value_time;

        public tvViewHolder(View view) {
            super(view);
            one_to_one_value_img = (ImageView) view.findViewById(R.id.one_to_one_value_img);
            one_to_one_value_play = (ImageView) view.findViewById(R.id.one_to_one_value_play);
            one_to_one_value_txt = (TextView) view.findViewById(R.id.one_to_one_value_txt);
            one_to_one_value_time = (TextView) view.findViewById(R.id.one_to_one_value_time);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
