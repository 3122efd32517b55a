package com.caldalix.sunseducation.ui.marumeng.phoneImg.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.PreviewImageActivity;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.model.Image;

import java.util.ArrayList;

/**
 * Grid of the chosen images in the caller's list order (the caller reorders the same list by
 * dragging). Tapping one opens it in PreviewImageActivity.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ImageViewHolder> {
    private Context context;
    private ArrayList<Image> images;
    private int layoutId;

    public SelectedImageAdapter(Context context, ArrayList<Image> images, int layoutId) {
        this.context = context;
        this.images = images;
        this.layoutId = layoutId;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        Glide.with(context).load(images.get(position).getPath()).centerCrop().into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreviewImageActivity.class);
                intent.putParcelableArrayListExtra(PreviewImageActivity.EXTRA_IMAGES, images);
                intent.putExtra(PreviewImageActivity.EXTRA_POSITION, holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_selected_image);
        }
    }
}
