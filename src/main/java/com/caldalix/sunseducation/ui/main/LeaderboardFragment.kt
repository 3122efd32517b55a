/*
 * Shows a leaderboard: the signed-in user's own credits, ranking and avatar in a header card, with
 * a paged list of ranked users below. Each page request asks MyUserService.getRanking for 20
 * entries and sends the reply through one callback. The shared `page` counter decides whether a
 * reply replaces the list and fills the header (page 1) or is appended (later pages). Pull-down
 * refresh resets `page` to 1, load-more keeps it, and each reply ends the matching
 * BGARefreshLayout indicator.
 */
package com.caldalix.sunseducation.ui.main

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseLoadMoreFragment
import com.caldalix.sunseducation.bean.RankingUser
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.RankingResponse
import com.caldalix.sunseducation.utils.GlideUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaderboardFragment : BaseLoadMoreFragment(), BGARefreshLayout.BGARefreshLayoutDelegate {

	lateinit var swiperefreshLayout: BGARefreshLayout
	lateinit var tv_count: TextView
	lateinit var tv_ranking: TextView
	lateinit var tv_user_name: TextView
	lateinit var iv_self_avatar: ImageView
	lateinit var iv_rect: ImageView
	lateinit var recycleview: RecyclerView
	lateinit var adapter: LeaderboardAdapter
	/**
	 * Number of the next page to request: initial load and pull-down use 1, and each successful
	 * reply increments it. The callback reads it when the reply arrives to choose between
	 * replacing and appending.
	 */
	var page = 1

	override fun initView(savedInstanceState: Bundle?) {
		setContentView(R.layout.fragment_leaderboard)
		swiperefreshLayout = getViewById(R.id.swiperefreshLayout) as BGARefreshLayout
		recycleview = getViewById(R.id.recycleview) as RecyclerView
		tv_count = getViewById(R.id.tv_count) as TextView
		tv_ranking = getViewById(R.id.tv_ranking) as TextView
		tv_user_name = getViewById(R.id.tv_user_name) as TextView
		iv_rect = getViewById(R.id.iv_rect) as ImageView
		iv_self_avatar = getViewById(R.id.iv_self_avatar) as ImageView
	}

	override fun setListener() {
		swiperefreshLayout.setDelegate(this)
		// init() runs here, after the delegate is set, so the first request starts with the layout
		// already wired to this fragment.
		init()
	}

	override fun init() {
		val refreshViewHolder = BGANormalRefreshViewHolder(context, true)
		refreshViewHolder.setLoadingMoreText(context!!.getString(R.string.upload_bottom_loading_text))
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.transparent)
		swiperefreshLayout.setRefreshViewHolder(refreshViewHolder)
		swiperefreshLayout.setIsShowLoadingMoreView(true)

		recycleview.layoutManager = LinearLayoutManager(context)
		recycleview.isFocusable = false
		recycleview.isNestedScrollingEnabled = false
		adapter = LeaderboardAdapter()
		recycleview.adapter = adapter

		// Initial fetch; `page` is still 1, so this reply fills the header card and replaces the
		// list.
		Refresh()
	}

	override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
		Refresh()
		// Returning true tells BGARefreshLayout that loading more has started; `page` is left as
		// is, so the next page is fetched.
		return true
	}

	override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
		page = 1
		Refresh()
	}

	private fun Refresh() {
		// The page size of 20 is fixed here; the page number is whatever `page` holds when the
		// call is made.
		MyUserService.getInstance().getRanking(20, page).enqueue(
				object : Callback<RankingResponse> {
					override fun onResponse(call: Call<RankingResponse>?, response: Response<RankingResponse>?) {
						// Retrofit runs this callback on the main thread; a reply after the
						// fragment's view is gone is dropped.
						if (view == null) return
						view!!.findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
						val resourceResponse = response?.body()
						if (resourceResponse != null) {
							if (resourceResponse.success) {
								val data = resourceResponse.data
								// Worked sequence: first reply with page 1 fills the header,
								// replaces the list and sets page to 2. The next load-more
								// requests page 2, appends it and sets page to 3.
								if (page == 1) {
									tv_count.text = data!!.mine.credis
									tv_ranking.text = data!!.mine.ranking.toString()
									tv_user_name.text = data!!.mine.name
									GlideUtil.loaderUserPhoto(context!!, data!!.mine.headImg, iv_self_avatar)
									// Rankings 1 to 3 show the badge with their own image; any
									// ranking above 3 hides it.
									if (data!!.mine.ranking > 3) {
										iv_rect.visibility = View.GONE
									} else {
										iv_rect.visibility = View.VISIBLE
										when (data!!.mine.ranking) {
											1 -> iv_rect.setImageResource(R.mipmap.rect_rating_no1)
											2 -> iv_rect.setImageResource(R.mipmap.rect_rating_no2)
											3 -> iv_rect.setImageResource(R.mipmap.rect_rating_no3)
										}
									}
									adapter.setNewData(data!!.list)
									swiperefreshLayout.endRefreshing()
								} else {
									adapter.addData(data!!.list)
									swiperefreshLayout.endLoadingMore()
								}
								// Only a successful reply advances `page`, so after a failure the
								// next load-more asks for the same page again.
								page++
							}
						}
						// An unsuccessful or empty reply ends the refresh and the load-more footer too.
						if (resourceResponse?.success != true) {
							swiperefreshLayout.endRefreshing()
							swiperefreshLayout.endLoadingMore()
						}
					}

					override fun onFailure(call: Call<RankingResponse>?, t: Throwable?) {
						showToast("失败")
						if (view == null) return   // the page was left before the reply
						// Hides the loading overlay, as on the success path, so the screen is not
						// left covered after an error.
						view!!.findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
						swiperefreshLayout.endRefreshing()
						swiperefreshLayout.endLoadingMore()
					}
				}
		)
	}

	/**
	 * Binds one leaderboard row. The rank shown comes from the row's adapter position, not from
	 * the item's data.
	 */
	class LeaderboardAdapter : BaseQuickAdapter<RankingUser, BaseViewHolder>(R.layout.item_leaderboard) {
		override fun convert(helper: BaseViewHolder?, item: RankingUser?) {
			// The first three rows (positions 0 to 2) show a badge and a medal icon. Every later
			// row shows the numeric rank instead.
			helper!!.setVisible(R.id.item_iv_rect, helper!!.adapterPosition < 3)
			helper!!.setVisible(R.id.item_iv_ranking, helper!!.adapterPosition < 3)
			helper!!.setVisible(R.id.item_tv_ranking, helper!!.adapterPosition >= 3)
			when (helper!!.adapterPosition) {
				0 -> {
					helper!!.setImageResource(R.id.item_iv_rect, R.mipmap.rect_rating_no1)
					helper!!.setImageResource(R.id.item_iv_ranking, R.mipmap.ic_index1)
				}
				1 -> {
					helper!!.setImageResource(R.id.item_iv_rect, R.mipmap.rect_rating_no2)
					helper!!.setImageResource(R.id.item_iv_ranking, R.mipmap.ic_index2)
				}
				2 -> {
					helper!!.setImageResource(R.id.item_iv_rect, R.mipmap.rect_rating_no3)
					helper!!.setImageResource(R.id.item_iv_ranking, R.mipmap.ic_index3)
				}
			}
			// The text is set on every row but is visible only from position 3 on. For example,
			// position 4 shows "5".
			helper.setText(R.id.item_tv_ranking, (helper!!.adapterPosition + 1).toString())
			helper.setText(R.id.item_tv_name, item!!.name)
			helper.setText(R.id.item_tv_count, item!!.credis)
			GlideUtil.loaderUserPhoto(mContext, item.headImg, helper.getView<ImageView>(R.id.iv_user_avatar))
		}
	}
}
