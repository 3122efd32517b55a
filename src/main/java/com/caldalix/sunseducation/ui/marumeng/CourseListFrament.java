/*
 * Shows live courses: a banner of items that are live now and a tab strip with one pager page per
 * subject. init requests the live list for the current user id. On a successful response it stores
 * the all-live data, rebuilds titles and pages in initData, then fills the banner in setBanner. A
 * load starts from setListener, when the fragment is reported visible, on resume while it is
 * marked visible, and on pull-to-refresh. Each page is a Fragment1 that is filled only when it
 * becomes the selected page or a reload lands on it, using the subject list that matches its tab
 * title.
 */
package com.caldalix.sunseducation.ui.marumeng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.base.BaseLoadMoreFragment;
import com.caldalix.sunseducation.bean.BaseBean;
import com.caldalix.sunseducation.bean.LiveListBean;
import com.caldalix.sunseducation.bean.User;
import com.caldalix.sunseducation.http.MrmService;
import com.caldalix.sunseducation.ui.marumeng.adapter.FmPagerAdapter;
import com.caldalix.sunseducation.ui.marumeng.fragment.Fragment1;
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone;
import com.caldalix.sunseducation.ui.marumeng.utils.IndicatorLineUtil;
import com.caldalix.sunseducation.ui.marumeng.view.BannerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 直播课程页
 */
public class CourseListFrament extends BaseLoadMoreFragment {

    private Context context;

    private TabLayout course_tabLayout;
    private ViewPager course_viewPager;
    private RelativeLayout loading_layout;


    private BannerView zhibo_banner;

    private SmartRefreshLayout zhibo_list_refresh;

    private FmPagerAdapter fmPagerAdapter;
    /**
     * Pool of Fragment1 pages, ten built once in initFragment. initData copies entries from it by
     * index and adds a page for each subject beyond them.
     */
    private List<Fragment> Local_fragmentList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    private List<LiveListBean.DataBean.LivingBean> bannerList = new ArrayList<>();//轮播数据
    private LiveListBean.DataBean.AllLiveBean allLiveBean = null;

    /**
     * The selected page survives reloads, so initData refills that same page, or the first page
     * when the latest response has fewer subjects.
     */
    private int local_position = 0;
    /**
     * Set and cleared by setUserVisibleHint; onResume reloads only while this is true, so resuming
     * while last reported hidden makes no request.
     */
    private boolean is_show = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            is_show = true;
            init();
        } else {
            is_show = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (is_show) {
            init();
        }
    }


    @Override
    protected void setListener() {
        // Fills the page pool before the first load; initData reuses these ten pages and creates
        // new ones only for subjects past them.
        initFragment();
        init();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.m_activity_course_list);
        context = getActivity();

        zhibo_list_refresh = getViewById(R.id.zhibo_list_refresh);
        loading_layout = getViewById(R.id.loading_layout);
        course_tabLayout = getViewById(R.id.course_tabLayout);
        course_viewPager = getViewById(R.id.course_viewPager);

        zhibo_banner = getViewById(R.id.zhibo_banner);

        //viewpage滚动事件
        course_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Remembered so a later reload selects and refills this same page; a newly
                // selected page is filled from the stored allLiveBean without a new request.
                local_position = i;
                setFragmentData(local_position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        initRefreshLayout();
        zhibo_banner.setAutoLoop(3000);
    }

    private void initRefreshLayout() {
        zhibo_list_refresh.setEnableAutoLoadMore(false);
        zhibo_list_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                init();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        zhibo_banner.removeHandler();
    }


    @Override
    public void init() {
        // Shown before the request and hidden in both callbacks, which also end any
        // pull-to-refresh in progress, so the spinner stops whichever way the load was started.
        loading_layout.setVisibility(View.VISIBLE);
        MrmService.Companion.getInstance().getZhiBoList(User.Companion.getInstance().getUserid()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loading_layout.setVisibility(View.GONE);
                if (zhibo_list_refresh != null) {
                    zhibo_list_refresh.finishRefresh();
                }
                if (response.body() == null) return;
                Gson gson = new Gson();
                // The body is parsed twice, first as BaseBean only for the success flag, then as
                // LiveListBean for the payload; an unsuccessful response leaves the current pages
                // and banner as they are.
                BaseBean bean = gson.fromJson(response.body().toString(), BaseBean.class);
                if (bean.isSuccess()) {
                    LiveListBean data = gson.fromJson(response.body().toString(), LiveListBean.class);
                    // Stored before initData because initData ends in setFragmentData, which reads
                    // allLiveBean; later page selections read it too.
                    allLiveBean = data.getData().getAllLive();

                    initData(data);
                    setBanner(data.getData().getLiving());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                loading_layout.setVisibility(View.GONE);
                if (zhibo_list_refresh != null) {
                    zhibo_list_refresh.finishRefresh();
                }
                ToastAlone.showToast(context, "请求失败");
            }
        });
    }

    /**
     * Fills page i with the subject list chosen by its tab title, for example title 物理 passes
     * allLiveBean.getPhysics(). A title outside these eleven cases leaves the page unfilled.
     * Expects i to be a valid index into both fragmentList and mTitles, which initData keeps the
     * same length, and a Fragment1 at that index.
     */
    private void setFragmentData(int i) {
        Fragment1 fragment = (Fragment1) fragmentList.get(i);
        switch (mTitles.get(i)) {
            case "数学":
                fragment.initData(allLiveBean.getMath(), getActivity(), mTitles.get(i));
                break;
            case "物理":
                fragment.initData(allLiveBean.getPhysics(), getActivity(), mTitles.get(i));
                break;
            case "化学":
                fragment.initData(allLiveBean.getChemistry(), getActivity(), mTitles.get(i));
                break;
            case "地理":
                fragment.initData(allLiveBean.getGeography(), getActivity(), mTitles.get(i));
                break;
            case "英语":
                fragment.initData(allLiveBean.getEnglish(), getActivity(), mTitles.get(i));
                break;
            case "生物":
                fragment.initData(allLiveBean.getBiology(), getActivity(), mTitles.get(i));
                break;
            case "历史":
                fragment.initData(allLiveBean.getHistory(), getActivity(), mTitles.get(i));
                break;
            case "政治":
                fragment.initData(allLiveBean.getPolitics(), getActivity(), mTitles.get(i));
                break;
            case "文综":
                fragment.initData(allLiveBean.getWenzong(), getActivity(), mTitles.get(i));
                break;
            case "语文":
                fragment.initData(allLiveBean.getChinese(), getActivity(), mTitles.get(i));
                break;
            case "其它":
                fragment.initData(allLiveBean.getOthers(), getActivity(), mTitles.get(i));
                break;
        }

    }


    /**
     * 加载科目数据
     *
     * @param data
     */
    private void initData(LiveListBean data) {
        // Both lists are cleared and refilled in place rather than reassigned, so the list objects
        // passed to FmPagerAdapter when it was first created are the ones refilled here before
        // setTab notifies it.
        if (mTitles != null) mTitles.clear();
        if (fragmentList != null) fragmentList.clear();

        for (int i = 0; i < data.getData().getSubject().size(); i++) {
            mTitles.add(data.getData().getSubject().get(i).getValue());
            // Grows the pool by one whenever the subject index reaches its end: with the ten
            // initial pages and 12 subjects, indices 10 and 11 add new Fragment1 pages that then
            // stay in the pool for later reloads.
            if (i == Local_fragmentList.size()) Local_fragmentList.add(new Fragment1());
            fragmentList.add(Local_fragmentList.get(i));
        }
        setTab();
        // Refills the page that was selected before the reload, or the first page when there are
        // fewer subjects now.
        if (local_position >= fragmentList.size()) local_position = 0;
        course_viewPager.setCurrentItem(local_position);
        // Skipped when the response lists no subjects, since setFragmentData would then index an
        // empty list.
        if (!fragmentList.isEmpty()) setFragmentData(local_position);
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        for (int i = 0; i < 10; i++) {
            Fragment1 f = new Fragment1();
            Local_fragmentList.add(f);
        }
    }

    /**
     * 加载科目栏
     */
    private void setTab() {
        //添加tab
        for (int i = 0; i < mTitles.size(); i++) {
            course_tabLayout.addTab(course_tabLayout.newTab(), false);
            course_tabLayout.getTabAt(i).setText(mTitles.get(i));
        }

        //设置下划线的左右间距
        course_tabLayout.post(new Runnable() {
            @Override
            public void run() {
                IndicatorLineUtil.setIndicator(course_tabLayout, 20, 20);
            }
        });

        //添加viewpage
        if (fmPagerAdapter != null) {
            // After the first load the adapter is kept and only notified; the lists it was given
            // are the same objects initData refills.
            fmPagerAdapter.notifyDataSetChanged();
        } else {
            // Without an attached activity no adapter is created, and the next load tries again.
            if (getActivity() != null) {
                fmPagerAdapter = new FmPagerAdapter(fragmentList, mTitles, getActivity().getSupportFragmentManager());
                course_viewPager.setAdapter(fmPagerAdapter);
                course_tabLayout.setupWithViewPager(course_viewPager);
            }
        }
    }

    /**
     * 加载轮播图
     *
     * @param livingbean
     */
    private void setBanner(List<LiveListBean.DataBean.LivingBean> livingbean) {
        // bannerList belongs to this fragment and is what the click listener reads at click time,
        // so a click uses the items from the latest setBanner call.
        if (bannerList != null) bannerList.clear();
        if (livingbean != null) bannerList.addAll(livingbean);
        if (bannerList.size() > 0) {
            zhibo_banner.setVisibility(View.VISIBLE);
        } else {
            zhibo_banner.setVisibility(View.GONE);
        }
        // Replaced on every call; a click on banner position i opens ZhiBoVideoActivity with that
        // item's live URL and meeting id, and live_type "0".
        zhibo_banner.setBannerOnClickListener(new BannerView.BannerOnClickListener() {
            @Override
            public void onClick(int i) {
                Intent intent = new Intent(context, ZhiBoVideoActivity.class);
                intent.putExtra("video_url", bannerList.get(i).getLiveURL());
                intent.putExtra("meetingid", bannerList.get(i).getMeetingId());
                intent.putExtra("live_type","0");
                startActivity(intent);
            }
        });

        // Builds one icon per live item in livingbean order by matching its subject name; an item
        // whose subject is none of the eleven cases adds no icon, so this list then has fewer
        // entries than bannerList.
        ArrayList<Integer> subjects = new ArrayList<>();
        for (int i = 0; livingbean != null && i < livingbean.size(); i++) {
            switch (livingbean.get(i).getSubject()) {
                case "数学":
                    subjects.add(
                            R.mipmap.iv_live_shuxue
                    );
                    break;
                case "物理":
                    subjects.add(
                            R.mipmap.iv_live_wuli
                    );
                    break;
                case "化学":
                    subjects.add(
                            R.mipmap.iv_live_huaxue
                    );
                    break;
                case "地理":
                    subjects.add(
                            R.mipmap.iv_live_dili
                    );
                    break;
                case "英语":
                    subjects.add(
                            R.mipmap.iv_live_yingyu
                    );
                    break;
                case "生物":
                    subjects.add(
                            R.mipmap.iv_live_shengwu
                    );
                    break;
                case "历史":
                    subjects.add(
                            R.mipmap.iv_live_lishi
                    );
                    break;
                case "政治":
                    subjects.add(
                            R.mipmap.iv_live_hengzhi
                    );
                    break;
                case "文综":
                    subjects.add(
                            R.mipmap.iv_live_wenzong
                    );
                    break;
                case "语文":
                    subjects.add(
                            R.mipmap.iv_live_yuwen
                    );
                    break;
                case "其它":
                    subjects.add(
                            R.mipmap.iv_live_qita
                    );
                    break;
            }
        }

        zhibo_banner.init(subjects, bannerList, R.mipmap.bg_mp3_playing, true, R.mipmap.banner_false, R.mipmap.banner_true, true);
    }
}
