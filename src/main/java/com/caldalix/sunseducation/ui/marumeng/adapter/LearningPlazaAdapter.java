package com.caldalix.sunseducation.ui.marumeng.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.bean.LearnPlazaBean;
import com.caldalix.sunseducation.bean.User;
import com.caldalix.sunseducation.ui.marumeng.LearnPlazaVideoDetailActivity;
import com.caldalix.sunseducation.utils.GlideUtil;

import java.util.List;

/**
 * 学习广场分类列表：每个分类显示图标、名称、所需积分和是否已兑换，点击进入分类视频详情。
 * The list is the caller's own object, refilled by the caller before notifyDataSetChanged.
 */
public class LearningPlazaAdapter extends RecyclerView.Adapter<LearningPlazaAdapter.PlazaViewHolder> implements View.OnClickListener {
    private Context context;
    private List<LearnPlazaBean.DataBean> dataBeans;

    public LearningPlazaAdapter(Context context, List<LearnPlazaBean.DataBean> dataBeans) {
        this.context = context;
        this.dataBeans = dataBeans;
    }

    @NonNull
    @Override
    public PlazaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_learning_plaza, parent, false);
        view.setOnClickListener(this);
        return new PlazaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlazaViewHolder holder, int position) {
        holder.itemView.setTag(position);
        LearnPlazaBean.DataBean dataBean = dataBeans.get(position);
        holder.item_plaza_title.setText(dataBean.getTitle());
        GlideUtil.INSTANCE.loaderImage1(context, dataBean.getIcon(), holder.item_plaza_icon);
        if (dataBean.getIsPay() == 1) {
            holder.item_plaza_price.setText("已兑换");
            holder.item_plaza_state.setText("立即学习");
        } else {
            holder.item_plaza_price.setText(dataBean.getPrice() + "积分");
            holder.item_plaza_state.setText("兑换学习");
        }
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    /**
     * The tag is the position set in onBindViewHolder.
     */
    @Override
    public void onClick(View view) {
        LearnPlazaBean.DataBean dataBean = dataBeans.get((Integer) view.getTag());
        Intent intent = new Intent(context, LearnPlazaVideoDetailActivity.class);
        intent.putExtra("studentId", User.Companion.getInstance().getUserid());
        intent.putExtra("cateId", dataBean.getCateId());
        intent.putExtra("isPay", dataBean.getIsPay());
        context.startActivity(intent);
    }

    class PlazaViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_plaza_icon;
        private TextView item_plaza_title, item_plaza_price, item_plaza_state;

        public PlazaViewHolder(View view) {
            super(view);
            item_plaza_icon = view.findViewById(R.id.item_plaza_icon);
            item_plaza_title = view.findViewById(R.id.item_plaza_title);
            item_plaza_price = view.findViewById(R.id.item_plaza_price);
            item_plaza_state = view.findViewById(R.id.item_plaza_state);
        }
    }
}
