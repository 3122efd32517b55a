/*
 * Shows a paged list of reflection problems for one discipline class and cid, fetched through
 * ReflectionService, and opens a detail screen when an item is tapped. setListener sets up the
 * BGARefreshLayout delegate and then calls init, which registers on the event bus, builds the
 * adapter and starts the first load. Pull-to-refresh and a MSG_REFLEC_LIST_REFRESH event lead to
 * refreshData, and pull-up leads to loadMore. Both move the shared page and call
 * getReflProblemList. Its callback replaces or appends items, ends the matching indicator, and
 * sets isCanLoad, which decides whether later load-more requests are sent.
 */
package com.caldalix.sunseducation.ui.reflection

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cylalor.mvpretrofitrxdemo.view.adapter.LecturdsListAdapter
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseLoadMoreFragment
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.Page
import com.caldalix.sunseducation.bean.Problem
import com.caldalix.sunseducation.http.ProblemDataBean
import com.caldalix.sunseducation.http.ProblemResponse
import com.caldalix.sunseducation.http.ReflectionService
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.EventBusUtil
import com.caldalix.sunseducation.view.CustomLoadMoreView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 听课反思列表
 */
class LecturesFragment : BaseLoadMoreFragment(), BGARefreshLayout.BGARefreshLayoutDelegate {

    companion object {
        /**
         * Both ids go into the arguments bundle under the same keys the disciplineClassId and cid
         * getters read back.
         */
        fun newInstance(disciplineClassId: String, cid: String): LecturesFragment {
            val fragment = LecturesFragment()
            println("====courseId==555--》${cid}")
            fragment.arguments = Bundle().apply { putString("disciplineClassId", disciplineClassId); putString("cid", cid) }
            return fragment
        }
    }

    lateinit var swiperefreshLayout: BGARefreshLayout
    lateinit var recycleview: RecyclerView
    lateinit var loading_layout: RelativeLayout
    lateinit var adapter: LecturdsListAdapter
    /**
     * Holds the page index and size sent with each request. The index is moved before the request
     * and moved back by one when a load-more fails.
     */
    lateinit var page: Page
    var problemList: List<Problem>? = null
    // Kept in the arguments, so a fragment the system recreates still has them.
    val disciplineClassId: String get() = arguments?.getString("disciplineClassId") ?: ""
    val cid: String get() = arguments?.getString("cid") ?: ""
    /**
     * Reset to true by every refresh and cleared when a response shows the last page. While it is
     * false, loadMore sends no request.
     */
    var isCanLoad: Boolean = true

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.fragment_loadmore_refresh_recycleview)
        swiperefreshLayout = getViewById(R.id.swiperefreshLayout)
        recycleview = getViewById(R.id.recyclerview)
        loading_layout = getViewById(R.id.loading_layout)
    }

    /**
     * Uses the views found in initView, so it must run after that. setListener calls it after
     * initRefreshLayout has installed the delegate.
     */
    override fun init() {
        EventBusUtil.register(this)
        loading_layout.visibility = View.VISIBLE

        adapter = LecturdsListAdapter(context, mutableListOf())
        adapter.setLoadMoreView(CustomLoadMoreView())

        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as BaseMultiItemEntity
            val problem = bean.problem

            val isHasGrading = problem.iscorrection
            val corrAnswer = problem.corrAnswer
            var hasWrong = false
            // The Boolean `or` is true if either side is true. With iscorrection false and
            // corrAnswer "B", hasWrong is true and ErrorAnalysisActivity opens with type 2. With
            // iscorrection false and corrAnswer empty, ErrorQuestionActivity opens with type 1.
            if (isHasGrading or !TextUtils.isEmpty(corrAnswer)) hasWrong = true

            val intent = Intent()
            if (hasWrong) {
                //已批改      有人工批改内容或批改结果不为空
                intent.putExtra("type", 2)
                intent.setClass(context, ErrorAnalysisActivity().javaClass)
                intent.putExtra("selectAnswer", "")
                intent.putExtra("corrResult", problem.corrResult)
            } else {
                intent.putExtra("type", 1)
                intent.setClass(context, ErrorQuestionActivity().javaClass)
            }
            intent.putExtra("cid", cid)
            intent.putExtra("courseId", problem.kjCode)
            intent.putExtra("problemTime", problem.problemTime)
            intent.putExtra("tiIndex", problem.tiIndex)
            intent.putExtra("problemId", problem.problemId)
            intent.putExtra("wrongCode", problem.wrongCode)
            context!!.startActivity(intent)
        }


        recycleview.layoutManager = LinearLayoutManager(context)
        recycleview.isNestedScrollingEnabled = false
        recycleview.adapter = adapter
        // The adapter gets no load-more listener of its own. Paging comes from
        // onBGARefreshLayoutBeginLoadingMore, which calls loadMore.
        adapter.setOnLoadMoreListener(null, recycleview)

        // page must exist before refreshData, which calls setFirstPage on it.
        page = Page()
        refreshData()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        loadMore()
        // Returning true keeps the layout's load-more view showing until endLoadingMore is called,
        // either from the request callback or from the delayed handler in loadMore.
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        refreshData()
    }

    override fun setListener() {
        initRefreshLayout()
        init()
    }

    fun initRefreshLayout() {
        swiperefreshLayout.setDelegate(this)
        val viewHolder = BGANormalRefreshViewHolder(context, true)
        viewHolder.setLoadingMoreText(context!!.getString(R.string.upload_bottom_loading_text))
        viewHolder.setLoadMoreBackgroundColorRes(R.color.colorWhite)
        swiperefreshLayout.setRefreshViewHolder(viewHolder)
        swiperefreshLayout.setIsShowLoadingMoreView(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so this fragment no longer receives list refresh
        // events after it is destroyed.
        EventBusUtil.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.type == MessageEvent.MSG_REFLEC_LIST_REFRESH) {
            refreshData()
        }
    }

    fun refreshData() {
        isCanLoad = true
        // Going back to the first page and re-enabling loading lets a list that had reached its
        // end page again after a refresh.
        page.setFirstPage()
        getReflProblemList(isRefresh = true)
    }

    fun loadMore() {
        if (isCanLoad) {
            page.nextPage()
            getReflProblemList(isRefresh = false)
        } else {
            // No request is made here, so no callback will end the indicator. It is ended 800 ms
            // later instead.
            Handler().postDelayed({ swiperefreshLayout.endLoadingMore() }, 800)
        }
    }

    fun getReflProblemList(isRefresh: Boolean) {

        println("====courseId==444--》${cid}")
        ReflectionService.getInstance().getReflProblemList(disciplineClassId, cid, page.page, page.pageSize).enqueue(object : Callback<ProblemResponse> {
            override fun onResponse(call: Call<ProblemResponse>?, response: Response<ProblemResponse>?) {
                if (this@LecturesFragment.loading_layout == null)
                    return

                this@LecturesFragment.loading_layout.visibility = View.GONE
                val responseBody: ProblemResponse? = response?.body()

                if (null != responseBody && responseBody.success) {
                    // A successful response without data or without a list counts as an empty
                    // page, so the indicator is still ended and the empty view set.
                    val body: ProblemDataBean = responseBody.data ?: ProblemDataBean()
                    problemList = body.list

                    val newData: MutableList<MultiItemEntity> = mutableListOf()

                    // A missing list is treated as an empty page, so the loop and the size checks
                    // below run without nulls.
                    if (problemList == null) problemList = listOf()

                    for (i in 0 until problemList!!.size) {
                        newData.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, problemList!![i]))
                    }

                    if (isRefresh) {
                        // A refresh replaces every item, while load-more below appends the new
                        // page after the items already shown.
                        adapter.setNewData(newData)
                        swiperefreshLayout.endRefreshing()
                    } else {
                        adapter.addData(newData)
                        swiperefreshLayout.endLoadingMore()
                    }
                    //到底标识
                    when {
                        // With pageSize 10, seven items mean the end and loading stops. Ten items
                        // on page 3 of pagecount 3 also stop it. Ten items on page 2 of 3 keep it
                        // on.
                        problemList!!.size < page.pageSize -> isCanLoad = false
                        page.page >= body.pagecount -> isCanLoad = false
                        else -> isCanLoad = true
                    }
                } else {
                    // A failed page is asked for again by the next load-more.
                    if (isRefresh) swiperefreshLayout.endRefreshing() else swiperefreshLayout.endLoadingMore()
                    if (!isRefresh) page.page--
                }

                // The empty view is set again after every response, and its text is then replaced
                // with the no-problems message.
                adapter.setEmptyView(R.layout.include_empty_view)
                val emptyText = adapter.emptyView.findViewById<TextView>(R.id.empty_text)
                emptyText.text = "暂无错题"
            }

            override fun onFailure(call: Call<ProblemResponse>?, t: Throwable?) {
                if (this@LecturesFragment.loading_layout == null)
                    return

                if (isRefresh) swiperefreshLayout.endRefreshing() else swiperefreshLayout.endLoadingMore()
                // Same rollback as for an unsuccessful response. Here the empty view keeps its
                // layout's own text, and the loading overlay is hidden last.
                if (!isRefresh) page.page--

                adapter.setEmptyView(R.layout.include_empty_view)
                loading_layout.visibility = View.GONE
            }
        })
    }
}
