/*
 * Shows one list of live sessions in a two-column grid, or an empty-state layout when the list is
 * empty. The view is inflated and its grid configured while the fragment's view is created. After
 * that, an outside caller passes the items, a context and the type string through initData, which
 * builds a ZhiBoListAdapter and handles taps. Tapping a session with status 0 opens a one-button
 * dialog giving the begin time, while statuses 1 and 2 start playback through OpenHandler with the
 * flags "0" and "1".
 */
package com.caldalix.sunseducation.ui.marumeng.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.bean.LiveListBean;
import com.caldalix.sunseducation.ui.handler.OpenHandler;
import com.caldalix.sunseducation.ui.marumeng.adapter.ZhiBoListAdapter;
import com.caldalix.sunseducation.ui.marumeng.dialog.MyDialog1;
import com.caldalix.sunseducation.ui.marumeng.utils.DateUtils;

import java.util.List;

public class Fragment1 extends Fragment {
    private LinearLayout zhibo_list_null;
    private RecyclerView zhibo_list;
    private Context context;
    private ZhiBoListAdapter zhiBoListAdapter;
    private MyDialog1 myDialog1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m_fragment_mathematics, container, false);
        zhibo_list = view.findViewById(R.id.zhibo_list);
        zhibo_list_null = view.findViewById(R.id.zhibo_list_null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    private void init() {
        context = getActivity();
        // Two columns with vertical scrolling. Nested scrolling is turned off and the list is made
        // non-focusable, so it does not scroll on its own or take focus inside its parent.
        GridLayoutManager manager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        zhibo_list.setLayoutManager(manager);
        zhibo_list.setFocusable(false);
        zhibo_list.setNestedScrollingEnabled(false);
    }


    /**
     * lives must not be null. If initData runs before onCreateView has found the views, zhibo_list
     * is null and nothing is shown, although a non-empty list still gets an adapter that is never
     * attached. The context parameter, not the field, is used for the adapter, the dialog and
     * playback.
     */
    public void initData(final List<LiveListBean.DataBean.AllLiveBean.KeMuBean> lives, Context context, String type) {
        if (lives.size() > 0) {
            zhiBoListAdapter = new ZhiBoListAdapter(context, lives, type);
            if (zhibo_list != null) {
                zhibo_list_null.setVisibility(View.GONE);
                zhibo_list.setVisibility(View.VISIBLE);
                zhibo_list.setAdapter(zhiBoListAdapter);
                zhiBoListAdapter.setOnItemClickListener(new ZhiBoListAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, final int i) {

                        // i is the position read from the card's tag at bind time, so it indexes
                        // the same lives list the adapter was built from.
                        if ((lives.get(i).getLiveStatus() == 0)) {
                            // A new MyDialog1 is made on each tap and kept in the field so that
                            // dailogceping can dismiss the latest one.
                            myDialog1 = new MyDialog1(context, dailogceping);
                            myDialog1.Create("直播暂未开始\n请于" + DateUtils.timeStamp2Date(String.valueOf(lives.get(i).getBeginTime()), "MM-dd HH:mm") +
                                    "进入直播间", "确定");
                        } else if (lives.get(i).getLiveStatus() == 1) {
                            OpenHandler.Companion.startZhiBoVideo(context, lives.get(i).getLiveURL(), "0",lives.get(i).getMeetingId());
                        } else if (lives.get(i).getLiveStatus() == 2) {
                            OpenHandler.Companion.startZhiBoVideo(context, lives.get(i).getLiveURL(), "1",lives.get(i).getMeetingId());
                        }
                    }

                });
            }
        } else {
            if (zhibo_list != null) {
                zhibo_list_null.setVisibility(View.VISIBLE);
                zhibo_list.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches MyDialog1's button id queding, and clicks on any other id do nothing.
     */
    private View.OnClickListener dailogceping = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.queding:
                    //确定
                    myDialog1.dissmis();
                    break;
            }
        }
    };
}
