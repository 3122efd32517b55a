/*
 * Shows a two-pane question screen: a left list of subjects fetched for the current user and a
 * right list of reply items for the selected subject's teacher. Loading the left list picks a
 * subject (the one already selected, or else the first). That choice stores the teacher, shift and
 * subject ids in fields and then fetches the right list, and tapping a left row does the same for
 * that row. The camera icon first sends those ids to a points check and, depending on the result,
 * opens the image picker or shows the server message in a dialog. Pull-to-refresh reloads only the
 * right list, while becoming visible, or resuming while visible, reloads the left one.
 */
package com.caldalix.sunseducation.ui.marumeng;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.base.BaseLoadMoreFragment;
import com.caldalix.sunseducation.bean.BaseBean;
import com.caldalix.sunseducation.bean.JifenBean;
import com.caldalix.sunseducation.bean.TiWenLeftBean;
import com.caldalix.sunseducation.bean.TiWenRightBean;
import com.caldalix.sunseducation.http.MrmService;
import com.caldalix.sunseducation.http.RetrofitApiKt;
import com.caldalix.sunseducation.ui.marumeng.adapter.TiWenLeftAdapter;
import com.caldalix.sunseducation.ui.marumeng.adapter.TiWenRightAdapter;
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.OkShowPhoneActivity;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.SelectImageActivity;
import com.caldalix.sunseducation.ui.marumeng.phoneImg.ShowImgActivity;
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TiWenFragment extends BaseLoadMoreFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout tiwen_refreshLayout;
    private RecyclerView tiwen_left_list;
    private TiWenLeftAdapter LeftAdapter;
    private RecyclerView tiwen_right_list;
    private TiWenRightAdapter rightAdapter;
    private ImageView tewen_phonne_img;
    private MyDialog1 myDialog1;
    private Context context;
    private RelativeLayout loading_layout;
    /**
     * Teacher, shift, subject id and name of the selected subject, all empty until a subject is
     * chosen. local_teacherId gates the camera icon and pull-to-refresh. A non-empty subjectId
     * makes initLeftData keep the current subject on reload instead of picking the first.
     */
    private String local_teacherId="";
    private String shiftId="";
    private String subjectId ="";
    private String subjectname ="";
    /**
     * Drawable resource for the selected subject's icon, set by teacherHeadImg and handed to each
     * new right adapter; it stays 0 until a known subject name is seen.
     */
    private int local_t_img;
    /**
     * True while the fragment is the visible page; onResume reloads the subject list only then.
     */
    private boolean isshow = false;
    /**
     * Backing list for rightAdapter; it is cleared and refilled in place rather than replaced.
     */
    private List<TiWenRightBean.DataBean> huifuList = new ArrayList<>();
    private TextView right_title;
    private boolean refresh_right = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible the subject list is fetched again; the null checks in
        // initLeftList cover calls made before the views exist.
        if (isVisibleToUser) {
            isshow = true;
            initLeftList();
        }else{
            isshow = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isshow) {
            initLeftList();
            // upImage is a static flag; clearing it before showing the dialog means the upload
            // message appears once, on the first resume after it was set.
            if (OkShowPhoneActivity.upImage) {
                OkShowPhoneActivity.upImage = false;
                myDialog1 = new MyDialog1(context, dailogceping1);
                myDialog1.Create(OkShowPhoneActivity.upimg_Msg, "确定");
            }
        }
    }

    @Override
    protected void initView(Bundle state) {
        setContentView(R.layout.ti_wen_fragment);
        tiwen_refreshLayout = (BGARefreshLayout) getViewById(R.id.tiwen_refreshLayout);
        tiwen_left_list = (RecyclerView) getViewById(R.id.tiwen_left_list);
        tiwen_right_list = (RecyclerView) getViewById(R.id.tiwen_right_list);
        loading_layout = (RelativeLayout) getViewById(R.id.loading_layout);
        tewen_phonne_img = (ImageView) getViewById(R.id.tewen_phonne_img);
        right_title = (TextView) getViewById(R.id.right_title);
        tewen_phonne_img.setOnClickListener(this);
    }

    @Override
    public void init() {
        // The left list is only enqueued here, so its response is handled in a later callback,
        // after initRefreshLayout has already set up the refresh layout.
        initLeftList();
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        //1.传递代理
        tiwen_refreshLayout.setDelegate(this);

        //2.获取refreshLayout默认的viewHolder
        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(context, true);

        //3.设置加载更多的文本
        viewHolder.setLoadingMoreText(context.getString(R.string.upload_bottom_loading_text));

        //4.设置加载更多的背景
        viewHolder.setLoadMoreBackgroundColorRes(R.color.transparent);

        //5.刷新传递viewHolder
        tiwen_refreshLayout.setRefreshViewHolder(viewHolder);

        // The load-more footer is hidden; together with onBGARefreshLayoutBeginLoadingMore
        // returning false, only pull-down refresh is used.
        tiwen_refreshLayout.setIsShowLoadingMoreView(false);
    }

    private void initLeftList(){
        if(loading_layout!=null) {
            loading_layout.setVisibility(View.VISIBLE);
        }
        // Fetches the subjects for the current user; the body is parsed twice, first as BaseBean
        // to read the success flag and then as TiWenLeftBean for the rows.
        MrmService.Companion.getInstance().TiWenList(RetrofitApiKt.getUserId()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(loading_layout!=null) {
                    loading_layout.setVisibility(View.GONE);
                }
                // Ends any pull-down refresh still showing.
                if(tiwen_refreshLayout!=null){
                    tiwen_refreshLayout.endRefreshing();
                }
                // A missing body leaves the old list on screen without a message.
                if (response.body() == null) return;
                Gson gson = new Gson();
                BaseBean base= gson.fromJson(response.body().toString(),BaseBean.class);
                if(base.isSuccess()){
                    TiWenLeftBean tiWenLeftBean = gson.fromJson(response.body(),TiWenLeftBean.class);
                    initLeftData(tiWenLeftBean);
                }else{
                    if(loading_layout!=null) {
                        loading_layout.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if(loading_layout!=null) {
                    loading_layout.setVisibility(View.GONE);
                }
                if(tiwen_refreshLayout!=null){
                    tiwen_refreshLayout.endRefreshing();
                }
                ToastAlone.showToast(context,"请求失败");
            }
        });
    }

    /**
     * Sends the current user, shift and subject ids to CheckJifen. An unsuccessful result goes on
     * to selectImage, while a successful one only shows the server's message in a dialog, so the
     * picker opens only when isSuccess is false.
     */
    private void jifencheck(String userId, String shiftId, String subjectId){
        MrmService.Companion.getInstance().CheckJifen(userId,shiftId,subjectId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) return;
                Gson gson = new Gson();
                JifenBean jifenBean =gson.fromJson(response.body().toString(),JifenBean.class);
                if(!jifenBean.isSuccess()){
                    selectImage();
                }else{
                    myDialog1 = new MyDialog1(context, dailogceping1);
                    myDialog1.Create(jifenBean.getMsg(), "确定");
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failures show the throwable's message rather than the fixed failure text
                // used elsewhere.
                showToast(t.getMessage());
            }
        });
    }

    /**
     * Stores the teacher and subject before sending the request, so onClick and pull-to-refresh
     * can use them even if the request fails. A missing body throws a NullPointerException inside
     * the try, which is only printed, as are parse errors, leaving the right list as it was.
     */
    private void initRightList(String teacherId,String userId,String subjectId){
        local_teacherId = teacherId;
        this.subjectId = subjectId;
        MrmService.Companion.getInstance().TiWenRightList(userId,teacherId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(tiwen_refreshLayout!=null){
                    tiwen_refreshLayout.endRefreshing();
                }
                if(loading_layout!=null) {
                    loading_layout.setVisibility(View.GONE);
                }
                try {
                    Gson gson = new Gson();
                    BaseBean base = gson.fromJson(response.body().toString(), BaseBean.class);
                    if (base.isSuccess()) {
                        TiWenRightBean tiWenBean = gson.fromJson(response.body().toString(), TiWenRightBean.class);
                        initRightData(tiWenBean);
                    }else{
                        // An unsuccessful reply empties the shown replies; the adapter is notified
                        // only if one was already created.
                        huifuList.clear();
                        if(rightAdapter!=null) {
                            rightAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if(loading_layout!=null) {
                    loading_layout.setVisibility(View.GONE);
                }
                if(tiwen_refreshLayout!=null){
                    tiwen_refreshLayout.endRefreshing();
                }
                ToastAlone.showToast(context,"请求失败");
            }
        });
    }

    @Override
    protected void setListener() {
        // context must be set before init, since initRefreshLayout and the list code build the
        // view holder and adapters from it.
        context = getActivity();
        init();
    }

    private void initLeftData(TiWenLeftBean tiWenLeftBean) {
        //判断，有SubjectId,则填充对应的科目，没有就填充第一个科目
        if (subjectId.equals("")){
            if (tiWenLeftBean.getData() != null && !tiWenLeftBean.getData().isEmpty()) {
                // First subject: its teacher and subject go to initRightList, which stores them,
                // and its row is marked checked. The icon and title are set right after; the right
                // list's response is handled in a later callback, so the adapter built then picks
                // up this icon.
                initRightList(tiWenLeftBean.getData().get(0).getTeacherId(), RetrofitApiKt.getUserId(), tiWenLeftBean.getData().get(0).getSubjectId());
                tiWenLeftBean.getData().get(0).setIscheck(true);
                teacherHeadImg(tiWenLeftBean.getData().get(0).getSubjectName());
                setRightTitleName(tiWenLeftBean.getData().get(0).getSubjectName());
                shiftId = tiWenLeftBean.getData().get(0).getShiftId();
                subjectId = tiWenLeftBean.getData().get(0).getSubjectId();
                subjectname = tiWenLeftBean.getData().get(0).getSubjectName();
            }
        }else{
            // Keeps the earlier selection: reloads the right list with the stored teacher and
            // re-marks the row whose subjectId matches, clearing the check on all others. If no
            // row matches, none is checked and shiftId and subjectname keep their old values.
            initRightList(local_teacherId, RetrofitApiKt.getUserId(), subjectId);
            for (TiWenLeftBean.DataBean item : tiWenLeftBean.getData()){
                if (item.getSubjectId().equals(subjectId)){
                    item.setIscheck(true);
                    teacherHeadImg(item.getSubjectName());
                    setRightTitleName(item.getSubjectName());
                    shiftId = item.getShiftId();
                    subjectId = item.getSubjectId();
                    subjectname = item.getSubjectName();
                }else{
                    item.setIscheck(false);
                }
            }
        }
        // A new adapter is built on every reload, and its click listener closes over this
        // tiWenLeftBean, so taps index into the rows of this response.
        tiwen_left_list.setLayoutManager(new LinearLayoutManager(context));
        LeftAdapter = new TiWenLeftAdapter(context, tiWenLeftBean.getData());
        tiwen_left_list.setAdapter(LeftAdapter);
        LeftAdapter.setOnItemClickListener(new TiWenLeftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postiton) {
                // Every row is unchecked before the tapped one is marked, so exactly one row ends
                // up checked.
                for (TiWenLeftBean.DataBean bean :tiWenLeftBean.getData()){
                    bean.setIscheck(false);
                }

                teacherHeadImg(tiWenLeftBean.getData().get(postiton).getSubjectName());
                tiWenLeftBean.getData().get(postiton).setIscheck(true);
                setRightTitleName(tiWenLeftBean.getData().get(postiton).getSubjectName());
                shiftId = tiWenLeftBean.getData().get(postiton).getShiftId();
                subjectId = tiWenLeftBean.getData().get(postiton).getSubjectId();
                subjectname = tiWenLeftBean.getData().get(postiton).getSubjectName();
                // Runs after the fields are updated, so a failed request still leaves the new
                // subject selected for the camera icon and refresh.
                initRightList(tiWenLeftBean.getData().get(postiton).getTeacherId(), RetrofitApiKt.getUserId(), tiWenLeftBean.getData().get(postiton).getSubjectId());
                LeftAdapter.notifyDataSetChanged();
            }
        });
    }

    //设置右部分的标题栏
    private void setRightTitleName(String subName) {
        // Maps the Chinese subject name to an English title; any other name, such as 其它, leaves
        // the previous title shown.
        switch (subName) {
            case "语文":
                right_title.setText("Chinese");
                break;
            case "数学":
                right_title.setText("Mathematics");
                break;
            case "英语":
                right_title.setText("English");
                break;
            case "物理":
                right_title.setText("Physics");
                break;
            case "化学":
                right_title.setText("Chemical");
                break;
            case "生物":
                right_title.setText("Biology");
                break;
            case "历史":
                right_title.setText("History");
                break;
            case "地理":
                right_title.setText("Geography");
                break;
            case "政治":
                right_title.setText("Politics");
                break;
            case "文综":
                right_title.setText("Liberal Arts Integration");
                break;
        }
    }

    /**
     * Replaces the reply data, builds a fresh adapter with the current local_t_img and scrolls to
     * the last item.
     */
    private void initRightData(final TiWenRightBean rightBean){
        huifuList.clear();
        huifuList.addAll( rightBean.getData());
        tiwen_right_list.setLayoutManager(new LinearLayoutManager(context));
        rightAdapter = new TiWenRightAdapter(context,huifuList,local_t_img);
        tiwen_right_list.setAdapter(rightAdapter);
        tiwen_right_list.smoothScrollToPosition(huifuList.size()-1);
        rightAdapter.setOnItemClickListener(new TiWenRightAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postiton) {
                // Type 1 items open ZhiBoVideoActivity with the item url as video_url; every other
                // type opens ShowImgActivity with it as imgUrl. The lookup goes through rightBean,
                // which holds the same items that were copied into huifuList.
                if(rightBean.getData().get(postiton).getType()==1){
                    Intent intent = new Intent(context,ZhiBoVideoActivity.class);
                    intent.putExtra("video_url",rightBean.getData().get(postiton).getUrl());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(context, ShowImgActivity.class);
                    intent.putExtra("imgUrl",rightBean.getData().get(postiton).getUrl());
                    startActivity(intent);
                }
            }
        });
    }

    private void teacherHeadImg(String name){
        // Sets local_t_img for the next right adapter; a name not listed here leaves the previous
        // value, which is 0 before any match.
        switch (name){
            case "语文":
                local_t_img= R.mipmap.yuwen_small;
                break;
            case "数学":
                local_t_img= R.mipmap.shuxue_small;
                break;
            case "英语":
                local_t_img= R.mipmap.yingyu_small;
                break;
            case "物理":
                local_t_img= R.mipmap.wuli_small;
                break;
            case "化学":
                local_t_img= R.mipmap.huaxue_small;
                break;
            case "生物":
                local_t_img= R.mipmap.shengwu_small;
                break;
            case "历史":
                local_t_img= R.mipmap.lishi_small;
                break;
            case "地理":
                local_t_img= R.mipmap.dili_small;
                break;
            case "政治":
                local_t_img= R.mipmap.zhengzhi_small;
                break;
            case "文综":
                local_t_img= R.mipmap.wenzong_small;
                break;
            case "其它":
                local_t_img= R.mipmap.qita_small;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tewen_phonne_img:
                // local_teacherId stays empty until initRightList runs, so the user is asked to
                // choose a subject first.
                if(local_teacherId.equals("")){
                    Toast.makeText(context,"请选择科目",Toast.LENGTH_SHORT).show();
                }else{
                    jifencheck(RetrofitApiKt.getUserId(),shiftId,subjectId);
                }
                break;
        }
    }

    // 权限相关
    private static final int PERMISSION_REQUEST_CODE = 0;

    // 检查权限
    private void selectImage() {
        // Both storage permissions are needed. If either is missing, both are requested through
        // the activity, whose callback receives the result, and the picker is not opened; the icon
        // has to be tapped again after granting.
        int has_read_external = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int has_write_external = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (has_read_external != PackageManager.PERMISSION_GRANTED || has_write_external != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            refresh_right = true;
            // Passes the current selection to the picker and marks the caller with from=tiwen.
            Intent intent = new Intent(context, SelectImageActivity.class);
            intent.putExtra("from", "tiwen");
            intent.putExtra("local_teacherId", local_teacherId);
            intent.putExtra("shiftId", shiftId);
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("subjectname", subjectname);
            startActivity(intent);
        }
    }

    /**
     * Shared by both dialogs this fragment creates; the queding button dismisses whichever dialog
     * myDialog1 refers to at that moment.
     */
    private View.OnClickListener dailogceping1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.queding:
                    myDialog1.dissmis();
                    break;
            }
        }
    };

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refreshes only the right list, and only once a teacher is known.
        if(!local_teacherId.equals("")){
            if(loading_layout!=null) {
                loading_layout.setVisibility(View.VISIBLE);
            }
            initRightList(local_teacherId, RetrofitApiKt.getUserId(), subjectId);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout that no further items are loaded.
        return false;
    }
}
