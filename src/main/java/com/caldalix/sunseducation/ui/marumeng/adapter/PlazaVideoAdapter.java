/*
 * Lists the videos of a learning plaza, styling each row as open, closed or locked with an icon
 * and two title colours. The isPay mode fixed at construction decides the rule. In mode 1 only the
 * item's open flag matters. In any other mode, an item whose isFree is not 1 gets the lock icon,
 * and only free items are checked for the open flag. Clicks follow the usual pattern: the position
 * is stored as a tag on bind, and the adapter, as the one shared row listener, forwards it to
 * OnItemClickListener.
 */
package com.caldalix.sunseducation.ui.marumeng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.bean.LearnPlazaVideoBean;

import java.util.ArrayList;
import java.util.List;

public class PlazaVideoAdapter extends RecyclerView.Adapter<PlazaVideoAdapter.PlazaViedoViewHolder> implements View.OnClickListener {
    /**
     * item的监听
     */
    private OnItemClickListener onItemClickListener;
    private List<LearnPlazaVideoBean.DataBean.DataListBean> dataListBeans = new ArrayList<>();
    /**
     * Only 1 selects the paid rule in onBindViewHolder; every other value, not just 0, takes the
     * free-item rule.
     */
    private int isPay = 0;
    private Context context;

    public PlazaVideoAdapter(Context context, List<LearnPlazaVideoBean.DataBean.DataListBean> dataListBeans, int isPay) {
        this.context = context;
        // Keeps the caller's list, discarding the field's initial empty list; a null list makes
        // getItemCount throw.
        this.dataListBeans = dataListBeans;
        //0是免费的，1是付费的
        this.isPay = isPay;
    }

    /**
     * 重写onClick(View view)方法，用于全部Item的点击监听
     */
    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // Unboxes the Integer tag written in onBindViewHolder, so the reported position is the
            // one from the row's last bind.
            onItemClickListener.onItemClick((Integer) view.getTag());
        }
    }

    /**
     * item的监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public PlazaVideoAdapter.PlazaViedoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.m_item_plaza_video, parent, false);
        PlazaViedoViewHolder holder = new PlazaViedoViewHolder(view);
        view.setOnClickListener(this);//添加监听器
        return holder;
    }

    /**
     * The colours below are values returned by Resources.getColor, not raw resource ids.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull PlazaViedoViewHolder holder, int position) {
        holder.itemView.setTag(position);
        LearnPlazaVideoBean.DataBean.DataListBean dataListBean = dataListBeans.get(position);
        // Example: an item with isopen true and isFree 0 gets the open icon and video_title_color
        // on both titles when isPay is 1, but the lock icon when isPay is 0.
        if (isPay==1){
            if (dataListBean.isopen()){
                holder.item_plaza_video_img.setBackgroundResource(R.mipmap.m_item_video_plaza_true);
                holder.item_plaza_video_title1.setTextColor(context.getResources().getColor(R.color.video_title_color));
                holder.item_plaza_video_title2.setTextColor(context.getResources().getColor(R.color.video_title_color));
            }else {
                holder.item_plaza_video_img.setBackgroundResource(R.mipmap.m_item_video_plaza_false);
                holder.item_plaza_video_title1.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.item_plaza_video_title2.setTextColor(context.getResources().getColor(R.color.contents_text));
            }
        }else {
            // Free items fall through to the same open or closed styling that paid mode uses.
            if (dataListBean.getIsFree() == 1) {
                if (dataListBean.isopen()){
                    holder.item_plaza_video_img.setBackgroundResource(R.mipmap.m_item_video_plaza_true);
                    holder.item_plaza_video_title1.setTextColor(context.getResources().getColor(R.color.video_title_color));
                    holder.item_plaza_video_title2.setTextColor(context.getResources().getColor(R.color.video_title_color));
                }else {
                    holder.item_plaza_video_img.setBackgroundResource(R.mipmap.m_item_video_plaza_false);
                    holder.item_plaza_video_title1.setTextColor(context.getResources().getColor(R.color.text_color));
                    holder.item_plaza_video_title2.setTextColor(context.getResources().getColor(R.color.contents_text));
                }

            } else {
                // Locked rows share the closed row's colours and differ only in the icon.
                holder.item_plaza_video_img.setBackgroundResource(R.mipmap.suozi_false);
                holder.item_plaza_video_title1.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.item_plaza_video_title2.setTextColor(context.getResources().getColor(R.color.contents_text));
            }
        }
        // Every branch sets the icon and both colours, and the text is set afterwards, so each
        // bind fully overwrites a recycled row.
        holder.item_plaza_video_title1.setText(dataListBean.getName());
        holder.item_plaza_video_title2.setText(dataListBean.getDesc());

    }

    @Override
    public int getItemCount() {
        return dataListBeans.size();
    }

    class PlazaViedoViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_plaza_video_img;
        private TextView item_plaza_video_title1, item_plaza_video_title2;

        public PlazaViedoViewHolder(View view) {
            super(view);
            item_plaza_video_img = (ImageView) view.findViewById(R.id.item_plaza_video_img);
            item_plaza_video_title1 = (TextView) view.findViewById(R.id.item_plaza_video_title1);
            item_plaza_video_title2 = (TextView) view.findViewById(R.id.item_plaza_video_title2);
        }
    }

    /**
     * 功能描述：item的点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
