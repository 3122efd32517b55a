/*
 * Shows a paged, pull-to-refresh list of NewS messages and opens whatever a tapped message points
 * to. The BGARefreshLayout delegate and onResume go through refreshData or loadMore to
 * requestData. requestData fetches one page from NewsService and then either replaces or appends
 * the adapter rows. page and isCanLoad are shared state: refreshData resets both, and each
 * response decides whether another page may be loaded. A tap first reports the message through
 * changeNewsStatus, and then msgIntent chooses a screen by the message type.
 */
package com.caldalix.sunseducation.ui.user

import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.NewS
import com.caldalix.sunseducation.bean.Page
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.NewSBaseResponse
import com.caldalix.sunseducation.http.NewsService
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.utils.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    lateinit var adapter: MeaasgeAdapter
    lateinit var page: Page

    /**
     * Set by the last successful response. When it is false, loadMore sends no request and only
     * closes the load-more footer.
     */
    var isCanLoad = true
    override fun getViewLayoutId(): Int {
        return R.layout.activity_single_recycleview
    }

    /**
     * Assigns adapter and page, which refreshData, loadMore and requestData all read. Both are
     * lateinit, so using them before this runs throws.
     */
    override fun init() {
        findViewById<TextView>(R.id.tv_centertitle).text = "消  息"
        val loadingLayout = findViewById<RelativeLayout>(R.id.loading_layout)
        loadingLayout.visibility = View.VISIBLE
        initRefreshLayout()

        adapter = MeaasgeAdapter(context, ArrayList())
        adapter.setOnLoadMoreListener(null, findViewById(R.id.recycleview))

        adapter.setOnItemClickListener { adapter, view, position ->
            val multiItemEntity = adapter.getItem(position) as BaseMultiItemEntity
            val newS = multiItemEntity.newS
            changeNewsStatus(newS)
        }
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycleview).adapter = adapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The empty view appears whenever the adapter holds no rows, for example after a refresh
        // that returns an empty list.
        adapter.setEmptyView(R.layout.include_empty_view)
        page = Page()
    }

    //初始化刷新控件
    fun initRefreshLayout() {
        val swipeRefreshLayout = findViewById<BGARefreshLayout>(R.id.swiperefreshLayout)
        swipeRefreshLayout.setDelegate(this)
        val bgaNormalRefreshViewHolder = BGANormalRefreshViewHolder(context, true)
        bgaNormalRefreshViewHolder.setLoadingMoreText(context.getString(R.string.upload_bottom_loading_text))
        bgaNormalRefreshViewHolder.setLoadMoreBackgroundColorRes(com.caldalix.sunseducation.R.color.colorWhite)
        findViewById<BGARefreshLayout>(R.id.swiperefreshLayout).setRefreshViewHolder(bgaNormalRefreshViewHolder)


    }

    /**
     * Always returns true, so the layout enters its loading-more state. Every path through
     * loadMore later calls endLoadingMore, whether it succeeds, fails or sends no request.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        loadMore()
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        refreshData()
    }

    fun msgIntent(news: NewS) {

        // Type "9" needs jsonObj to hold a JSON object with wrongCode and problemId. A non-empty
        // wrongCode is passed on unchanged.
        if (news.type == "9") {
            var jsonStr = news.jsonObj
            var jsobj = JSONObject(jsonStr)
            val wrongCode = jsobj.getString("wrongCode")
            val problemId = jsobj.getString("problemId")
            // Without a wrong code, the whole message JSON is passed Base64-encoded
            if (TextUtils.isEmpty(wrongCode))
                OpenHandler.openErrorAnalisis(context, problemId, Base64.encodeToString(jsonStr!!.toByteArray(), Base64.DEFAULT), "", "", "", news.tiIndex)
            else
                OpenHandler.openErrorAnalisis(context, problemId, wrongCode, "", "", "", news.tiIndex)

        } else if (news.type == "999") {
            // Type "999" only logs the parsed jsonObj and opens the video screen with empty
            // arguments.
            var zbjson = news.jsonObj
            Log.i("kkk", "消息回复：" + JSONObject(zbjson))
            OpenHandler.startZhiBoVideo(context, "", "", "")
        } else {


            // Any other type takes content as a URL. A null content throws here, and an empty one
            // opens nothing.
            val url = news.content!!
            if (!TextUtils.isEmpty(url))
            OpenHandler.startWebMsgActivity(context, url,0,news.title,news.nid)

        }
    }

    fun changeNewsStatus(news: NewS) {
        // A message without an nid is neither reported nor opened. With an nid, the screen opens
        // whether the status call succeeds or fails.
        if (!TextUtils.isEmpty(news.nid)) {
            NewsService.getInstance().changeNewsStatus(news.nid!!).enqueue(object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
                    msgIntent(news)
                }

                override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>) {
                    //根据类型跳至相应的界面
                    println("response==" + response)
                    msgIntent(news)

                }
            })
        }
    }


    fun refreshData() {
        // Resets isCanLoad so that a list already paged to its end can load more again after a
        // refresh.
        isCanLoad = true
        page.setFirstPage()
        requestData(true)
    }

    fun loadMore() {
        if (isCanLoad) {
            page.nextPage()
            requestData(false)
        } else {
            // With no more pages, no request is sent and the footer is closed after an 800 ms
            // delay.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<BGARefreshLayout>(R.id.swiperefreshLayout).endLoadingMore()
                }
            }, 800)
        }
    }

    /**
     * isRefresh decides which indicator is closed and whether the rows replace or extend the
     * adapter data. page must already point at the page wanted.
     */
    fun requestData(isRefresh: Boolean) {
        NewsService.getInstance().getNewsList(page.pageSize, page.page).enqueue(object : Callback<NewSBaseResponse> {
            override fun onFailure(call: Call<NewSBaseResponse>, t: Throwable?) {
                System.out.println("错误信息==" + t)
                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                if (isRefresh) {
                    findViewById<BGARefreshLayout>(R.id.swiperefreshLayout).endRefreshing()
                } else {
                    findViewById<BGARefreshLayout>(R.id.swiperefreshLayout).endLoadingMore()
                    page.page--   // the page not loaded is asked for again by the next load-more
                }
            }

            override fun onResponse(call: Call<NewSBaseResponse>, response: Response<NewSBaseResponse>?) {
                val newSBaseResponse = response?.body()
                findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                if (newSBaseResponse == null || !newSBaseResponse.success) {
                    // A missing body or an unsuccessful result reuses the failure path, so a
                    // failed load-more also steps page back.
                    onFailure(call, null)
                    return
                }
                val list = newSBaseResponse.data?.list ?: ArrayList()
                val data = ArrayList<MultiItemEntity>()


                // A null data or list counts as an empty list, which adds no rows.
                for (i in 0..list!!.size - 1){
                data.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, list[i]))
                 }

                if (isRefresh) {
                    findViewById<BGARefreshLayout>(R.id.swiperefreshLayout).endRefreshing()
                    // On refresh the new rows replace all old ones, which drops the rows from
                    // earlier pages.
                    adapter.setNewData(data)
                } else {
                    findViewById<BGARefreshLayout>(R.id.swiperefreshLayout).endLoadingMore()
                    adapter.addData(data)
                }
                // More pages are allowed only if this page came back full and is below pagecount.
                // For example, with pageSize 10, ten rows on page 2 of 3 allow loading. Ten rows
                // on page 3 of 3, or nine rows on page 2, stop it.
                if (list!!.size >= page.pageSize && page.page < newSBaseResponse?.data!!.pagecount) {
                    isCanLoad = true
                } else {
                    isCanLoad = false
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Each resume, including the first, reloads from the first page and replaces the whole
        // list.
        refreshData()
    }
}
