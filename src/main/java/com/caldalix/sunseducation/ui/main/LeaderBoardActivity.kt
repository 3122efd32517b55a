/*
 * Shows a paged leaderboard, with one user's own standing in a header (the `mine` entry of the
 * reply) and a list of ranked users below it, fetched 20 per page through
 * MyUserService.getRanking. init sets up the pull-to-refresh layout and the list, then calls
 * Refresh for page 1. The refresh delegate resets `page` to 1 on pull-down and moves it forward on
 * load-more. Refresh's callback fills the header and replaces the list for page 1, or appends rows
 * for later pages. `page` and `pagecount` are shared between the delegate callbacks and the
 * network reply, and LeaderboardAdapter draws each row.
 */
package com.caldalix.sunseducation.ui.main

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.RankingUser
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.RankingResponse
import com.caldalix.sunseducation.utils.GlideUtil

import kotlinx.android.synthetic.main.fragment_leaderboard.*

import retrofit2.Call
import retrofit2.Response

class LeaderBoardActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    override fun getViewLayoutId(): Int = R.layout.fragment_leaderboard

    /**
     * The 1-based page the next Refresh asks for. It is set to 1 on pull-down, raised before
     * load-more, and lowered again when a later page fails.
     */
    var page: Int = 1

    /**
     * Total page count taken from the last successful reply. It limits how far load-more may go.
     */
    var pagecount: Int = 1

    /**
     * Raises `page` first and then checks it against `pagecount`. For example, with page 2 and
     * pagecount 3, page becomes 3 and is requested, so this returns true and the loading-more view
     * stays shown. With page 3 and pagecount 3, page becomes 4 and this returns false, so nothing
     * is fetched.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        page += 1
        return if (pagecount >= page) {
            Refresh()
            true
        } else
            false
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        page = 1
        Refresh()
    }

    lateinit var adapter: LeaderboardAdapter

    /**
     * The adapter must be assigned before Refresh runs, because the reply callback writes into the
     * lateinit `adapter`.
     */
    override fun init() {
        val refreshViewHolder = BGANormalRefreshViewHolder(context, true)
        refreshViewHolder.setLoadingMoreText(context!!.getString(R.string.upload_bottom_loading_text))
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.transparent)
        swiperefreshLayout.setDelegate(this)
        swiperefreshLayout.setRefreshViewHolder(refreshViewHolder)
        swiperefreshLayout.setIsShowLoadingMoreView(true)
        tv_back.setOnClickListener { finish() }
        recycleview.layoutManager = LinearLayoutManager(context)
        recycleview.isFocusable = false
        recycleview.isNestedScrollingEnabled = false
        adapter = LeaderboardAdapter()
        recycleview.adapter = adapter
        Refresh()
    }

    private fun Refresh() {
        MyUserService.getInstance().getRanking(20, page).enqueue(object : retrofit2.Callback<RankingResponse> {
            override fun onResponse(
                call: Call<RankingResponse>?,
                response: Response<RankingResponse>?
            ) {
                // Hides the loading overlay on any reply, successful or not.
                loading_layout.visibility = View.GONE
                val result = response?.body()
                if (result != null && result.success) {
                    val data = result.data
                    // Stores the page count from every successful reply, before the first-page and
                    // later-page branches split.
                    pagecount = result.data!!.pagecount
                    // Only page 1 rewrites the header and replaces the list. Any other page only
                    // appends rows.
                    if (page == 1) {
                        tv_count.text = data!!.mine.credis//积分
                        tv_ranking.text = data.mine.ranking.toString()
                        tv_user_name.text = data.mine.name
                        GlideUtil.loaderUserPhoto(
                            context!!,
                            data.mine.headImg,
                            iv_self_avatar

                        )
                        // The frame image appears only for ranks 1 to 3. For example, rank 2 shows
                        // rect_rating_no2 and rank 7 hides the frame. A rank of 0 or below leaves
                        // it visible with no image chosen here.
                        if (data.mine.ranking > 3) {
                            iv_rect.visibility = View.GONE
                        } else {
                            iv_rect.visibility = View.VISIBLE
                            when (data.mine.ranking) {
                                1 -> iv_rect.setImageResource(R.mipmap.rect_rating_no1)
                                2 -> iv_rect.setImageResource(R.mipmap.rect_rating_no2)
                                3 -> iv_rect.setImageResource(R.mipmap.rect_rating_no3)
                            }
                        }
                        adapter.setNewData(data.list)
                        swiperefreshLayout.endRefreshing()
                    } else {
                        // An empty later page appends nothing.
                        if (data!!.list.size > 0) {
                            adapter.addData(data.list)
                        }
                        swiperefreshLayout.endLoadingMore()
                    }
                } else {
                    // An unsuccessful or empty reply ends both, and a later page is asked again.
                    if (page > 1) page -= 1
                    swiperefreshLayout.endRefreshing()
                    swiperefreshLayout.endLoadingMore()
                }
            }

            // A failure ends the refresh or load-more, and a later page is asked again.
            override fun onFailure(call: Call<RankingResponse>?, t: Throwable?) {
                showToast("失败")
                loading_layout.visibility = View.GONE
                if (page > 1) page -= 1
                swiperefreshLayout.endRefreshing()
                swiperefreshLayout.endLoadingMore()
            }
        })
    }

    /**
     * Styles each row by its adapter position, not by a rank value on the item, so position 0 is
     * always drawn as first place.
     */
    class LeaderboardAdapter : BaseQuickAdapter<RankingUser, BaseViewHolder>(R.layout.item_leaderboard) {
        override fun convert(helper: BaseViewHolder?, item: RankingUser?) {
            // Positions 0 to 2 show the two medal images and hide the number text. From position 3
            // on, only the number text is shown; position 4, for example, reads "5".
            helper!!.setVisible(R.id.item_iv_rect, helper.adapterPosition < 3)
            helper.setVisible(R.id.item_iv_ranking, helper.adapterPosition < 3)
            helper.setVisible(R.id.item_tv_ranking, helper.adapterPosition >= 3)
            when (helper.adapterPosition) {
                0 -> {
                    helper.setImageResource(R.id.item_iv_rect, R.mipmap.rect_rating_no1)
                    helper.setImageResource(R.id.item_iv_ranking, R.mipmap.ic_index1)
                }
                1 -> {
                    helper.setImageResource(R.id.item_iv_rect, R.mipmap.rect_rating_no2)
                    helper.setImageResource(R.id.item_iv_ranking, R.mipmap.ic_index2)
                }
                2 -> {
                    helper.setImageResource(R.id.item_iv_rect, R.mipmap.rect_rating_no3)
                    helper.setImageResource(R.id.item_iv_ranking, R.mipmap.ic_index3)
                }
            }
            helper.setText(R.id.item_tv_ranking, "${helper.adapterPosition + 1}")
            helper.setText(R.id.item_tv_name, item!!.name)
            helper.setText(R.id.item_tv_count, item.credis)

            // Loads the row avatar through GlideUtil, using the adapter's own context.
            GlideUtil.loaderUserPhoto(this.mContext, item.headImg, helper.getView(R.id.iv_user_avatar))
        }
    }
}
