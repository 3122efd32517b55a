/*
 * Renders the right-hand conversation list of a question screen, where each row layout contains
 * both a teacher part and a student part. Binding shows one part according to the entry's type and
 * writes the creation time into that part. Teacher rows also get the head image resource passed to
 * the constructor. The head_text view is labelled with refused or view-large-image text and a
 * colour according to the refuse flag. Clicks send the bound position to OnItemClickListener
 * through the row tag, with the adapter as every row's listener.
 */
package com.caldalix.sunseducation.ui.marumeng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.bean.TiWenRightBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问右边的适配器
 */
public class TiWenRightAdapter extends RecyclerView.Adapter<TiWenRightAdapter.tvLeftViewHolder> implements View.OnClickListener {
    /**
     * 用来装在数据的集合
     */
    private List<TiWenRightBean.DataBean> dataBeans = new ArrayList<>();
    private Context context;
    /**
     * item的监听
     */
    private OnItemClickListener onItemClickListener;
    /**
     * A drawable resource id, applied as the background of the teacher head on every teacher row;
     * all teacher rows get the same image.
     */
    private int local_tch_img;

    public TiWenRightAdapter(Context context, List<TiWenRightBean.DataBean> dataBeans,int local_tch_img) {
        this.context = context;
        // The caller's list is used directly, so entries the caller adds appear once the adapter
        // is notified.
        this.dataBeans = dataBeans;
        this.local_tch_img = local_tch_img;
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // Forwards the Integer tag written in onBindViewHolder; the call is skipped while no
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.m_item_tiwen_right, parent, false);

        tvLeftViewHolder holder = new tvLeftViewHolder(view);
        view.setOnClickListener(this);  //添加监听器
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull tvLeftViewHolder holder, int position) {
        // Retagged on each bind so a reused holder reports its current position.
        holder.itemView.setTag(position);
        TiWenRightBean.DataBean dataBean = dataBeans.get(position);
        // Only type 1 is a teacher entry; every other value is shown as a student. Each branch
        // sets both visibilities, so recycled rows switch cleanly between the two parts.
        if (dataBean.getType() == 1) {
            //老师
            holder.item_tiwen_right_teacher.setVisibility(View.VISIBLE);
            holder.item_tiwen_right_student.setVisibility(View.GONE);
            holder.item_tiwen_left_time.setText(dataBean.getCreateTime());
            // The student branch leaves the teacher head alone, since that part is hidden there.
            holder.item_tiwen_right_teacher_head.setBackgroundResource(local_tch_img);
        } else {
            //学生
            holder.item_tiwen_right_teacher.setVisibility(View.GONE);
            holder.item_tiwen_right_student.setVisibility(View.VISIBLE);
            holder.item_tiwen_right_student_time.setText(dataBean.getCreateTime());
        }
        // Only refuse 1 marks the entry as refused; any other value gets the normal label.
        // head_text is set for both entry types, regardless of which part is visible.
        if (dataBean.getRefuse() == 1) {
            //设置拒绝
            holder.head_text.setText("已拒绝");
            // setTextSize with one float argument uses scaled pixels, so this is 16sp.
            holder.head_text.setTextSize(16);
            // Color.parseColor turns the literal into a colour int on every bind; it would throw
            // on a malformed string.
            holder.head_text.setTextColor(Color.parseColor("#FF2600"));
        } else {
            //设置不拒绝
            holder.head_text.setText("查看大图");
            holder.head_text.setTextSize(16);
            holder.head_text.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    class tvLeftViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_tiwen_right_teacher;
        private ImageView item_tiwen_right_teacher_head;
        private TextView item_tiwen_left_time;
        private TextView head_text;
        private RelativeLayout item_tiwen_right_student;
        private TextView item_tiwen_right_student_time;
        /**
         * Holds both the teacher and the student parts, because every row inflates both and
         * binding only toggles their visibility.
         */
        public tvLeftViewHolder(View view) {
            super(view);
            //老师
            item_tiwen_right_teacher = (LinearLayout) view.findViewById(R.id.item_tiwen_right_teacher);
            //老师的头像
            item_tiwen_right_teacher_head = (ImageView) view.findViewById(R.id.item_tiwen_right_teacher_head);
            //老师的时间
            item_tiwen_left_time = (TextView) view.findViewById(R.id.item_tiwen_left_time);
            //中间头像的文字
            head_text = (TextView) view.findViewById(R.id.head_text);
            //学生
            item_tiwen_right_student = (RelativeLayout) view.findViewById(R.id.item_tiwen_right_student);
            //学生时间
            item_tiwen_right_student_time = (TextView) view.findViewById(R.id.item_tiwen_right_student_time);
        }
    }

    /**
     * 功能描述：适配器接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
