/*
 * Lists a student's one-to-one homework for one teacher in a two-column grid and routes each item
 * and the upload button to the next screen. onCreate reads the ids from intent extras and wires
 * the views. onResume reloads the list through loadList and shows, once, the message that
 * OkShowPhoneActivity leaves in its static fields after an upload. openItem and selectImage
 * forward the stored ids to the viewer or the picker under the keys those screens read.
 */
package com.caldalix.sunseducation.ui.marumeng;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.bean.BaseBean;
import com.caldalix.sunseducation.bean.VipOneToOneBean;
import com.caldalix.sunseducation.http.MrmService;
import com.caldalix.sunseducation.http.RetrofitApiKt;
import com.caldalix.sunseducation.ui.marumeng.adapter.OneToOneValueAdapter;
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.OkShowPhoneActivity;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.SelectImageActivity;
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一对一辅导：列出该老师给学生的作业。已批改的打开讲解视频，未批改的查看已交图片（可重新上传），
 * 上传按钮提交新作业。列表在每次回到前台时重新加载。
 */
public class VipOneToOneActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Filled from extras in onCreate; extra turns a missing value into an empty string, so these
     * fields are never null.
     */
    private String teacherId = "";
    private String gradeId = "";
    private String subjectId = "";
    private String studentName = "";

    /**
     * Final and only cleared or refilled in place, so the list handed to the adapter in onCreate
     * stays the same object.
     */
    private final List<VipOneToOneBean.DataBean> dataBeans = new ArrayList<>();
    private OneToOneValueAdapter adapter;
    private TextView emptyView;
    private View loadingView;
    /**
     * Kept in a field because its own click listener must reach it to dismiss it.
     */
    private MyDialog1 myDialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_one_to_one);
        teacherId = extra("teacherId");
        gradeId = extra("gradeId");
        subjectId = extra("subjectId");
        studentName = extra("studentName");

        ((TextView) findViewById(R.id.vip_one_title)).setText(extra("subjecttitle"));
        ((TextView) findViewById(R.id.vip_one_info)).setText("学生：" + studentName + "    科目：" + extra("subjectName"));
        emptyView = findViewById(R.id.vip_one_empty);
        loadingView = findViewById(R.id.vip_one_loading);
        findViewById(R.id.vip_one_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.vip_one_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        RecyclerView list = findViewById(R.id.vip_one_list);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new OneToOneValueAdapter(this, dataBeans);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new OneToOneValueAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openItem(dataBeans.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen was in front, such
        // as an upload.
        loadList();
        // Set by OkShowPhoneActivity after a one-to-one upload; shown once.
        if (OkShowPhoneActivity.upImage) {
            // Cleared before the dialog is built, so the message appears on this resume only, even
            // if the activity resumes again.
            OkShowPhoneActivity.upImage = false;
            myDialog1 = new MyDialog1(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.queding) {
                        myDialog1.dissmis();
                    }
                }
            });
            myDialog1.Create(OkShowPhoneActivity.upimg_Msg, "确定");
        }
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private void loadList() {
        loadingView.setVisibility(View.VISIBLE);
        // Only the user id, teacherId and gradeId are sent; subjectId is used only when forwarding
        // to later screens.
        MrmService.Companion.getInstance().getoneToOneHomeworkList(RetrofitApiKt.getUserId(), teacherId, gradeId)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        loadingView.setVisibility(View.GONE);
                        // Clearing before the checks means a null body, a success of false or a
                        // missing data array all end in an empty list and the empty view.
                        dataBeans.clear();
                        if (response.body() != null) {
                            Gson gson = new Gson();
                            // The body is parsed twice: first as BaseBean to read success, then as
                            // VipOneToOneBean to read data.
                            BaseBean baseBean = gson.fromJson(response.body().toString(), BaseBean.class);
                            if (baseBean.isSuccess()) {
                                VipOneToOneBean bean = gson.fromJson(response.body().toString(), VipOneToOneBean.class);
                                if (bean.getData() != null) {
                                    dataBeans.addAll(bean.getData());
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(dataBeans.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        // The previous items stay on failure, so the empty view reflects what the
                        // list held before, and a toast reports the error.
                        emptyView.setVisibility(dataBeans.isEmpty() ? View.VISIBLE : View.GONE);
                        ToastAlone.showToast(VipOneToOneActivity.this, "请求失败");
                    }
                });
    }

    /**
     * complete 1: the teacher's explanation video; otherwise the submitted picture, which may be
     * uploaded again.
     */
    private void openItem(VipOneToOneBean.DataBean dataBean) {
        if (dataBean.getComplete() == 1) {
            // A corrected item whose videoUrl is null or empty stops here with a toast instead of
            // opening an empty player.
            if (TextUtils.isEmpty(dataBean.getVideoUrl())) {
                ToastAlone.showToast(this, "暂无讲解视频");
                return;
            }
            // Only video_url is passed, with no live_type or meetingid, so ZhiBoVideoActivity
            // plays it without the points check.
            Intent intent = new Intent(this, ZhiBoVideoActivity.class);
            intent.putExtra("video_url", dataBean.getVideoUrl());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MZuoYeImgActivity.class);
            // The keys cid, subjectid and userName match what MZuoYeImgActivity reads in its
            // one_to_one branch; no local_time is sent.
            intent.putExtra("from", "one_to_one");
            intent.putExtra("imgUrl", dataBean.getCommit_img());
            intent.putExtra("isupdate", "1");
            intent.putExtra("cid", teacherId);
            intent.putExtra("gradeId", gradeId);
            intent.putExtra("subjectid", subjectId);
            intent.putExtra("userName", studentName);
            startActivity(intent);
        }
    }

    private void selectImage() {
        // Same two storage permissions as MZuoYeImgActivity; when either is missing, the tap only
        // triggers the request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            return;
        }
        // Opens the picker directly with the one-to-one keys, the same set MZuoYeImgActivity
        // builds but without local_time.
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("from", "one_to_one");
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("gradeId", gradeId);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("username", studentName);
        startActivity(intent);
    }
}
