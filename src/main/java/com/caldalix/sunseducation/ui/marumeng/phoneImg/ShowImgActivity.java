package com.caldalix.sunseducation.ui.marumeng.phoneImg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.caldalix.sunseducation.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows the image at extra "imgUrl" full screen; it can be zoomed, and a tap closes the screen.
 */
public class ShowImgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        PhotoView photoView = findViewById(R.id.show_img_photo);
        Glide.with(this).load(getIntent().getStringExtra("imgUrl")).dontAnimate().into(photoView);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }
}
