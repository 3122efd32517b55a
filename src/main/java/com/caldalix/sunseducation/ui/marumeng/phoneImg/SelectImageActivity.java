package com.caldalix.sunseducation.ui.marumeng.phoneImg;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.model.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images, newest first, and lets the user tick up to MAX_COUNT of them. "完成"
 * opens OkShowPhoneActivity with every extra this screen was given plus "selected_images". Images
 * passed in under "selected_images" start ticked.
 */
public class SelectImageActivity extends AppCompatActivity {
    private static final int MAX_COUNT = 9;
    private static final int PERMISSION_REQUEST_CODE = 1;

    private final ArrayList<Image> mImages = new ArrayList<>();
    private ArrayList<Image> mSelected;
    private RecyclerView mImageList;
    private TextView mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        mSelected = getIntent().getParcelableArrayListExtra("selected_images");
        if (mSelected == null) {
            mSelected = new ArrayList<>();
        }
        mImageList = findViewById(R.id.select_image_list);
        mImageList.setLayoutManager(new GridLayoutManager(this, 3));
        mImageList.setAdapter(new ImageAdapter());
        mDone = findViewById(R.id.select_image_done);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        findViewById(R.id.select_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateDone();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reads the image paths from MediaStore off the main thread.
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Image> images = new ArrayList<>();
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null && new File(path).exists()) {
                            images.add(new Image(path));
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImages.clear();
                        mImages.addAll(images);
                        mImageList.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void updateDone() {
        mDone.setText("完成(" + mSelected.size() + "/" + MAX_COUNT + ")");
    }

    private void done() {
        if (mSelected.isEmpty()) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, OkShowPhoneActivity.class);
        intent.putExtras(getIntent());
        intent.putParcelableArrayListExtra("selected_images", mSelected);
        startActivity(intent);
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectImageActivity.this).inflate(R.layout.item_select_image, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(final ImageHolder holder, int position) {
            final Image image = mImages.get(position);
            Glide.with(SelectImageActivity.this).load(image.getPath()).centerCrop().into(holder.image);
            holder.check.setChecked(mSelected.contains(image));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelected.contains(image)) {
                        mSelected.remove(image);
                    } else if (mSelected.size() >= MAX_COUNT) {
                        Toast.makeText(SelectImageActivity.this, "最多选择" + MAX_COUNT + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        mSelected.add(image);
                    }
                    holder.check.setChecked(mSelected.contains(image));
                    updateDone();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }
    }

    private static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        CheckBox check;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_select_image_img);
            check = itemView.findViewById(R.id.item_select_image_check);
        }
    }
}
