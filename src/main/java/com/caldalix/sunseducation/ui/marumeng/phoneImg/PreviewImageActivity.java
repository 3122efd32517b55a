package com.caldalix.sunseducation.ui.marumeng.phoneImg;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.model.Image;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through the images it is given (EXTRA_IMAGES), starting at EXTRA_POSITION, with a
 * "current/total" counter. Each page can be zoomed.
 */
public class PreviewImageActivity extends AppCompatActivity {
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "position";

    ViewPager mViewPager;
    TextView mCount;

    private ArrayList<Image> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        ButterKnife.bind(this);

        mImages = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(PreviewImageActivity.this);
                Glide.with(PreviewImageActivity.this).load(mImages.get(position).getPath()).dontAnimate().into(photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCount(position);
            }
        });
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        mViewPager.setCurrentItem(position, false);
        setCount(position);
    }

    private void setCount(int position) {
        mCount.setText((position + 1) + "/" + mImages.size());
    }
}
