/*
 * Shows a paged list of the user's courses for one type, with pull-to-refresh and load-more driven
 * by a BGARefreshLayout. initView binds the views, then setListener wires the refresh layout and
 * calls init, which builds the adapter and starts the first refresh. refreshData and loadMore both
 * set the shared page before requestData sends it. The response callback replaces or appends
 * items, closes whichever spinner was running, and decides through isCanLoad whether another page
 * may be asked for.
 */
package com.caldalix.sunseducation.ui.schedule

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseLoadMoreFragment
import com.caldalix.sunseducation.bean.Page
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.ScheduleResponse
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.view.CustomLoadMoreView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 课程表列表
 */
class MyScheduleFragment : BaseLoadMoreFragment(), BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Stays 0 until init copies it from the arguments.
     */
    var type = 0
    lateinit var adapter: ScheduleAdapter
    lateinit var loading_layout: RelativeLayout
    lateinit var recycleview: RecyclerView
    lateinit var swiperefreshLayout: BGARefreshLayout
    lateinit var page: Page
    /**
     * Shared by loadMore and the response callback. refreshData sets it back to true, and each
     * successful response sets it again.
     */
    var isCanLoad = true


    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.fragment_loadmore_refresh_recycleview)
        swiperefreshLayout = getViewById(R.id.swiperefreshLayout)
        recycleview = getViewById(R.id.recycleview)
        loading_layout = getViewById(R.id.loading_layout)
    }

    /**
     * Needs initView to have run first, since initRefreshLayout and init use the lateinit views
     * bound there.
     */
    override fun setListener() {
        initRefreshLayout()
        init()
    }

    fun newInstance(mType: Int): MyScheduleFragment {
        val fm = MyScheduleFragment()
        // type is kept in the arguments, which a restored fragment gets back, and init reads it
        // from there before it hands it to the adapter; every request sends it.
        fm.arguments = Bundle().apply { putInt("type", mType) }
        return fm
    }

    override fun init() {
        // Throws if the fragment was created without arguments, so instances should come from
        // newInstance.
        type = arguments!!.getInt("type")
        loading_layout.visibility = View.VISIBLE
        adapter = ScheduleAdapter(context!!, ArrayList())
        adapter.type = type
        val manager = LinearLayoutManager(context)
        recycleview.layoutManager = manager
        recycleview.adapter = adapter
        adapter.setLoadMoreView(CustomLoadMoreView())
        // The adapter's own load-more gets no listener. Paging arrives only through
        // onBGARefreshLayoutBeginLoadingMore.
        adapter.setOnLoadMoreListener(null, recycleview)

        page = Page()
        refreshData()
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
        refreshData()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
        loadMore()
        // Returning true keeps the load-more view showing until endLoadingMore is called, whether
        // by the callback or by the delayed close in loadMore.
        return true
    }

    fun initRefreshLayout() {
        swiperefreshLayout.setDelegate(this)
        val refreshViewHolder = BGANormalRefreshViewHolder(context, true)
        refreshViewHolder.setLoadingMoreText(context!!.getString(R.string.upload_bottom_loading_text))
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorWhite)
        swiperefreshLayout.setRefreshViewHolder(refreshViewHolder)
        swiperefreshLayout.setIsShowLoadingMoreView(true)
    }

    /**
     * 获取数据
     */
    fun refreshData() {
        // Paging is turned back on even if the last page had been reached, so a refresh after the
        // end makes load-more work again.
        isCanLoad = true
        page.setFirstPage()
        requestData(true)
    }

    fun loadMore() {
        if (isCanLoad) {
            page.nextPage()
            requestData(false)
        } else {
            // No request is made here, but the layout still shows its load-more view. It is closed
            // after 800 ms so the spinner does not stay on screen.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    swiperefreshLayout.endLoadingMore()
                }
            }, 800)
        }
    }

    /**
     * isRefresh picks the outcome of the response: replace the list and end refreshing, or append
     * and end loading-more.
     */
    fun requestData(isRefresh: Boolean) {
        MyUserService
            .getInstance()
            .getUserCourseList(page.pageSize, page.page, type)
            .enqueue(object : Callback<ScheduleResponse> {
                override fun onFailure(call: Call<ScheduleResponse>?, t: Throwable?) {
                    loading_layout.visibility = View.GONE
                    if (isRefresh) {
                        swiperefreshLayout.endRefreshing()
                    } else {
                        swiperefreshLayout.endLoadingMore()
                        page.page--   // the next load-more asks for this page again
                    }
                    // The empty view is set after a failure as well, so a first load that fails
                    // still shows something.
                    adapter.setEmptyView(R.layout.include_empty_view)
                }

                override fun onResponse(
                    call: Call<ScheduleResponse>?,
                    response: Response<ScheduleResponse>?
                ) {
                    loading_layout.visibility = View.GONE
                    val data_response = response?.body()
                    if (data_response != null && data_response.success) {
                        val resultList: MutableList<MultiItemEntity> = ArrayList()
                        // A successful response without a list is taken as an empty page.
                        val list = data_response.data?.list ?: emptyList()
                        for (i in list.indices) {
                            resultList.add(
                                BaseMultiItemEntity(
                                    BaseMultiItemEntity.COMMON_TYPE_ITEM_5,
                                    list[i]
                                )
                            )
                        }
                        if (isRefresh) {
                            adapter.setNewData(resultList)
                            swiperefreshLayout.endRefreshing()
                        } else {
                            adapter.addData(resultList)
                            swiperefreshLayout.endLoadingMore()
                        }
                        // More pages are allowed only when the page came back full and is not the
                        // last. Example: with pageSize 10 and pagecount 3, 10 items on page 2 give
                        // true, 10 items on page 3 give false, and 7 items on page 2 give false.
                        if (list.size >= page.pageSize && page.page < data_response.data!!.pagecount) {
                            isCanLoad = true;
                        } else {
                            isCanLoad = false;
                        }
                    } else if (isRefresh) {
                        swiperefreshLayout.endRefreshing()
                    } else {
                        swiperefreshLayout.endLoadingMore()
                    }
                    // This is set after every response. The adapter shows it only while it holds
                    // no items.
                    adapter.setEmptyView(R.layout.include_empty_view)
                }
            })
    }
}
