/*
 * Shows a two-column grid of placeholder course entries under a fixed title. init hides the
 * loading layout, wires the back button to finish, and attaches an empty PagerListAdapter. It then
 * calls getData, which fills the adapter with seven items, each wrapping a new, empty Cource.
 */
package com.caldalix.sunseducation.ui.schedule

import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cylalor.mvpretrofitrxdemo.view.adapter.PagerListAdapter
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.bean.Cource
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity

import kotlinx.android.synthetic.main.activity_single_recycleview.*

class BaiKeVideoListActivity : BaseActivity() {

    lateinit var pagerAdapter :PagerListAdapter

    override fun init() {
        tv_centertitle.text = "一分钟百科"
        loading_layout.visibility = View.GONE
        iv_back.setOnClickListener {
            finish()
        }

        recycleview.isNestedScrollingEnabled = false

        recycleview.layoutManager = GridLayoutManager(context,2)

       // The adapter starts empty and must exist before getData runs, because getData writes into
       // it.
       pagerAdapter = PagerListAdapter(context, ArrayList())

        recycleview.adapter = pagerAdapter

        getData()

    }



    fun getData(){
        var data : MutableList<MultiItemEntity>? = ArrayList()
        // 0..6 is inclusive, so the loop adds seven items, all of type COMMON_TYPE_ITEM_0.
        for (i  in 0 .. 6){

            data!!.add(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0,Cource()))
        }

        pagerAdapter.setNewData(data)

    }

    override fun getViewLayoutId(): Int {
        return R.layout.activity_single_recycleview
    }
}
