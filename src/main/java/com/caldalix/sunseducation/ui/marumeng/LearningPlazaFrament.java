/*
 * Shows the learning plaza list for the current user in a RecyclerView with pull-to-refresh. init
 * and UpdateValue make the same request: init does the first load from setListener, while
 * UpdateValue also ends the pull-to-refresh animation and serves every later reload. A later
 * reload comes from a pull, from onResume while the fragment is visible and the static isok flag
 * is set, or from confirming the dialog opened by a local broadcast with isupdate set. Each
 * successful response replaces listdata and refreshes the single adapter built over it.
 */
package com.caldalix.sunseducation.ui.marumeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.base.BaseLoadMoreFragment;
import com.caldalix.sunseducation.bean.BaseBean;
import com.caldalix.sunseducation.bean.LearnPlazaBean;
import com.caldalix.sunseducation.bean.User;
import com.caldalix.sunseducation.http.MrmService;
import com.caldalix.sunseducation.ui.marumeng.adapter.LearningPlazaAdapter;
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1;
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 学习广场
 */
public class LearningPlazaFrament extends BaseLoadMoreFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private Context context;
    private BGARefreshLayout plaza_refreshLayout;
    private RecyclerView learnint_plaza_list;
    private LearningPlazaAdapter plazaAdapter;
    /**
     * Recorded by setUserVisibleHint, which starts no load itself; onResume reloads only when this
     * and isok are both true.
     */
    private boolean is_show = false;
    private RelativeLayout loading_layout;

    /**
     * Action the receiver filters on; a local broadcast reaches LocalReceiver's handling only with
     * this exact string.
     */
    public static final String LOCAL_BROADCAST = "LearnINgPlazaFragment.LOCAL_BROADCAST";
    /**
     * Public and static, so it can be set without a reference to this fragment. onResume consumes
     * it and resets it to false, so one set causes at most one reload; while the fragment is not
     * marked visible it stays set until a visible resume.
     */
    public static boolean isok = false;
    private IntentFilter intentFilter;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;

    private MyDialog1 myDialog1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            is_show = true;
        } else {
            is_show = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (is_show && isok) {
            UpdateValue();
            isok = false;
        }
    }

    @Override
    protected void setListener() {
        init();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.m_learning_plaza_fragment);
        context = getActivity();

        loading_layout = getViewById(R.id.loading_layout);
        plaza_refreshLayout = getViewById(R.id.plaza_refreshLayout);
        learnint_plaza_list = getViewById(R.id.learnint_plaza_list);
        learnint_plaza_list.setLayoutManager(new LinearLayoutManager(context));

        setListen();

        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());//动态广播
        localReceiver = new LocalReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(LOCAL_BROADCAST);

        // The receiver stays registered from view setup until onDestroy.
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(localReceiver);
    }


    @Override
    public void init() {
        if (loading_layout != null) {
            loading_layout.setVisibility(View.VISIBLE);
        }
        MrmService.Companion.getInstance().getLearnPlaza(User.Companion.getInstance().getUserid()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (loading_layout != null) {
                    loading_layout.setVisibility(View.GONE);
                }
                // A null body ends handling with no toast; otherwise the body is parsed as
                // BaseBean for the success flag and again as LearnPlazaBean for the items.
                if (response.body() == null) return;
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response.body().toString(), BaseBean.class);
                if (baseBean.isSuccess()) {
                    LearnPlazaBean plazaBean = gson.fromJson(response.body().toString(), LearnPlazaBean.class);
                    initData(plazaBean);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (loading_layout != null) {
                    loading_layout.setVisibility(View.GONE);
                }
                ToastAlone.showToast(context, "请求失败");
            }
        });
    }

    private void UpdateValue() {
        if (loading_layout != null) {
            loading_layout.setVisibility(View.VISIBLE);
        }
        MrmService.Companion.getInstance().getLearnPlaza(User.Companion.getInstance().getUserid()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Ends a pull-to-refresh before any parsing, so the animation stops even when the
                // body is null or the response is unsuccessful.
                if (plaza_refreshLayout != null) {
                    plaza_refreshLayout.endRefreshing();
                }
                if (loading_layout != null) {
                    loading_layout.setVisibility(View.GONE);
                }
                if (response.body() == null) return;
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response.body().toString(), BaseBean.class);
                if (baseBean.isSuccess()) {
                    LearnPlazaBean plazaBean = gson.fromJson(response.body().toString(), LearnPlazaBean.class);
                    initData(plazaBean);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (plaza_refreshLayout != null) {
                    plaza_refreshLayout.endRefreshing();
                }
                if (loading_layout != null) {
                    loading_layout.setVisibility(View.GONE);
                }
                ToastAlone.showToast(context, "请求失败");
            }
        });
    }

    private void setListen() {
        plaza_refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, false);
        refreshViewHolder.setLoadingMoreText(getResources().getString(R.string.upload_bottom_loading_text));
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.transparent);
        plaza_refreshLayout.setRefreshViewHolder(refreshViewHolder);

        // With the load-more view hidden and onBGARefreshLayoutBeginLoadingMore returning false,
        // the list offers only pull-to-refresh.
        plaza_refreshLayout.setIsShowLoadingMoreView(false);
    }

    private List<LearnPlazaBean.DataBean> listdata = new ArrayList<>();

    private void initData(LearnPlazaBean plazaBean) {
        // Cleared and refilled in place because the adapter is created once over this same list;
        // later responses only notify it.
        if (listdata != null) listdata.clear();
        listdata.addAll(plazaBean.getData());
        if (plazaAdapter == null) {
            plazaAdapter = new LearningPlazaAdapter(context, listdata);
            learnint_plaza_list.setAdapter(plazaAdapter);
        } else {
            plazaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        UpdateValue();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }


    //创建本地广播接收器
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(LOCAL_BROADCAST)) {
                return;
            }
            // Only a broadcast with isupdate true opens a dialog showing the msg extra; the list
            // reloads only when the user presses the dialog's confirm button.
            boolean isupdate = intent.getBooleanExtra("isupdate", false);
            //判断是否需要跟新数据
            if (isupdate) {
                String msg = intent.getStringExtra("msg");

                // Kept in myDialog1 so the click listener can dismiss it; a newer broadcast
                // replaces the reference.
                myDialog1 = new MyDialog1(LearningPlazaFrament.this.context, dailogceping);
                myDialog1.Create(msg, "确定");

            }
        }
    }

    private View.OnClickListener dailogceping = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Only the queding button is handled: it reloads through UpdateValue and then
                // dismisses the current dialog.
                case R.id.queding:
                    UpdateValue();
                    myDialog1.dissmis();
                    break;
            }
        }
    };

}
