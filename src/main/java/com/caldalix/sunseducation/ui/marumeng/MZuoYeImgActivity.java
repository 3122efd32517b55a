/*
 * Shows one submitted homework picture and, when asked, lets the student replace it through the
 * image picker. onCreate loads imgUrl through GlideUtil and decides whether the upload button
 * appears. selectImage checks storage permissions, copies the caller's extras into the picker
 * intent under the keys that fit the chosen flow, starts the picker and closes this screen.
 */
package com.caldalix.sunseducation.ui.marumeng;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.SelectImageActivity;
import com.caldalix.sunseducation.utils.GlideUtil;

/**
 * 查看已提交的作业图片（extra imgUrl）。isupdate 为 "1" 时可重新上传：作业走 "zuoye_zhuguan"，
 * 一对一（from "one_to_one"）走 "one_to_one"，其余 extra 按 OkShowPhoneActivity 读取的键传给选图页。
 */
public class MZuoYeImgActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mzuoye_img);
        findViewById(R.id.mzuoye_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView img = findViewById(R.id.mzuoye_img);
        GlideUtil.INSTANCE.loaderImage(this, getIntent().getStringExtra("imgUrl"), img);

        TextView upload = findViewById(R.id.mzuoye_upload);
        // Only the exact string "1" shows the button; the constant-first equals also copes with a
        // missing extra, which hides the button.
        if ("1".equals(getIntent().getStringExtra("isupdate"))) {
            upload.setVisibility(View.VISIBLE);
            upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage();
                }
            });
        } else {
            upload.setVisibility(View.GONE);
        }
    }

    private void selectImage() {
        // Both read and write storage must be granted; if either is missing, the request is made
        // and this tap ends without opening the picker, so a later tap is needed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            return;
        }
        Intent source = getIntent();
        Intent intent = new Intent(this, SelectImageActivity.class);
        // from selects the key mapping; anything but "one_to_one", including null, takes the
        // homework branch.
        if ("one_to_one".equals(source.getStringExtra("from"))) {
            intent.putExtra("from", "one_to_one");
            // The one-to-one screens send the teacher as "cid" and the subject as "subjectid".
            intent.putExtra("teacherId", source.getStringExtra("cid"));
            intent.putExtra("gradeId", source.getStringExtra("gradeId"));
            intent.putExtra("subjectId", source.getStringExtra("subjectid"));
            intent.putExtra("username", source.getStringExtra("userName"));
            // local_time is copied as-is and stays null when the caller did not send it.
            intent.putExtra("local_time", source.getStringExtra("local_time"));
        } else {
            intent.putExtra("from", "zuoye_zhuguan");
            intent.putExtra("tid", source.getStringExtra("tid"));
            intent.putExtra("cid", source.getStringExtra("cid"));
            intent.putExtra("gradeId", source.getStringExtra("gradeId"));
            // type is the only int extra and defaults to 1 when absent.
            intent.putExtra("type", source.getIntExtra("type", 1));
            intent.putExtra("planId", source.getStringExtra("planId"));
        }
        startActivity(intent);
        // The upload result is shown by the screen below once OkShowPhoneActivity closes.
        finish();
    }
}
