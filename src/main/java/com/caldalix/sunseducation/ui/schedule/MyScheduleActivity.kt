/*
 * Shows two MyScheduleFragment pages, created with 1 and 2, under a two-title tab strip. Tab and
 * pager stay in step both ways: choosing a tab sets the pager's current item, and swiping to a
 * page sets the strip's current tab. The adapter takes its page count from mFragments2 and its
 * titles from titles by position, so the two must keep the same order and length.
 */
package com.caldalix.sunseducation.ui.schedule

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import com.flyco.tablayout.listener.OnTabSelectListener
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity

import kotlinx.android.synthetic.main.activity_my_schedule.*

import java.util.ArrayList

class MyScheduleActivity : BaseActivity() {

    private lateinit var adapter: MainPagerAdapter
    private val titles = arrayOf("学习中", "已结束")
    private val mFragments2 = ArrayList<Fragment>()


    override fun init() {
        tv_centertitle.text = "我的班级"

        iv_back.setOnClickListener {
            finish()
        }
        // List order sets the pairing, so the fragment created with 1 sits under the first title
        // and the one created with 2 under the second.
        mFragments2.add(MyScheduleFragment().newInstance(1))
        mFragments2.add(MyScheduleFragment().newInstance(2))

        adapter = MainPagerAdapter(supportFragmentManager)
        stl_integral_main.setTabData(titles)
        view_pager.adapter = adapter
        stl_integral_main.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                view_pager.currentItem = position
            }
        })
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {

                // Keeps the strip matched to the page when the user swipes instead of tapping a
                // tab.
                stl_integral_main.currentTab = position
            }

        })


    }

    override fun getViewLayoutId(): Int {
        return R.layout.activity_my_schedule
    }

    /**
     * Returns the prebuilt fragments rather than creating new ones. A fragment added without a
     * matching title would make getPageTitle index past the end of titles.
     */
    inner class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {

            return mFragments2[position]
        }

        override fun getCount(): Int {
            return mFragments2.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
