/*
 * Taps the five bottom tabs of MainActivity one after another. For each tap it checks that the
 * pager shows the matching fragment type as the visible page and that the tab's radio button is
 * checked. It also checks that the pager ignores a touch-down of its own.
 */
package com.caldalix.sunseducation.ui.main

import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.widget.RadioButton
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.ui.marumeng.CourseListFrament
import com.caldalix.sunseducation.ui.marumeng.LearningPlazaFrament
import com.caldalix.sunseducation.ui.marumeng.TiWenFragment
import com.caldalix.sunseducation.ui.schedule.ScheduleFragment
import com.caldalix.sunseducation.ui.user.UserMainFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    @Before
    fun server() {
        TestSupport.server()
        TestSupport.signIn()
    }

    @Test
    fun theFiveTabsSwitch() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.main_viewpager)
        // A false return shows the pager consumes no touch-down, which leaves page changes to the
        // tabs.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        val tabs = listOf(R.id.rb_zhibo to CourseListFrament::class.java, R.id.rb_rating to LearningPlazaFrament::class.java,
                R.id.rb_three to TiWenFragment::class.java, R.id.rb_four to UserMainFragment::class.java, R.id.rb_one to ScheduleFragment::class.java)
        for ((id, type) in tabs) {
            val tab = main.findViewById<RadioButton>(id)
            tab.isPressed = true
            tab.performClick()
            // Idling the main looper lets the page change and the visibility updates queued by the
            // click run before the check.
            shadowOf(Looper.getMainLooper()).idle()
            // This tag has the form that FragmentPagerAdapter gives its pages, made from the pager
            // id and the current item index.
            val page = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.main_viewpager}:${pager.currentItem}")
            assertTrue(type.simpleName, type.isInstance(page) && page!!.userVisibleHint && tab.isChecked)
        }
    }
}
