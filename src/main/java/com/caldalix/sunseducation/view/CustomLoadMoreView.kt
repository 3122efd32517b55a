package com.caldalix.sunseducation.view

import com.caldalix.sunseducation.R
import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * The list footer shown while loading more, on failure and at the end, from view_custom_load_more.
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_custom_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
